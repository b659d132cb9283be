package com.zalralor.DrakeApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.server.ContentServer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device side of the app tests: the content server, a device id (Robolectric's
 * TelephonyManager has none), and a main looper that is idled while the app's background fetches
 * post their results to it.
 */
public final class AppHost {

	private AppHost() {}

	/**
	 * A new device: server up, device id set, and the shared configuration made anew for this
	 * device before a late thread of an earlier test can make it for that test's device.
	 */
	public static Context device() {
		ContentServer.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		ConfigurationManager.getConfig(app, true);
		return app;
	}

	/** Starts the app as the launcher does and follows the splash screen to the home screen. */
	static Activity home() throws ClassNotFoundException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return follow(main);
	}

	/** Taps the tab of section (its name in the configuration) in screen's tab bar and starts what it opened. */
	static Activity tab(Activity screen, String section) throws ClassNotFoundException {
		ViewGroup bar = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.navigation_container)).getChildAt(0);
		int index = Arrays.asList(ConfigurationManager.getConfig(screen).getSections()).indexOf(section);
		((ViewGroup) bar.getChildAt(index)).getChildAt(0).performClick();
		return follow(screen);
	}

	/** Runs the main looper until done is true (fails after 20 s). */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/**
	 * Runs the main looper until nothing has been posted to it for a second (at most 20 s), so the
	 * chains of background work that post to it have ended.
	 */
	static void idleQuietly() {
		long end = System.currentTimeMillis() + 20000, quiet = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < quiet && System.currentTimeMillis() < end) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = System.currentTimeMillis() + 1000;
			}
			sleep(20);
		}
	}

	/** Launches Main as the device's launcher does and follows it to the home screen it opens. */
	static Activity startMain() throws ClassNotFoundException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity home = follow(main);
		idleQuietly();
		return home;
	}

	/** Starts the activity that from (an activity) started last, as the system would. */
	@SuppressWarnings("unchecked")
	static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
