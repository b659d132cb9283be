/*
 * Shows the app's preference screen and reschedules the repeating alarm that starts
 * NotificationService when the screen is destroyed. onDestroy builds the PendingIntent, cancels
 * any alarm for it, and sets a new one when the configured push schedule is non-zero.
 */
package com.zalralor.DrakeApp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zalralor.helpers.ConfigurationManager;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	public static final String TAG = Preferences.class.getName();
	private PendingIntent mAlarmSender;
	private ConfigurationManager confMan;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		addPreferencesFromResource(R.xml.preferences);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Built before stopService and startService, because both of them use this PendingIntent.
		mAlarmSender = PendingIntent.getService(Preferences.this, 0, new Intent(Preferences.this, NotificationService.class), 0);
		stopService();
		// A schedule of 0 leaves the alarm cancelled.
		if (confMan.getPushServiceSchedule() != 0) {
			startService();
		}
	}
	
	
	private void startService() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long firstTime = SystemClock.elapsedRealtime();
		// The first fire is immediate, and the configured schedule is the repeat interval in
		// milliseconds on the elapsed-realtime clock, which wakes the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, confMan.getPushServiceSchedule(), mAlarmSender);
	}
	
	
	private void stopService() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(mAlarmSender);
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

}
