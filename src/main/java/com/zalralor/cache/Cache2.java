/*
 * Loads a feed for one URL on background threads and reports the outcome to a listener, with a
 * watchdog for slow networks. getFeed stores the request in instance fields and registers the
 * listener under the URL's hashCode. It then starts the timeout monitor unless monitoring is
 * suspended, and reads the cached feed from the files directory or fetches it from the network. A
 * disk result is delivered and then followed by a network refresh that rewrites the file without a
 * second callback. Every outcome reaches only the listener passed to the latest getFeed on this
 * instance, removes it, and stops the monitor.
 */
package com.zalralor.cache;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zalralor.DrakeApp.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnDiskCacheReadyListener;
import com.zalralor.events.OnNetworkCacheReadyListener;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class Cache2 {

	public static final String TAG = Cache2.class.getName();
	/**
	 * This is static, so each getFeed on any instance replaces the thread held here.
	 */
	private static Thread monitorThread;
	/**
	 * Static and shared by all instances. While it is true, getFeed starts no monitor, so no
	 * timeout fires and duration stays 0 for that request.
	 */
	private static boolean suspendMonitoring = false;
	public static final int DEFAULT_TIMEOUT = 10000;
	public static final int MINIMUM_TIMEOUT = 3000;

	private Context context;
	private volatile boolean shouldMonitor;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * this Cache2, and the timeout toast runs there.
	 */
	private Handler handler = new Handler();
	private Runnable monitor = new Runnable() {
		@Override
		public void run() {
			// Busy-waits without sleeping, rechecking elapsed time until shouldMonitor turns
			// false. Interrupting the thread does not end the loop by itself.
			while(shouldMonitor == true) {
				duration = System.currentTimeMillis() - start;
				if(duration > timeout) {
					synchronized (Cache2.this) {
					// Uses the same lock as the listener methods, so a timeout cannot be reported
					// while a result is being delivered. If the listener is already gone, the loop
					// keeps checking until another call clears shouldMonitor.
					if(listeners.containsKey(mkey)) {
						Logger.loge(TAG,"network timeout occurred for url: " + murl);
						callListenerOnDataError(mkey, new Exception("timeout occurred"), mtype);
						shouldMonitor = false;//At this point, if one network thread times out, just stop the loop and the monitoring.
						handler.post(networkTimeout);
						monitorThread.interrupt();//Let's actually kill it.
					}
					}
				}
			}
		}
	};
	private Runnable networkTimeout = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(context.getApplicationContext(), R.string.network_timeout,Toast.LENGTH_SHORT, 16).show();
		}
	};

	private long start;
	private long duration;
	private long timeout;
	
	private String mtype;
	private String murl;
	private Integer mkey;
	
	/**
	 * Keyed by URL hashCode like listeners, and an entry is dropped once its thread reports back.
	 */
	private Hashtable<Integer,Thread> runningNetworkThreads = new Hashtable<Integer,Thread>();
	private Hashtable<Integer,Thread> runningDiskThreads = new Hashtable<Integer,Thread>();
	/**
	 * Holds each listener registered for a URL hash. A key disappears once its list is empty.
	 */
	private HashMap<Integer,ArrayList<OnDataReadyListener>> listeners = new HashMap<Integer,ArrayList<OnDataReadyListener>>();

	private OnDataReadyListener currentListener;
	
	private Cache2() {} //PREVENT OUTSIDE INSTANTIATION
	
	/**
	 * Returns a new instance on every call, so request state and listeners belong to each caller,
	 * while the monitor thread and suspend flag are shared.
	 */
	public static Cache2 getInstance() {
		return new Cache2();
	}
	
	public static boolean isOnDisk(Context ctx, String url ) {
		String filename = String.valueOf(url.hashCode());
        String path = ctx.getFilesDir().getAbsolutePath();
        String fullPath = path + '/' + filename;
        File file = new File(fullPath);
        return file.exists();
	}

	
	public void getFeed(String url, Context ctx, boolean isFreshCopy, String type, OnDataReadyListener listener, long timeoutMs) {
		timeout = timeoutMs;
		mtype = type;
		murl = url;
		mkey = murl.hashCode();
		// For example, a request with 1000 ms gets 3000 ms, and the shorter overload passes 10000.
		if(timeoutMs < MINIMUM_TIMEOUT) {
			Logger.loge(murl, new StringBuffer("'timeoutMS' parameter too short. changing to minimum:  ").append(String.valueOf(MINIMUM_TIMEOUT)).append("milliseconds").toString());
			timeout = MINIMUM_TIMEOUT;//If milliseconds is less than the minimum, overwite with the minimum.
		}
			
		context = ctx;
		
		currentListener = listener;//used for comparison during callback of the thread.
		
		// Registered before any thread starts, so even a fast callback finds its listener.
		addListener(mkey,listener);
		
		if(suspendMonitoring == false) {
			shouldMonitor = true;
			start = System.currentTimeMillis();
			monitorThread = new Thread(monitor);
			try {
				monitorThread.start();
			} catch(Exception e) {
				monitorThread = null;
				Logger.loge(TAG, "SETTING MONITOR TO NULL");
			}
		}
		// Cached copies live in the files directory under the URL's hashCode, the same name
		// CacheThreadDisk opens from the key.
		if(Cache2.isOnDisk(context, murl) && isFreshCopy == false) {
			startDiskThread(murl,mtype,mkey);
		} else {
			// Without a network the error is reported at once, the monitor is stopped and no
			// thread is started.
			if(Utils.isNetworkUp(context) == false) {
				showNoNetworkMessage();
				callListenerOnDataError(mkey, new Exception("No network connectivity"), mtype);
				shouldMonitor = false;
			} else {
				startNetworkThread(murl,mtype,mkey, true);
			}
		}
	}
	
	public void getFeed(String url, Context ctx, boolean isFreshCopy, String type, OnDataReadyListener listener) {
		getFeed(url,ctx,isFreshCopy,type,listener,DEFAULT_TIMEOUT);
	}
	
	private void showNoNetworkMessage() {
		try {
			MoroToast.makeText(context.getApplicationContext(), R.string.no_network_connectivity ,Toast.LENGTH_SHORT, 16).show();
		} catch (Exception e) {
			//swallow it
		}
	}

	public static boolean isSuspendMonitoring() {
		return suspendMonitoring;
	}

	public static void setSuspendMonitoring(boolean suspendMonitoring) {
		Cache2.suspendMonitoring = suspendMonitoring;
	}
	
	private void startDiskThread(String url, String type, Integer key) {
		// For a key already tracked, the thread's run is called on the caller's thread, so that
		// read and its callbacks happen synchronously.
		if(runningDiskThreads.containsKey(key) == false) {
			CacheThreadDisk diskReadingThread = new CacheThreadDisk(url, context, type, new OnDiskCacheListener(), key);
			runningDiskThreads.put(key, diskReadingThread);//store it for running
			diskReadingThread.start();
		} else {
			Thread t = runningDiskThreads.get(key);
			t.run();
		}
	}
	
	private void startNetworkThread(String url, String type, Integer key, boolean pass_data) {
		// A thread already tracked for the key is replaced by a new one, started like the first.
		CacheThreadNetwork networkThread = new CacheThreadNetwork(url, context, type, new OnNetworkCacheListener(), key, pass_data);
		runningNetworkThreads.put(key, networkThread);//store it for running
		networkThread.start();
	}
	
	/**
	 * Synchronized on this instance, the same lock the monitor takes. A listener already in the
	 * list is not added twice.
	 */
	private synchronized void addListener(Integer key, OnDataReadyListener listener) {
		if(listeners.containsKey(key)) {
			ArrayList<OnDataReadyListener> al = listeners.get(key);
			if(al.contains(listener) == false)
				al.add(listener);
		} else {
			ArrayList<OnDataReadyListener> data = new ArrayList<OnDataReadyListener>();
			data.add(listener);
			listeners.put(key,data);
		}
	}
	
	private synchronized void callListenerOnDataError(Integer key, Exception e, String type) {
		// A reported error ends the monitoring as a result does.
		shouldMonitor = false;
		if(listeners.containsKey(key)) {
			ArrayList<OnDataReadyListener> al = listeners.get(key);
			Iterator<OnDataReadyListener> it = al.iterator();
			while (it.hasNext()) {
				OnDataReadyListener item = it.next();
				// Compared by identity with the latest listener, so other listeners under the same
				// key stay registered and are not told.
				if(currentListener == item) {
					// Both overloads are called, and the second also carries the feed type.
					item.onDataError(e);
					item.onDataError(e, type);
					it.remove();
				}
			}
			if(al.isEmpty()) {
				listeners.remove(key);
			}
		}
	}
	
	private synchronized void callListenerOnDataReady(final Integer key, final Object data) {
		if(listeners.containsKey(key)) {
			ArrayList<OnDataReadyListener> al = listeners.get(key);
			Iterator<OnDataReadyListener> it = al.iterator();
			while (it.hasNext()) {
				OnDataReadyListener item = it.next();
				if(currentListener == item) {
					item.onDataReady(data);
					it.remove();
				}
			}
			
			if(al.isEmpty()) {
				listeners.remove(key);
			}
		}
		// Only the monitor loop updates duration, so it stays 0 and nothing is logged when
		// monitoring was suspended.
		if (duration > 0) {
			StringBuffer sb = new StringBuffer("Transaction Duration:  ").append(String.valueOf(duration)).append("  ").append("(").append(murl).append(")");
			Logger.loge(TAG,sb.toString());
		}
		shouldMonitor = false;
		// The loop itself stops through shouldMonitor. The interrupt goes to whichever thread
		// monitorThread holds.
		if (monitorThread != null) monitorThread.interrupt();//KILL IT!
	}
	
	private class OnDiskCacheListener implements OnDiskCacheReadyListener {

		@Override
		public void onCacheError(Exception reason, String url, String type, Integer key) {
			callListenerOnDataError(key,reason, type);
			// After a disk read, whether it succeeded or failed, a network refresh runs with
			// pass_data false, which rewrites the file without delivering data again. In both
			// cases the listener is already removed, so a later network error reaches no one.
			startNetworkThread(url, type, key, false);
			runningDiskThreads.remove(key);
		}

		@Override
		public void onCacheReady(Object data, String url, String type, Integer key) {
			callListenerOnDataReady(key,data);
			startNetworkThread(url, type, key, false);
			runningDiskThreads.remove(key);
		}
		
	}

	private class OnNetworkCacheListener implements OnNetworkCacheReadyListener {
		@Override
		public void onCacheError(Exception reason, Integer key, String url, String type) {
			callListenerOnDataError(key,reason, type);
			// The key is dropped only after the callback, so tracking lasts until the listener has
			// been told.
			runningNetworkThreads.remove(key);
		}

		@Override
		public void onCacheReady(Object data, Integer key, String url) {
			callListenerOnDataReady(key,data);
			runningNetworkThreads.remove(key);
		}

	}

}
