package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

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
	public void cellOpensTheSectionOfItsCaption() {
		AppHost.device();
		More more = Robolectric.buildActivity(More.class).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.grid);
		List<String> sections = Arrays.asList(ConfigurationManager.getConfig(more).getMoreSections());

		tap(grid, "Fan Wall");
		Intent section = shadowOf(more).getNextStartedActivity();
		assertEquals(FanWall.class.getName(), section.getComponent().getClassName());
		assertEquals(4 + sections.indexOf("Fan Wall"), section.getIntExtra("com.zalralor.application.activityIndex", -1));

		// Sections without an icon (Top Fan Categories) are left out of the grid before this cell.
		tap(grid, "Location Categories");
		assertEquals("Categories_Locations", shadowOf(more).getNextStartedActivity().getStringExtra("com.zalralor.application.tabType"));
	}

	private static void tap(GridView grid, String caption) {
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			TextView text = (TextView) grid.getAdapter().getView(p, null, grid).findViewById(R.id.text);
			if (caption.equals(text.getText().toString())) {
				grid.performItemClick(null, p, p);
				return;
			}
		}
		throw new AssertionError("no cell " + caption);
	}
}
