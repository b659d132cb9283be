package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.coverflow.CoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The catalogue sections from Main through More: discography, items, directory, extras, store
 * and menus, each against the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Test
	public void albumOpensWithItsDescriptionBuyButtonAndCommentsAndALongPressPreviewsItsCover() throws Exception {
		Activity discography = section("Discography");
		CoverFlow covers = (CoverFlow) discography.findViewById(R.id.coverflow);
		AppHost.idleUntil(() -> covers.getCount() == 3);
		covers.setSelection(1);
		covers.setPressed(true);
		covers.showContextMenu();
		assertTrue(shadowOf(discography).getNextStartedActivity().getStringExtra("com.zalralor.application.thumbnail").endsWith("firstlight_300x300.png"));

		covers.performItemClick(null, 0, 0);
		TabActivity album = (TabActivity) AppHost.follow(discography);
		AppHost.idleUntil(() -> album.getTabHost().getTabWidget().getTabCount() == 2);
		assertEquals("Riverside", ((TextView) album.findViewById(R.id.title)).getText().toString());
		assertEquals("2011 Harbor Records", ((TextView) album.findViewById(R.id.subtitle)).getText().toString());
		ListActivity info = (ListActivity) album.getCurrentActivity();
		AppHost.idleUntil(() -> info.getListView().getCount() == 1);
		View buy = info.findViewById(R.id.buy_button_container);
		assertTrue(buy.isShown());
		assertEquals(info.getString(R.string.BUY), ((TextView) buy.findViewById(R.id.buy_button)).getText().toString());
		buy.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("http://www.example.com/7d/501", shadowOf(info).getNextStartedActivity().getDataString());

		assertEquals(Comments.class, openTab(album, 1).getClass());
		assertEquals(3, ((ViewGroup) ((ViewGroup) album.findViewById(R.id.comments_bottom_tabs_container)).getChildAt(0)).getChildCount());
	}

	@Test
	public void bookOpensWithItsExtrasAndLikesAndAnExtraRowOpensTheExtra() throws Exception {
		Activity books = section("Books");
		CoverFlow covers = (CoverFlow) books.findViewById(R.id.coverflow);
		AppHost.idleUntil(() -> covers.getCount() == 2);
		covers.performItemClick(null, 0, 0);
		TabActivity book = (TabActivity) AppHost.follow(books);
		AppHost.idleUntil(() -> book.getTabHost().getTabWidget().getTabCount() == 2);
		assertEquals("Sheet music for all ten songs", ((TextView) book.findViewById(R.id.subtitle)).getText().toString());

		Activity comments = openTab(book, 1);
		AppHost.idleQuietly();
		assertTrue(comments.findViewById(R.id.likes_button).isShown());
		assertEquals("12 likes", ((TextView) comments.findViewById(R.id.likes_count)).getText().toString());

		ListActivity info = (ListActivity) openTab(book, 0);
		ListView rows = info.getListView();
		AppHost.idleUntil(() -> rows.getCount() == 2);
		assertEquals("Sample pages", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.title)).getText().toString());
		rows.performItemClick(null, 1, 1);
		Activity proxy = AppHost.follow(info);
		AppHost.idleUntil(() -> proxy.isFinishing());
		assertEquals("Sample pages", AppHost.follow(proxy).getTitle().toString());
	}

	@Test
	public void directoryGroupMovesTheCoverFlowToItsFirstEntryWhichOpensAsADirectoryEntry() throws Exception {
		Activity directory = section("Directory");
		CoverFlow covers = (CoverFlow) directory.findViewById(R.id.coverflow);
		Gallery groups = (Gallery) directory.findViewById(R.id.gallery);
		AppHost.idleUntil(() -> groups.getCount() == 2);
		assertTrue(groups.isShown());
		groups.performItemClick(null, 1, 1);
		AppHost.idleQuietly();
		assertEquals(1, covers.getSelectedItemPosition());
		assertEquals("Tour manager", ((TextView) directory.findViewById(R.id.title)).getText().toString());

		covers.performItemClick(null, 1, 1);
		Intent entry = shadowOf(directory).peekNextStartedActivity();
		assertEquals(6, entry.getIntExtra("com.zalralor.application.itemType", 0));
		TabActivity preview = (TabActivity) AppHost.follow(directory);
		AppHost.idleUntil(() -> preview.getTabHost().getTabWidget().getTabCount() == 2);
		assertEquals("Tour manager", preview.getTitle().toString());
	}

	@Test
	public void extraRowOpensItsUrlItsChildrenOrItsPage() throws Exception {
		ListActivity extras = (ListActivity) section("Extras");
		ListView rows = extras.getListView();
		AppHost.idleUntil(() -> rows.getCount() == 3);

		rows.performItemClick(null, 0, 0);
		assertTrue(shadowOf(extras).getNextStartedActivity().getDataString().endsWith("/media/sample.pdf"));
		assertEquals(extras.getString(R.string.pdf_download_notice), ShadowToast.getTextOfLatestToast());

		rows.performItemClick(null, 2, 2);
		Activity proxy = AppHost.follow(extras);
		AppHost.idleUntil(() -> proxy.isFinishing());
		ListView wallpapers = ((ListActivity) AppHost.follow(proxy)).getListView();
		AppHost.idleUntil(() -> wallpapers.getCount() == 2);
		assertEquals("Riverside wallpaper", ((TextView) wallpapers.getAdapter().getView(0, null, wallpapers).findViewById(R.id.title)).getText().toString());

		rows.performItemClick(null, 1, 1);
		Activity proxy2 = AppHost.follow(extras);
		AppHost.idleUntil(() -> proxy2.isFinishing());
		Activity page = AppHost.follow(proxy2);
		assertEquals("Liner notes", page.getTitle().toString());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("last night of recording"));
		assertTrue(page.findViewById(R.id.header_image).isShown());
	}

	@Test
	public void storeShowsThePageTheServerNames() throws Exception {
		WebView page = (WebView) section("Store").findViewById(R.id.webview);
		AppHost.idleUntil(() -> "http://www.example.com/store".equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void menuSectionListsItsItemsWithPricesAndAnItemOpensItsDetail() throws Exception {
		TabActivity menus = (TabActivity) section("Menu");
		ListActivity sections = (ListActivity) menus.getCurrentActivity();
		AppHost.idleUntil(() -> sections.getListView().getCount() == 2);
		assertTrue(sections.findViewById(R.id.image_container).isShown());
		sections.getListView().performItemClick(null, 1, 1);

		TabActivity food = (TabActivity) AppHost.follow(sections);
		assertEquals("Food", food.getTitle().toString());
		ListActivity items = (ListActivity) food.getCurrentActivity();
		ListView rows = items.getListView();
		AppHost.idleUntil(() -> rows.getCount() == 2);
		View burger = rows.getAdapter().getView(0, null, rows);
		assertEquals("Tour burger", ((TextView) burger.findViewById(R.id.name)).getText().toString());
		assertEquals("$9.00", ((TextView) burger.findViewById(R.id.price)).getText().toString());
		// A price that is no number (the soup's "market") is left out rather than shown wrong.
		assertEquals("", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.price)).getText().toString());

		rows.performItemClick(null, 0, 0);
		TabActivity item = (TabActivity) AppHost.follow(items);
		AppHost.idleUntil(() -> item.getTabHost().getTabWidget().getTabCount() == 2);
		Activity info = item.getCurrentActivity();
		assertEquals("Tour burger", ((TextView) info.findViewById(R.id.name)).getText().toString());
		assertEquals("$9.00", ((TextView) info.findViewById(R.id.price)).getText().toString());
		assertEquals("With fries", ((TextView) info.findViewById(R.id.caption)).getText().toString());
		assertEquals(Comments.class, openTab(item, 1).getClass());
		assertEquals(3, ((ViewGroup) ((ViewGroup) item.findViewById(R.id.comments_bottom_tabs_container)).getChildAt(0)).getChildCount());
	}

	/**
	 * Main to the home screen, then the tab bar's More tab, then the
	 * cell of caption: the section's screen.
	 */
	private static Activity section(String caption) throws Exception {
		AppHost.device();
		Activity home = AppHost.home();
		return AppHost.more(home, caption);
	}

	private static Activity openTab(TabActivity screen, int tab) {
		screen.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
		AppHost.idleQuietly();
		return screen.getCurrentActivity();
	}
}
