package com.zalralor.DrakeApp;

import static com.zalralor.DrakeApp.SocialHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.userActions.UserActionsTabs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Test
	public void newsCommentsShowTheServersCommentsAndARowItsRepliesWhereAReplyIsFlaggedAndTheAvatarOpensTheProfile() throws Exception {
		device("358000000000011");
		Comments comments = comments(newsItem());
		ListView list = comments.getListView();
		AppHost.idleUntil(() -> list.getCount() > 0);
		assertShows("lena_k", texts(list.getAdapter().getView(row(list, "Can't wait!"), null, list)));

		list.performItemClick(null, row(list, "Can't wait!"), 0);
		CommentsReplies replies = (CommentsReplies) AppHost.follow(comments);
		ListView thread = replies.getListView();
		AppHost.idleUntil(() -> thread.getCount() > 0);
		assertEquals("Can't wait!", ((TextView) replies.findViewById(R.id.comment_body)).getText().toString());

		replies.findViewById(R.id.thumbnail).performClick();
		Intent profile = shadowOf(replies).getNextStartedActivity();
		assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("35800000000001", profile.getStringExtra("com.zalralor.application.userId"));


		// Flag, the first item of a row's context menu: the reply is gone from the next read.
		contextMenu(replies, thread, row(thread, "Same here."), 0);
		assertEquals(replies.getString(R.string.comment_flagged), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, row(list, "Can't wait!"), 0);
		CommentsReplies again = (CommentsReplies) AppHost.follow(comments);
		AppHost.idleUntil(() -> !again.findViewById(R.id.progress).isShown());
		assertTrue(!texts(again.getListView()).contains("Same here."));
	}

	@Test
	public void postingSignsInThroughTwitterRefusesAnEmptyCommentAndTheNextReadsShowTheCommentAndItsReply() throws Exception {
		device("358000000000012");
		NewsPreview preview = newsItem();
		tapBar(preview, UserActionsTabs.BUTTON_NEW_POST);
		// not signed in: the login chooser, then Twitter's login through the server
		touch(dialog().findViewById(R.id.twitter_button));
		signIn("nightowl");
		post("   ");
		assertNull("an empty comment is not sent", shadowOf(preview).getNextStartedActivity());

		tapBar(preview, UserActionsTabs.BUTTON_NEW_POST);
		post("Friday can't come soon enough");
		AppHost.idleUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
		Comments comments = (Comments) AppHost.follow(preview);
		ListView list = comments.getListView();
		AppHost.idleUntil(() -> list.getCount() > 0);
		int mine = row(list, "Friday can't come soon enough");
		assertShows("nightowl", texts(list.getAdapter().getView(mine, null, list)));

		list.performItemClick(null, mine, 0);
		CommentsReplies replies = (CommentsReplies) AppHost.follow(comments);
		AppHost.idleUntil(() -> !replies.findViewById(R.id.progress).isShown());
		touch(replies.findViewById(R.id.post_reply_btn));
		post("See you there");
		afterReload();
		AppHost.idleUntil(() -> texts(replies.getListView()).contains("See you there"));
	}

	@Test
	public void aTracksLikeCountsOnceADeviceAndTheCountComesBackFromTheServer() throws Exception {
		device("358000000000013");
		Music music = (Music) AppHost.tab(AppHost.home(), "Music");
		Comments comments = trackComments(music);
		TextView count = (TextView) comments.findViewById(R.id.likes_count);
		String plural = " " + comments.getString(R.string.likes_count_plural);
		int likes = Integer.parseInt(count.getText().toString().replace(plural, ""));
		comments.findViewById(R.id.likes_button).performClick();
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(comments.getString(R.string.vote_submitted_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals((likes + 1) + plural, count.getText().toString());

		// The server takes one like a device: a second one is refused and the count stays.
		Comments again = trackComments(music);
		again.findViewById(R.id.likes_button).performClick();
		AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(comments.getString(R.string.vote_already_submitted), ShadowToast.getTextOfLatestToast());
		assertEquals(likes + plural, ((TextView) again.findViewById(R.id.likes_count)).getText().toString());
		// The track is read from the disk cache and then refreshed from the server, so its next
		// opening shows the server's count.
		AppHost.idleQuietly();
		Comments read = trackComments(music);
		assertEquals((likes + 1) + plural, ((TextView) read.findViewById(R.id.likes_count)).getText().toString());
	}

	/** The first track of the Music list (read anew) in its detail screen, whose first tab is its comments. */
	private static Comments trackComments(Music music) throws Exception {
		AppHost.idleUntil(() -> music.getListView().getCount() > 0);
		music.getListView().performItemClick(null, 0, 0);
		MusicPreview track = (MusicPreview) AppHost.follow(music);
		AppHost.idleUntil(() -> track.getCurrentActivity() instanceof Comments);
		return (Comments) track.getCurrentActivity();
	}
}
