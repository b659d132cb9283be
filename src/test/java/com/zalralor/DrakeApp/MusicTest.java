package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Test
	public void musicListsTheTracksAnAlbumFiltersThemAndARowOpensItsPreview() throws Exception {
		MediaHost.newDevice();
		Music music = (Music) AppHost.tab(AppHost.home(), "Music");
		ListView list = music.getListView();
		AppHost.idleUntil(() -> list.getCount() == 5);
		assertEquals(View.VISIBLE, music.findViewById(R.id.header).getVisibility());

		Gallery albums = (Gallery) music.findViewById(R.id.gallery);
		assertEquals(3, albums.getCount());
		albums.performItemClick(null, 2, 2);
		assertEquals(1, list.getCount());
		assertEquals("Old Roads", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.song_title)).getText());
		albums.performItemClick(null, 0, 0);

		list.performItemClick(null, MediaHost.position(list.getAdapter(), "Night Drive"), 0);
		MusicPreview preview = (MusicPreview) AppHost.follow(music);
		TabHost tabs = preview.getTabHost();
		AppHost.idleUntil(() -> tabs.getTabWidget().getTabCount() == 3);
		assertEquals("Night Drive", ((TextView) preview.findViewById(R.id.title_text)).getText());
		assertEquals("Drake", ((TextView) preview.findViewById(R.id.header_text)).getText());
		assertEquals(Comments.class, preview.getCurrentActivity().getClass());
		tabs.setCurrentTabByTag("lyrics");
		assertTrue(texts(tabs.getTabContentView()).contains("Headlights on the water"));

		MediaHost.touch(preview.findViewById(R.id.buy_button));
		assertEquals("http://www.example.com/7d/301", shadowOf((Activity) preview).getNextStartedActivity().getDataString());
		MediaHost.touch(preview.findViewById(R.id.thumbnail));
		Intent cover = shadowOf((Activity) preview).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), cover.getComponent().getClassName());
		assertTrue(cover.getStringExtra("com.zalralor.application.thumbnail").endsWith("/img/riverside_300x300.png"));
	}

	@Test
	public void aLockedTrackOpensTheScannerAndStaysLocked() throws Exception {
		MediaHost.newDevice();
		Music music = (Music) AppHost.tab(AppHost.home(), "Music");
		ListView list = music.getListView();
		AppHost.idleUntil(() -> list.getCount() == 5);
		int locked = MediaHost.position(list.getAdapter(), "Unreleased Demo");
		View row = list.getAdapter().getView(locked, null, list);
		assertEquals(music.getString(R.string.track_locked), ((TextView) row.findViewById(R.id.lock_status_text)).getText());
		assertEquals(View.GONE, row.findViewById(R.id.music_list_buy_button).getVisibility());

		list.performItemClick(row, locked, 0);
		Intent scan = shadowOf(music).getNextStartedActivity();
		assertEquals(QRLaunch.class.getName(), scan.getComponent().getClassName());
		shadowOf(music).receiveResult(scan, Activity.RESULT_OK, new Intent());
		MediaHost.touch(list.getAdapter().getView(locked, null, list).findViewById(R.id.music_list_main_image));
		assertEquals(QRLaunch.class.getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ((MusicListAdapter) list.getAdapter()).getTrackState((com.zalralor.models.DataRow) list.getAdapter().getItem(locked), locked));
	}

	@Test
	public void anAmazonBuyLinkWithoutTheAmazonAppOffersItsMarketPage() throws Exception {
		MediaHost.newDevice();
		Music music = (Music) AppHost.tab(AppHost.home(), "Music");
		ListView list = music.getListView();
		AppHost.idleUntil(() -> list.getCount() == 5);
		MediaHost.touch(list.getAdapter().getView(MediaHost.position(list.getAdapter(), "Paper Boats"), null, list).findViewById(R.id.music_list_buy_button));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleQuietly();
		assertEquals("market://details?id=com.amazon.mp3", shadowOf(music).getNextStartedActivity().getDataString());
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder all = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				all.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('\n');
		return all.toString();
	}
}
