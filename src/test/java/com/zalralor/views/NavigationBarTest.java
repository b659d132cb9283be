package com.zalralor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalralor.DrakeApp.Tour;
import com.zalralor.helpers.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

	@Test
	public void barKeepsTheCurrentTabInertAndAnotherTabOpensItsScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout container = new LinearLayout(activity);
		new NavigationBar(activity, "News", container);

		ViewGroup bar = (ViewGroup) container.getChildAt(0);
		List<String> sections = Arrays.asList(ConfigurationManager.getConfig(activity).getSections());
		assertEquals(sections.size(), bar.getChildCount());
		assertFalse(tab(bar, sections.indexOf("News")).hasOnClickListeners());

		tab(bar, sections.indexOf("Tour")).performClick();
		assertEquals(Tour.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private ViewGroup tab(ViewGroup bar, int index) {
		return (ViewGroup) ((ViewGroup) bar.getChildAt(index)).getChildAt(0);
	}
}
