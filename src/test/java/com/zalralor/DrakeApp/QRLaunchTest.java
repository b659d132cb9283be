package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalralor.helpers.ConfigurationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRLaunchTest {

	private QRLaunchContent content;

	/** Home's update check rebuilds the shared configuration; it ends before the next test. */
	@After
	public void tearDown() {
		AppHost.idleQuietly();
	}

	@Test
	public void scannedCodeOpensTheDetailOrSectionItNamesAPlainLinkTheBrowserAndAnUnknownOneTheToast() throws Exception {
		AppHost.device();
		QRLaunch qr = (QRLaunch) AppHost.more(AppHost.home(), "QR Code");
		content = (QRLaunchContent) qr.getCurrentActivity();

		Intent opened = scan("news101");
		assertEquals(NewsPreview.class.getName(), opened.getComponent().getClassName());
		assertEquals("101", opened.getStringExtra("com.zalralor.application.guid"));

		opened = scan("locations");
		assertEquals(Locations.class.getName(), opened.getComponent().getClassName());

		// the browser is another app: the host has one that opens the link
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		Uri link = Uri.parse("http://www.example.com/tickets");
		shadowOf(content.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);
		opened = scan("site");
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getData());
		Uri secure = Uri.parse("https://www.example.com/tickets");
		shadowOf(content.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, secure), browser);
		assertEquals(secure, scan("secure").getData());

		assertNull(scan("nothing-here"));
		assertEquals(content.getString(R.string.qr_code_dead), ShadowToast.getTextOfLatestToast());
	}

	/** Taps Scan, answers the scanner's intent as the scanner app would with the server's link for code, and returns what the app opened. */
	private Intent scan(String code) {
		View button = content.findViewById(R.id.qr_scan_button);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent scanner = shadowOf(content).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		shadowOf(content.getApplication()).clearNextStartedActivities();
		String url = ConfigurationManager.getConfig(content).getBaseUrl() + "/qr/" + code;
		shadowOf(content).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
		return shadowOf(content.getApplication()).getNextStartedActivity();
	}
}
