package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalralor.helpers.ConfigurationManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Friends and FriendsExternal sections from the launcher grid of the pro tier. */
@RunWith(RobolectricTestRunner.class)
public class FriendsSectionsTest {

	@Test
	public void friendsOpensTheFollowingListAndFindFriendsTheAccountTypesToInviteFrom() throws Exception {
		Context app = AppHost.device();
		AppHost.proTabs(app);
		HomePro home = Robolectric.buildActivity(HomePro.class).setup().get();

		Friends friends = (Friends) button(home, ConfigurationManager.CTRL_FRIENDS);
		assertEquals(ConfigurationManager.getConfig(app).getFriendsFollowingListUrl("000000000000000"), friends.getIntent().getStringExtra("com.zalralor.application.url"));
		// The section's name stands as the list's title, with the count once the list is read.
		AppHost.idleUntil(() -> friends.getTitle().toString().startsWith("Friends  ("));

		FriendsExternal find = (FriendsExternal) button(home, ConfigurationManager.CTRL_FRIENDS_EXTERNAL);
		FriendsAccountTypesList types = (FriendsAccountTypesList) find.getCurrentActivity();
		ListView list = types.getListView();
		AppHost.idleUntil(() -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		assertEquals(FriendsInvite.class.getName(), shadowOf(types).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the launcher button of a section: nine to a page, three to a row, in tab order. */
	private static Activity button(HomePro home, String controller) throws ClassNotFoundException {
		int i = Arrays.asList(ConfigurationManager.getConfig(home).getAllSections()).indexOf(controller);
		ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.launcher)).getChildAt(0)).getChildAt(i / 9);
		((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(i % 9 / 3)).getChildAt(i % 3).performClick();
		return AppHost.follow(home);
	}
}
