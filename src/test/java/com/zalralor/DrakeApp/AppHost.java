package com.zalralor.DrakeApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.server.ContentServer;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device side of the app tests: the content server, a device id (Robolectric's
 * TelephonyManager has none), and a main looper that is idled while the app's background fetches
 * post their results to it.
 */
public final class AppHost {

	private AppHost() {}

	/**
	 * A new device: server up, device id set, no stream left over from an earlier test (the app
	 * keeps its one stream in static fields, which a new process has empty), and the shared
	 * configuration made anew for this device before a late thread of an earlier test can make it
	 * for that test's device.
	 */
	public static Context device() {
		MediaPlayerLayout.mediaStreamer = null;
		ReflectionHelpers.setStaticField(MediaStreamer3.class, "ms3", null);
		ReflectionHelpers.setStaticField(MediaStreamer3.class, "mediaPlayer", null);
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

	/** The More tab of screen's tab bar, its last. */
	static View moreTab(Activity screen) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.navigation_container)).getChildAt(0);
		return ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(0);
	}

	/** Taps the More tab of screen's tab bar and starts the More grid it opened. */
	static More more(Activity screen) throws ClassNotFoundException {
		moreTab(screen).performClick();
		return (More) follow(screen);
	}

	/** Through screen's More tab, taps the More cell of caption and starts the section it opened. */
	static Activity more(Activity screen, String caption) throws ClassNotFoundException {
		More more = more(screen);
		tap(more, caption);
		return follow(more);
	}

	/** Taps the More cell of caption. */
	static void tap(More more, String caption) {
		GridView grid = (GridView) more.findViewById(R.id.grid);
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			if (caption.equals(((TextView) grid.getAdapter().getView(p, null, grid).findViewById(R.id.text)).getText().toString())) {
				grid.performItemClick(null, p, p);
				return;
			}
		}
		throw new AssertionError("no cell " + caption);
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

	/**
	 * Starts the app twice with the server's system property set to value: the app applies the
	 * tabs the first start fetched from the second start on. Returns the second home screen.
	 */
	static Activity secondStart(String property, String value) throws ClassNotFoundException {
		System.setProperty(property, value);
		try {
			home();
			idleQuietly();
			Activity second = home();
			idleQuietly();
			return second;
		} finally {
			System.clearProperty(property);
		}
	}

	/** Leaves on the device what an earlier start leaves there when the server says tier pro: its tabs. */
	static void proTabs(Context app) throws Exception {
		System.setProperty("contentserver.tier", "pro");
		try (OutputStream out = app.openFileOutput("dynamic_tab_config", Context.MODE_PRIVATE)) {
			out.write(HttpClient.getInstance(app).makeHttpGetRequestGetString(ConfigurationManager.getConfig(app).getDynamicTabsUrl()).getBytes("UTF-8"));
		} finally {
			System.clearProperty("contentserver.tier");
		}
		ConfigurationManager.destroy();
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
