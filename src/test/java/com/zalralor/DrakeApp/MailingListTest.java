package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalralor.helpers.ConfigurationManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailingListTest {

	/** Home's update check rebuilds the shared configuration; it ends before the next test. */
	@After
	public void tearDown() {
		AppHost.idleQuietly();
	}

	@Test
	public void firstRunPromptOpensTheFormThatRefusesABadEmailAndPostsTheSignUp() throws Exception {
		AppHost.device();
		Home home = (Home) AppHost.home();
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		MailingList form = (MailingList) AppHost.follow(home);
		assertTrue(form.findViewById(R.id.genre).isShown());
		assertTrue(form.findViewById(R.id.radio).isShown());
		assertEquals("City", ((EditText) form.findViewById(R.id.custom_field)).getText().toString());
		assertFalse(form.findViewById(R.id.mozes_container).isShown());

		submit(form);
		assertEquals(form.getString(R.string.error_name_required), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.name)).setText("Ana Fan");
		((EditText) form.findViewById(R.id.email)).setText("ana.example.com");
		submit(form);
		assertEquals(form.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.email)).setText("ana@example.com");
		((EditText) form.findViewById(R.id.radio)).setText("Hot 97");
		submit(form);
		AppHost.idleUntil(form::isFinishing);
		assertEquals(form.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());
		String signups;
		try (InputStream in = new URL(ConfigurationManager.getConfig(form).getMailingListPostUrl("000000000000000")).openStream()) {
			signups = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(signups, signups.contains("<string>ana@example.com</string>"));
		assertTrue(signups, signups.contains("<string>Ana Fan</string>"));
		assertTrue(signups, signups.contains("<string>Hot 97</string>"));
	}

	private static void submit(MailingList form) {
		View button = form.findViewById(R.id.submit_button);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		AppHost.idleQuietly();
	}
}
