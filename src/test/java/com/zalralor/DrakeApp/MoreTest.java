package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.zalralor.helpers.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void cellOpensItsSectionAndAWebTabItsUrl() {
		AppHost.device();
		More more = Robolectric.buildActivity(More.class).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.grid);
		List<String> sections = Arrays.asList(ConfigurationManager.getConfig(more).getMoreSections());

		int fanWall = sections.indexOf("Fan Wall");
		grid.performItemClick(null, fanWall, fanWall);
		Intent section = shadowOf(more).getNextStartedActivity();
		assertEquals(FanWall.class.getName(), section.getComponent().getClassName());
		assertEquals(4 + fanWall, section.getIntExtra("com.zalralor.application.activityIndex", -1));

		int web = sections.indexOf("BrowserIntent");
		grid.performItemClick(null, web, web);
		Intent browser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());
	}
}
