package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.zalralor.launcher.LauncherHorizontalView;
import com.zalralor.views.PageControl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeProTest {

	@Test
	public void launcherPagesOnAndAButtonThereOpensItsSection() throws Exception {
		AppHost.proTabs(AppHost.device());
		HomePro home = Robolectric.buildActivity(HomePro.class).setup().get();
		LauncherHorizontalView launcher = (LauncherHorizontalView) home.findViewById(R.id.launcher);
		PageControl dots = (PageControl) home.findViewById(R.id.page_control);

		dots.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, dots.getWidth() - 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup page2 = (ViewGroup) ((ViewGroup) launcher.getChildAt(0)).getChildAt(1);
		assertTrue(page2.getLeft() > 0);
		assertEquals(page2.getLeft(), launcher.getScrollX());

		// The first button of the second page is the tenth tab, the mailing list.
		((ViewGroup) ((ViewGroup) page2.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(MailingList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * HomePro reached from Main on the pro tier builds its player bar (whose theme needs the pro
	 * launcher data); the bar's recent button turns it to the updates ticker, which flips.
	 */
	@Test
	public void barFromMainTurnsToTheUpdatesTicker() throws Exception {
		AppHost.device();
		Activity home = AppHost.secondStart("contentserver.tier", "pro");
		assertEquals(HomePro.class, home.getClass());
		home.findViewById(R.id.recent_player).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(home.findViewById(R.id.flipper_recent).isShown());
		assertTrue(((ViewFlipper) home.findViewById(R.id.flipper_recent)).isFlipping());
	}

}
