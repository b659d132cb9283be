/*
 * When this receiver gets a broadcast, it schedules repeated starts of NotificationService through
 * AlarmManager, provided notifications are enabled in the configuration and the stored check
 * interval is missing or not zero.
 */
package com.zalralor.DrakeApp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;

import java.util.Map;

public class DeviceBootedBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		ConfigurationManager cm = ConfigurationManager.getConfig(context);
		PreferenceManager pm = new PreferenceManager(context);
		try {
			if (cm.isNotificaitonEnabled()) {
				Map<String, ?> prefs = pm.getGeneralPreferences();
				// A zero value skips scheduling; a non-numeric value throws, is swallowed below,
				// and nothing is scheduled.
				if (prefs.get("push_service_check_interval") == null ||
					Integer.parseInt((String) prefs.get("push_service_check_interval")) != 0) {
					PendingIntent pi = PendingIntent.getService(
								context, 0, new Intent(context, NotificationService.class), 0);
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The first start is immediate, then it repeats every getPushServiceSchedule()
					// milliseconds and wakes the device.
					long firstTime = SystemClock.elapsedRealtime();
					am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
									firstTime, cm.getPushServiceSchedule(), pi);
				}
			}
		}
		catch (Exception e) {}
	}
}
