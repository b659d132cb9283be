package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: with the content server running, launches the app the way the device's
 * launcher does (twice, see below), follows it from the splash screen to the home screen, and saves that screen as
 * home.png and its visible texts as home.txt in the build directory.
 * Run alone with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = AppHost.device();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());

		// Robolectric's native graphics must be loaded on this thread before the app's background
		// threads decode images (loaded first from one of them, the JVM aborts).
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// The first start fetches the server's tabs and theme, which the app applies from its next
		// start on; the second start opens the home screen of the server's tier.
		Activity home = null;
		for (int start = 0; start < 2; start++) {
			Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
			AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
			home = AppHost.follow(main);
			AppHost.idleQuietly();
		}

		File dir = buildDir();
		View screen = home.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File(dir, "home.txt"), "UTF-8")) {
			out.println(home.getClass().getSimpleName());
			texts(screen, out);
		}
	}

	private static void texts(View v, PrintWriter out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Where Maven builds (the directory of the resources Robolectric was given). */
	private static File buildDir() throws Exception {
		Properties p = new Properties();
		try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			p.load(in);
		}
		return new File(p.getProperty("android_resource_apk")).getAbsoluteFile().getParentFile();
	}
}
