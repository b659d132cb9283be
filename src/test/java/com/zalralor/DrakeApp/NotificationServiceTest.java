package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	/** Home's update check rebuilds the shared configuration; it ends before the next test. */
	@After
	public void tearDown() {
		AppHost.idleQuietly();
	}

	@Test
	public void alarmFromMainRunsTheServiceThatNotifiesANewMessageOnce() throws Exception {
		Context app = AppHost.device();
		AppHost.home();
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent service = serviceOfAlarm(app);
		Robolectric.buildService(NotificationService.class, service).create();
		AppHost.idleUntil(() -> shadowOf(notes).size() == 1);
		PendingIntent open = shadowOf(notes).getAllNotifications().get(0).contentIntent;
		Intent popup = shadowOf(open).getSavedIntent();
		assertEquals(NotificationServicePopup.class.getName(), popup.getComponent().getClassName());
		Robolectric.buildActivity(NotificationServicePopup.class, popup).setup();
		assertEquals("Tickets for the Denver show are on sale now.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, shadowOf(notes).size());

		// the next run asks after the timestamp it was given: nothing new
		NotificationService again = Robolectric.buildService(NotificationService.class, service).create().get();
		AppHost.idleUntil(() -> shadowOf(again).isStoppedBySelf());
		assertEquals(0, shadowOf(notes).size());
	}

	@Test
	public void bootReArmsTheAlarmAndLowStorageClearsTheLiveStreamCache() throws Exception {
		Context app = AppHost.device();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idleQuietly();
		assertEquals(NotificationService.class.getName(), serviceOfAlarm(app).getComponent().getClassName());

		File live = new File(app.getCacheDir(), "livestream");
		live.mkdirs();
		assertTrue(new File(live, "part1").createNewFile());
		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		AppHost.idleQuietly();
		assertFalse(live.exists());
	}

	private static Intent serviceOfAlarm(Context app) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(12 * 60 * 60 * 1000, alarm.getIntervalMs());
		return shadowOf(alarm.operation).getSavedIntent();
	}
}
