package com.zalralor.streaming;

import android.content.Context;
import android.os.Handler;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a live item's stream into a file of the live-stream cache until done() is called.
 * Once the first part is there, the callback runs on the thread that made this one, and the
 * player reads the growing file through getFd().
 */
public class DownloadThread extends Thread {

	public static final String TAG = DownloadThread.class.getName();

	/**
	 * Bytes to buffer before the callback runs.
	 */
	private static final int READY_SIZE = 64 * 1024;

	private Context context;
	private DataRow item;
	private Runnable callback;
	private Handler handler;
	private File file;
	private FileInputStream playing;
	private volatile boolean done = false;

	public DownloadThread(Context context, DataRow item, Runnable callback) {
		this.context = context;
		this.item = item;
		this.callback = callback;
		handler = new Handler();
		// The directory that Cache.clearLivestreamCache empties.
		file = new File(context.getCacheDir() + "/livestream", String.valueOf(item.getValue("url").hashCode()));
	}

	@Override
	public void run() {
		boolean ready = false;
		try {
			file.getParentFile().mkdirs();
			InputStream in = HttpClient.getInstance(context).makeHttpGetRequestGetInputStream(item.getValue("url"));
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int total = 0;
			int n;
			while (!done && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
				if (!ready && total >= READY_SIZE) {
					ready = true;
					handler.post(callback);
				}
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Logger.loge(TAG, "Live stream download failed: " + e.getMessage());
		}
		// A stream that ends before READY_SIZE is played as far as it goes.
		if (!ready && !done && file.length() > 0) {
			handler.post(callback);
		}
	}

	/**
	 * Opens the file as downloaded so far. Each call gives a new descriptor and closes the one
	 * before, which the player no longer needs once it has it set as its source.
	 */
	public FileDescriptor getFd() throws IOException {
		if (playing != null) {
			playing.close();
		}
		playing = new FileInputStream(file);
		return playing.getFD();
	}

	/**
	 * Stops the download; the file stays until the live-stream cache is cleared.
	 */
	public void done() {
		done = true;
		try {
			if (playing != null) {
				playing.close();
			}
		} catch (IOException e) { }
	}
}
