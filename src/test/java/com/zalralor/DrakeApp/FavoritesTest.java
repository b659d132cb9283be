package com.zalralor.DrakeApp;

import static com.zalralor.DrakeApp.SocialHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.zalralor.userActions.UserActionsTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void theStarAddsTheItemOnTheServerAndFavoritesListsItOpensItAndDeletesIt() throws Exception {
		device("358000000000031");
		NewsPreview preview = newsItem();
		tapBar(preview, UserActionsTabs.BUTTON_FAVORITES);
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleQuietly();
		assertEquals(preview.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());

		Favorites favorites = (Favorites) AppHost.more(AppHost.home(), "Favorites");
		AppHost.idleUntil(() -> favorites.getCurrentActivity() instanceof FavoritesList);
		FavoritesList list = (FavoritesList) favorites.getCurrentActivity();
		ListView rows = list.getListView();
		AppHost.idleUntil(() -> rows.getCount() == 1);
		assertShows("New single out Friday", texts(rows));

		rows.performItemClick(null, 0, 0);
		Intent item = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), item.getComponent().getClassName());
		assertEquals("101", item.getStringExtra("com.zalralor.application.guid"));

		// Delete, the first item of the row's context menu, removes it on the server and reloads.
		contextMenu(list, rows, 0, 0);
		AppHost.idleUntil(() -> list.findViewById(R.id.container).isShown());
		assertEquals(0, rows.getCount());
	}
}
