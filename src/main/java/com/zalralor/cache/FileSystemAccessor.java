/*
 * Reads and writes one Java-serialized object per file in the app's private storage, through the
 * shared instance from getInstance. Both methods lock the instance, and each returns null or false
 * on I/O or class errors.
 */
package com.zalralor.cache;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class FileSystemAccessor {
	
	public static final String TAG = FileSystemAccessor.class.getName();
	
	private static FileSystemAccessor instance;
	
	/**
	 * Set only while getReadFileToObject runs. A write that sees it set waits instead of writing.
	 */
	private boolean isReading = false;
	
	public static FileSystemAccessor getInstance() {
		if ( instance == null )
			instance = new FileSystemAccessor();
		return instance;
	}
	
	public synchronized Object getReadFileToObject(Context context, String filename) {
		ObjectInputStream in;

		try {
			isReading = true;
			in = new ObjectInputStream(context.openFileInput(filename));
			Object obj = in.readObject();
    		in.close();
			notifyAll();
			isReading = false;
			return obj;
		} catch (StreamCorruptedException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} 
		isReading = false;
		return null;
	}
	
	public synchronized boolean putObjectToFile(Context context, String filename, Object data) {
		try {
			if ( !isReading ) {
		        // MODE_PRIVATE replaces any existing file with this name, so only the latest
		        // object is kept.
		        ObjectOutputStream objStream = new ObjectOutputStream(context
		        		.openFileOutput(filename, Context.MODE_PRIVATE));
		        objStream.writeObject(data);
		        objStream.close();
		        return true;
			} else {
				// After waking, nothing is written and false is returned.
				wait();
			}
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (InterruptedException e) {
		}
        return false;
	}
}
