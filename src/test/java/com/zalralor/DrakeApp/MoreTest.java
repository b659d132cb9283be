package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zalralor.cache.Cache2;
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
		// No more background is configured: it comes from the band feed, asked for with this device's id.
		AppHost.idleUntil(() -> ((ImageView) more.findViewById(R.id.background)).getDrawable() != null);
		assertFalse(Cache2.isOnDisk(more, ConfigurationManager.getConfig(more).getBandUrl(null)));

		AppHost.tap(more, "Photos");
		Intent section = shadowOf(more).peekNextStartedActivity();
		assertEquals(Photos.class.getName(), section.getComponent().getClassName());
		assertEquals(4 + sections.indexOf("Photos"), section.getIntExtra("com.zalralor.application.activityIndex", -1));
		assertFalse(AppHost.moreTab(AppHost.follow(more)).hasOnClickListeners());
	}

	/** The server's tabs with each section in its Categories form, applied from the next start on. */
	@Test
	public void categoriesSectionsAreReachedThroughMore() throws Exception {
		AppHost.device();
		Activity home = AppHost.secondStart("contentserver.tabForm", "categories");
		More more = AppHost.more(home);
		// Sections without an icon (Top Fan Categories) are left out of the grid before this cell.
		AppHost.tap(more, "Location Categories");
		assertEquals("Categories_Locations", shadowOf(more).getNextStartedActivity().getStringExtra("com.zalralor.application.tabType"));
	}

}
