package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** The bundled tabs: More opens from Home, a cell its section, where More stays inert. */
	@Test
	public void moreTabOpensMoreFromHomeAndACellTheSectionOfItsCaption() throws Exception {
		AppHost.device();
		Activity home = AppHost.home();
		assertEquals(Home.class, home.getClass());
		More more = AppHost.more(home);
		List<String> sections = Arrays.asList(ConfigurationManager.getConfig(more).getMoreSections());

		tap(more, "Photos");
		Intent section = shadowOf(more).peekNextStartedActivity();
		assertEquals(Photos.class.getName(), section.getComponent().getClassName());
		assertEquals(4 + sections.indexOf("Photos"), section.getIntExtra("com.zalralor.application.activityIndex", -1));
		assertFalse(moreTab(AppHost.follow(more)).hasOnClickListeners());
	}

	/** The server's tabs with each section in its Categories form, applied from the next start on. */
	@Test
	public void categoriesSectionsAreReachedThroughMore() throws Exception {
		AppHost.device();
		Activity home = AppHost.secondStart("contentserver.tabForm", "categories");
		More more = AppHost.more(home);
		// Sections without an icon (Top Fan Categories) are left out of the grid before this cell.
		tap(more, "Location Categories");
		assertEquals("Categories_Locations", shadowOf(more).getNextStartedActivity().getStringExtra("com.zalralor.application.tabType"));
	}

	private static View moreTab(Activity activity) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation_container)).getChildAt(0);
		return ((ViewGroup) bar.getChildAt(4)).getChildAt(0);
	}

	private static void tap(More more, String caption) {
		GridView grid = (GridView) more.findViewById(R.id.grid);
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
