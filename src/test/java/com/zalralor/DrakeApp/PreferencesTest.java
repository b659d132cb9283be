package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void leavingReArmsTheCheckAtTheChosenIntervalAndIntervalZeroCancelsIt() {
		Context app = AppHost.device();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("push_service_check_interval", "3600000").commit();
		Robolectric.buildActivity(Preferences.class).setup().destroy();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(3600000, alarms.getNextScheduledAlarm().getIntervalMs());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("push_service_check_interval", "0").commit();
		Robolectric.buildActivity(Preferences.class).setup().destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
