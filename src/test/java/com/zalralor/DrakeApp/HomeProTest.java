package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalralor.launcher.LauncherHorizontalView;
import com.zalralor.views.MediaPlayerLayoutPro;
import com.zalralor.views.PageControl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
	 * launcher data); the bar's recent button turns it to the updates ticker, which shows the
	 * updates' bodies in turn as it flips.
	 */
	@Test
	public void barFromMainTurnsToTheUpdatesTicker() throws Exception {
		AppHost.device();
		Activity home = AppHost.secondStart("contentserver.tier", "pro");
		assertEquals(HomePro.class, home.getClass());
		home.findViewById(R.id.recent_player).performClick();
		// The host never tells a window that it is shown, as a device's window manager does, and a
		// flipper flips only in a shown window.
		home.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		ViewFlipper ticker = (ViewFlipper) home.findViewById(R.id.flipper_recent);
		List<String> shown = new ArrayList<String>();
		// The updates come from the server on the bar's own thread; flipping starts once they are in.
		for (long end = System.currentTimeMillis() + 20000; shown.size() < 4 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaPlayerLayoutPro.UPDATES_FLIPPER_SPEED));
			String text = ((TextView) ticker.getCurrentView()).getText().toString();
			if (text.length() > 0 && (shown.isEmpty() || !text.equals(shown.get(shown.size() - 1)))) {
				shown.add(text);
			}
		}
		assertTrue(ticker.isShown());
		assertEquals(Arrays.asList("New single out Friday", "See you all in Chicago!", "Second night added in Denver", "New single out Friday"), shown);
	}

}
