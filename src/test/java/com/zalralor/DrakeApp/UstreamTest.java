package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UstreamTest {

	@Test
	public void showsOpenInTheUstreamAppOrItsMarketPageAndTheBubbleOpensThePreview() throws Exception {
		MediaHost.newDevice();
		Ustream ustream = (Ustream) AppHost.more(AppHost.home(), "Live");
		AppHost.idleUntil(() -> ustream.getCurrentActivity() instanceof UstreamList
				&& ((UstreamList) ustream.getCurrentActivity()).getExpandableListAdapter().getGroupCount() == 2);
		UstreamList list = (UstreamList) ustream.getCurrentActivity();
		ExpandableListView shows = list.getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals("Live", adapter.getGroup(0));
		assertEquals("Archive", adapter.getGroup(1));
		assertEquals(2, adapter.getChildrenCount(1));

		// Flat positions: Live, its show, Archive, its two shows.
		shows.performItemClick(null, 1, 0);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleQuietly();
		assertEquals("market://details?id=tv.ustream.player", shadowOf((Activity) list).getNextStartedActivity().getDataString());

		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "tv.ustream.player";
		app.activityInfo.name = "Player";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
		shows.performItemClick(null, 1, 0);
		assertEquals("ustream://tv.ustream.player/live/5501", shadowOf((Activity) list).getNextStartedActivity().getDataString());
		shows.performItemClick(null, 3, 0);
		assertEquals("ustream://tv.ustream.player/recorded/5502", shadowOf((Activity) list).getNextStartedActivity().getDataString());

		MediaHost.touch(adapter.getChildView(1, 1, false, null, shows).findViewById(R.id.comment_reply_bubble));
		UstreamPreview preview = (UstreamPreview) AppHost.follow(list);
		assertEquals("Acoustic set", ((TextView) preview.findViewById(R.id.title)).getText());
		assertEquals(Comments.class, preview.getCurrentActivity().getClass());
		preview.findViewById(R.id.thumbnail).performClick();
		assertEquals("ustream://tv.ustream.player/recorded/5503", shadowOf((Activity) preview).getNextStartedActivity().getDataString());
	}
}
