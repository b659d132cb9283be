package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void splashOpensTheHomeOfItsTierAndTheServersProTierFromTheNextStartOn() {
		Context app = AppHost.device();
		System.setProperty("contentserver.tier", "pro");
		try {
			assertEquals(Home.class.getName(), startHome());
			AppHost.idleUntil(() -> new File(app.getFilesDir(), "dynamic_tab_config").length() > 0);
			assertEquals(HomePro.class.getName(), startHome());
			AppHost.idleQuietly();
		} finally {
			System.clearProperty("contentserver.tier");
		}
	}

	/** Runs the splash screen; the class of the home screen it opened before closing. */
	private static String startHome() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(main.isFinishing());
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}
}
