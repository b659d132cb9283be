package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: from More's Account cell on. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Test
	public void accountShowsTheFeedAfterTwitterSignInAndAPostedStatus() throws Exception {
		UserAccount account = account();
		assertEquals(View.GONE, account.findViewById(R.id.msg_table).getVisibility());
		UserAccounts login = (UserAccounts) open(account, R.id.twitter_row);
		// Empty fields are refused: nothing is sent and the account stays signed out.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		fill(dialog, "fan one", "");
		assertFalse(login.isFinishing());
		signIn(account, login, "fan one", "secret");
		assertEquals("fan one", text(account, R.id.nickname));
		assertEquals("1", text(account, R.id.msg));
		assertTrue(account.findViewById(R.id.status_edit).isShown());

		((EditText) account.findViewById(R.id.status_edit)).setText("On my way to Denver");
		account.findViewById(R.id.status_submit).performClick();
		AppHost.idleQuietly();
		assertEquals("On my way to Denver", text(account, R.id.status));
		Activity next = AppHost.more(AppHost.home(), "Account");
		AppHost.idleUntil(() -> next.findViewById(R.id.msg_table).isShown());
		assertEquals("On my way to Denver", text(next, R.id.status));

		int[] rows = {R.id.msg_row, R.id.sent_row, R.id.following_row, R.id.followers_row, R.id.blocked_row, R.id.edit_button};
		Class<?>[] screens = {MessageList.class, MessageList.class, FriendsList.class, FriendsList.class, FriendsList.class, UserSettings.class};
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		}

		// Signing out shows the sign-in prompt again.
		open(account, R.id.twitter_row);
		Intent request = shadowOf(account).getNextStartedActivityForResult().intent;
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.twitter_button).performClick();
		shadowOf(account).receiveResult(request, Activity.RESULT_OK, null);
		AppHost.idleQuietly();
		assertEquals(View.GONE, account.findViewById(R.id.msg_table).getVisibility());
		assertTrue(account.findViewById(R.id.account_login_title).isShown());
	}

	@Test
	public void settingsSavedShowOnTheNextLoad() throws Exception {
		UserAccount account = signedIn();
		UserSettings settings = (UserSettings) open(account, R.id.edit_button);
		assertTrue(((ToggleButton) settings.findViewById(R.id.direct_messaging)).isChecked());
		((EditText) settings.findViewById(R.id.email_edit)).setText("fan@example.com");
		((ToggleButton) settings.findViewById(R.id.direct_messaging)).setChecked(false);
		((ToggleButton) settings.findViewById(R.id.save_location)).setChecked(true);
		settings.findViewById(R.id.save_button).performClick();
		AppHost.idleUntil(settings::isFinishing);
		AppHost.idleQuietly();

		UserSettings again = (UserSettings) open(account, R.id.edit_button);
		assertEquals("fan@example.com", text(again, R.id.email_edit));
		assertFalse(((ToggleButton) again.findViewById(R.id.direct_messaging)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.save_location)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.email_updates)).isChecked());
	}

	@Test
	public void profileFollowsBlocksAndSendsAMessage() throws Exception {
		UserAccount account = signedIn();
		UserProfile profile = Robolectric.buildActivity(UserProfile.class,
				new Intent(account, UserProfile.class).putExtra("com.zalralor.application.userId", "35800000000001")).setup().get();
		AppHost.idleQuietly();
		assertEquals("lena_k", text(profile, R.id.nickname));
		assertEquals(profile.getString(R.string.follow), text(profile, R.id.add_button));

		profile.findViewById(R.id.add_button).performClick();
		AppHost.idleUntil(() -> text(profile, R.id.add_button).equals(profile.getString(R.string.unfollow)));
		profile.findViewById(R.id.block_button).performClick();
		AppHost.idleUntil(() -> text(profile, R.id.block_button).equals(profile.getString(R.string.unblock).toUpperCase()));
		assertFalse(profile.findViewById(R.id.msg_button).isShown());
		profile.findViewById(R.id.block_button).performClick();
		AppHost.idleUntil(() -> text(profile, R.id.block_button).equals(profile.getString(R.string.block).toUpperCase()));

		profile.findViewById(R.id.twitter_row).performClick();
		assertEquals(TwitterProfile.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		profile.findViewById(R.id.followers_table_wrapper).performClick();
		assertEquals("false", shadowOf(profile).getNextStartedActivity().getStringExtra("com.zalralor.application.edit"));

		DirectMessaging message = (DirectMessaging) open(profile, R.id.msg_button);
		send(message, "See you at the show");
		MessageList sent = (MessageList) open(account, R.id.sent_row);
		AppHost.idleUntil(() -> sent.getListView().getCount() == 1);
		assertTrue(texts(sent.getListView().getChildAt(0)).contains("See you at the show"));
	}

	@Test
	public void followingListRemovesTheTickedOnesAndFollowMoreInvitesTwitterFriends() throws Exception {
		UserAccount account = signedIn();
		follow(account, "35800000000002");
		follow(account, "35800000000003");
		FriendsList following = (FriendsList) open(account, R.id.following_row);
		ListView list = following.getListView();
		AppHost.idleUntil(() -> list.getCount() >= 2);
		int before = list.getCount();
		tap(following.findViewById(R.id.edit_friends_button));
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		((CheckBox) list.getChildAt(0).findViewById(R.id.friend_checkbox)).setChecked(true);
		// drawn again, as when scrolled off and back, the row keeps its tick
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.friend_checkbox)).isChecked());
		tap(following.findViewById(R.id.delete_selected_button));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list is read again from the server.
		AppHost.idleUntil(() -> list.getCount() == before - 1);

		tap(following.findViewById(R.id.add_friends_button));
		FriendsInvite invite = (FriendsInvite) AppHost.follow(following);
		FriendsInviteList find = (FriendsInviteList) invite.getCurrentActivity();
		AppHost.idleUntil(() -> find.getListView().getCount() == 2);
		tap(find.findViewById(R.id.add_selected_button));
		assertEquals(following.getString(R.string.no_friends_selected), ShadowToast.getTextOfLatestToast());
		tap(find.findViewById(R.id.select_all_button));
		tap(find.findViewById(R.id.add_selected_button));
		AppHost.idleUntil(() -> following.getString(R.string.additions_invite_success).equals(ShadowToast.getTextOfLatestToast()));
		// the invited friends are not sent again
		AppHost.idleUntil(() -> find.findViewById(R.id.add_selected_button).isEnabled());
		tap(find.findViewById(R.id.add_selected_button));
		assertEquals(following.getString(R.string.no_friends_selected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageReplyShowsInItsThread() throws Exception {
		UserAccount account = signedIn();
		MessageList inbox = (MessageList) open(account, R.id.msg_row);
		AppHost.idleUntil(() -> inbox.getListView().getCount() == 1);
		View row = row(inbox.getListView(), 0);
		tap(row.findViewById(R.id.message_reply_bubble));
		send((DirectMessaging) AppHost.follow(inbox), "Count me in");

		// The inbox comes from the disk first while the server's copy replaces it, so the reply
		// count shows from the read after.
		open(account, R.id.msg_row);
		MessageList again = (MessageList) open(account, R.id.msg_row);
		AppHost.idleUntil(() -> again.getListView().getCount() == 1);
		View counted = row(again.getListView(), 0);
		assertEquals("1", ((TextView) counted.findViewById(R.id.message_reply_bubble)).getText().toString());
		tap(counted.findViewById(R.id.message_reply_bubble));
		MessageReplies thread = (MessageReplies) followAny(again);
		AppHost.idleUntil(() -> thread.getListView().getCount() == 2);
		assertTrue(texts(row(thread.getListView(), 0)).contains("Count me in"));
	}

	@Test
	public void topUsersLeaderboardOpensAUsersStatsAndTheirProfile() throws Exception {
		AppHost.device();
		TopUsers top = (TopUsers) AppHost.more(AppHost.home(), "Top Fans");
		TopUsersList list = (TopUsersList) top.getCurrentActivity();
		AppHost.idleUntil(() -> list.getListView().getCount() > 4);
		assertTrue(texts(row(list.getListView(), 0)).contains("the_drake_crew"));
		list.getListView().performItemClick(null, 0, 0);
		TopUserPreview preview = (TopUserPreview) AppHost.follow(list);
		AppHost.idleQuietly();
		assertEquals("780", text(preview, R.id.total));
		assertEquals("#1", text(preview, R.id.rank));
		preview.findViewById(R.id.thumb).performClick();
		Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("35800000000004", profile.getStringExtra("com.zalralor.application.userId"));
		// the crew's Twitter id is past the int range
		UserProfile shown = Robolectric.buildActivity(UserProfile.class, profile).setup().get();
		AppHost.idleQuietly();
		assertEquals("the_drake_crew", text(shown, R.id.nickname));
	}

	@Test
	public void foursquareCheckInAtAVenueNearTheDevice() throws Exception {
		UserAccount account = signedIn();
		Location austin = new Location(LocationManager.GPS_PROVIDER);
		austin.setLatitude(30.27);
		austin.setLongitude(-97.74);
		LocationManager locations = (LocationManager) account.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(austin);

		UserAccounts login = (UserAccounts) open(account, R.id.foursquare_row);
		Intent request = shadowOf(account).getNextStartedActivityForResult().intent;
		fill((AlertDialog) ShadowDialog.getLatestDialog(), "fan@example.com", "pw");
		AppHost.idleUntil(login::isFinishing);
		shadowOf(account).receiveResult(request, Activity.RESULT_OK, null);
		AppHost.idleQuietly();
		UserAccounts signedIn = (UserAccounts) open(account, R.id.foursquare_row);
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.foursquare_checkin).performClick();
		VenueList venues = (VenueList) AppHost.follow(signedIn);
		AppHost.idleUntil(() -> venues.getListView().getCount() == 3);
		assertTrue(texts(row(venues.getListView(), 0)).contains("Harbor Records Shop"));

		venues.getListView().performItemClick(null, 0, 0);
		VenuePreview venue = (VenuePreview) AppHost.follow(venues);
		((EditText) venue.findViewById(R.id.shout_edit)).setText("Crate digging");
		venue.findViewById(R.id.checkin_button).performClick();
		AppHost.idleUntil(() -> venue.findViewById(R.id.message).getVisibility() == View.VISIBLE);
		assertEquals("OK! We've got you at Harbor Records Shop", text(venue, R.id.message));
		assertEquals("Crate digging", text(venue, R.id.shout));
		assertTrue(texts(venue.scoreTable).contains("5 - Check-in with the band's app"));
		assertTrue(texts(venue.badgeTable).contains("Roadie"));
	}

	// ------------------------------------------------------------------------------- helpers

	/** Main, the bar's More tab, then More's Account cell. */
	static UserAccount account() throws Exception {
		AppHost.device();
		UserAccount account = (UserAccount) AppHost.more(AppHost.home(), "Account");
		AppHost.idleQuietly();
		return account;
	}


	static UserAccount signedIn() throws Exception {
		UserAccount account = account();
		signIn(account, (UserAccounts) open(account, R.id.twitter_row), "fan one", "secret");
		return account;
	}

	private static void signIn(UserAccount account, UserAccounts login, String user, String password) {
		Intent request = shadowOf(account).getNextStartedActivityForResult().intent;
		fill((AlertDialog) ShadowDialog.getLatestDialog(), user, password);
		AppHost.idleUntil(login::isFinishing);
		shadowOf(account).receiveResult(request, Activity.RESULT_OK, null);
		AppHost.idleUntil(() -> account.findViewById(R.id.msg_table).isShown());
	}

	private static void fill(AlertDialog dialog, String user, String password) {
		((EditText) dialog.findViewById(R.id.username_edit)).setText(user);
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void follow(Activity from, String id) throws Exception {
		UserProfile profile = Robolectric.buildActivity(UserProfile.class, new Intent(from, UserProfile.class).putExtra("com.zalralor.application.userId", id)).setup().get();
		AppHost.idleUntil(() -> text(profile, R.id.add_button).equals(profile.getString(R.string.follow)));
		profile.findViewById(R.id.add_button).performClick();
		AppHost.idleUntil(() -> text(profile, R.id.add_button).equals(profile.getString(R.string.unfollow)));
	}

	private static void send(DirectMessaging screen, String body) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText(body);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(screen::isFinishing);
	}

	private static Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		Activity next = AppHost.follow(from);
		AppHost.idleQuietly();
		return next;
	}

	private static Activity followAny(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	private static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
