package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Before
	public void setUp() {
		AppHost.device();
	}

	@Test
	public void rowWithChildrenDrillsDownAndALeafOpensTheSectionWithItsCategory() throws Exception {
		Categories top = open("Categories_Music", "0");
		tap(top, 1);
		Intent down = shadowOf(top).peekNextStartedActivity();
		assertEquals("2", down.getStringExtra("com.zalralor.application.parentId"));

		Categories older = (Categories) AppHost.follow(top);
		tap(older, 0);
		Intent leaf = shadowOf(older).getNextStartedActivity();
		assertEquals(Music.class.getName(), leaf.getComponent().getClassName());
		assertEquals("3", leaf.getStringExtra("com.zalralor.application.categoryId"));
	}

	@Test
	public void leafOfASectionWithASpaceInItsNameOpensThatSection() {
		Categories categories = open("Categories_Mailing List", "0");
		tap(categories, 0);
		assertEquals(MailingList.class.getName(), shadowOf(categories).getNextStartedActivity().getComponent().getClassName());
	}

	private static Categories open(String tabType, String parentId) {
		Intent i = new Intent().putExtra("com.zalralor.application.tabType", tabType)
				.putExtra("com.zalralor.application.parentId", parentId);
		return Robolectric.buildActivity(Categories.class, i).setup().get();
	}

	private static void tap(Categories categories, int row) {
		ListView list = categories.getListView();
		AppHost.idleUntil(() -> list.getCount() > row);
		list.performItemClick(null, row, row);
	}
}
