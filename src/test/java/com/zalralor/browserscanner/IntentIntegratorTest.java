package com.zalralor.browserscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentIntegratorTest {

	@Test
	public void scannerAnswerToTheScanRequestGivesTheCodeText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IntentIntegrator.initiateQRCodeScan(activity);
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));

		Intent answer = new Intent().putExtra("SCAN_RESULT", "http://localhost/qr/7").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		IntentResult result = IntentIntegrator.parseActivityResult(scan.requestCode, Activity.RESULT_OK, answer);
		assertEquals("http://localhost/qr/7", result.getContents());
	}

	@Test
	public void answerToAnotherRequestIsNoScan() {
		Intent answer = new Intent().putExtra("SCAN_RESULT", "text");
		assertNull(IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE + 1, Activity.RESULT_OK, answer));
	}
}
