/*
 * Does a one-shot check for a push message. onCreate starts a worker thread that fetches the
 * device's push URL, suffixed with the last-check timestamp saved in preferences. It saves the
 * returned timestamp and posts messageReady to the main-thread handler, which shows a status-bar
 * notification when the message is not blank and then stops the service. Any exception during the
 * fetch posts error instead, which only stops the service. Tapping the notification opens
 * NotificationServicePopup carrying the message.
 */
package com.zalralor.DrakeApp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.PushServiceDataModel;

public class NotificationService extends Service {

	public static final String TAG = NotificationService.class.getName();
	private String deviceId;
	private String message;
	private String timestamp;
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	private NotificationManager noteMan;
	
	private Handler handler = new Handler();

	private Runnable messageReady = new Runnable() {
		public void run() {
			// A null or whitespace-only message gives no notification, but the service still
			// stops.
			if(message != null && message.trim().length() > 0){
				showNotification();
			}
			// Stopping here ends each run of the service after a single check.
			stopSelf();
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		noteMan = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		prefMan = new PreferenceManager(this);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		getPushNotification();
	}

	@Override
	public void onDestroy() {
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	private void getPushNotification(){
		Thread thread = new Thread(){
			public void run(){
				String lastTimeChecked = prefMan.getStringPreference("push_service_last_check");
				String pushServiceUrl = confMan.getPushServiceUrl(deviceId);
				// For example, a stored value "1234" turns the URL into base + "/1234"; on the
				// first run nothing is stored and the bare URL is used.
				if(lastTimeChecked != null){
					pushServiceUrl += "/" + lastTimeChecked;
				}
				try {
					PushServiceDataModel dataModel = new PushServiceDataModel(pushServiceUrl, NotificationService.this);
					timestamp = dataModel.getTimestamp();
					message = dataModel.getMessage();
					
					// The new timestamp is saved before posting, so the next run asks only for
					// messages after it.
					prefMan.setStringPreference("push_service_last_check", timestamp);
					
					handler.post(messageReady);
				} catch (Exception e) {
					// Any failure, in the fetch or in parsing, ends the run without touching the
					// stored timestamp.
					handler.post(error);
				}
			}
		};
		thread.start();
	}

	
	
	private void showNotification() {
		CharSequence contentTitle = getString(R.string.push_notification_from) + " " + confMan.getAppName() ;
		CharSequence contentText = message;
		Notification note = new Notification(R.drawable.icon, contentTitle, System.currentTimeMillis());
		Intent pushServicePopupIntent = new Intent(this, NotificationServicePopup.class);
		pushServicePopupIntent.putExtra("com.zalralor.application.message", message);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its extra
		// with the newest message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, pushServicePopupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The message is passed in the title slot and the "from app" line in the text slot.
		note.setLatestEventInfo(this, contentText, contentTitle, contentIntent);
		// The fixed id TAG.hashCode() makes each new notification replace the previous one; the
		// popup cancels it by the same id.
		noteMan.notify(TAG.hashCode(), note);
	}

}
