package com.zalralor.DrakeApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.userActions.UserActionsTabs;

import java.io.File;
import java.time.Duration;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;


/** The paths the social jobs take through the screens: a news item, a More section, the action bar and its dialogs. */
final class SocialHost {

	private SocialHost() {}

	/**
	 * A new device with its own id: the server keeps what a device did (sign-in, likes,
	 * favorites, location) for the rest of the test run.
	 */
	static Context device(String id) {
		Context app = AppHost.device();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		return app;
	}

	/** Home → News tab → the first official item's detail screen, loaded. */
	static NewsPreview newsItem() throws ClassNotFoundException {
		News news = (News) AppHost.tab(AppHost.home(), "News");
		AppHost.idleUntil(() -> news.getCurrentActivity() instanceof NewsList);
		NewsList list = (NewsList) news.getCurrentActivity();
		AppHost.idleUntil(() -> list.getListView().getCount() > 1);
		// row 0 is the featured image
		list.getListView().performItemClick(null, 1, 1);
		NewsPreview preview = (NewsPreview) AppHost.follow(list);
		AppHost.idleUntil(() -> bar(preview) != null);
		return preview;
	}

	/** The news item's comments link (its page calls the "demo" interface) opens Comments, loaded. */
	static Comments comments(NewsPreview preview) throws Exception {
		Object link = shadowOf((android.webkit.WebView) preview.findViewById(R.id.webview)).getJavascriptInterface("demo");
		link.getClass().getDeclaredMethod("clickOnAndroid").invoke(link);
		AppHost.idleQuietly();
		Comments comments = (Comments) AppHost.follow(preview);
		AppHost.idleUntil(() -> !comments.findViewById(R.id.progress).isShown());
		return comments;
	}

	static UserActionsTabs bar(Activity screen) {
		return (UserActionsTabs) screen.findViewById(UserActionsTabs.TAG.hashCode());
	}

	/** Taps a button of screen's action bar (UserActionsTabs.BUTTON_*). */
	static void tapBar(Activity screen, String button) {
		touch(bar(screen).findViewById(button.hashCode()));
	}

	/** A finger down and up on view; a view without a touch listener gets a click. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		view.performClick();
		AppHost.idleQuietly();
	}

	/** Chooses item (its id) in the context menu of row position of screen's list. */
	static void contextMenu(Activity screen, ListView list, int position, int item) {
		RoboMenuItem choice = new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
			}
		};
		screen.onContextItemSelected(choice);
		AppHost.idleQuietly();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Signs in to Twitter in the login dialog that is showing (the server's stand-in takes any name and password). */
	static void signIn(String name) {
		Dialog login = dialog();
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText("secret");
		((AlertDialog) login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> dialog().findViewById(R.id.post_comment_text) != null || dialog().findViewById(R.id.username_edit) == null);
	}

	/** Writes text into the post dialog that is showing and taps Post. */
	static void post(String text) {
		Dialog post = dialog();
		((EditText) post.findViewById(R.id.post_comment_text)).setText(text);
		((AlertDialog) post).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleQuietly();
	}

	/** Lets the delayed reloads (one second after a post) run. */
	static void afterReload() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		AppHost.idleQuietly();
	}

	/** The position of the first row of list that shows text. */
	static int row(ListView list, String text) {
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			if (texts(list.getAdapter().getView(p, null, list)).contains(text))
				return p;
		throw new AssertionError("no row \"" + text + "\" in: " + texts(list));
	}

	static String texts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			sb.append(texts(list.getAdapter().getView(p, null, list))).append('\n');
		return sb.toString();
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static void assertShows(String text, String in) {
		assertTrue("no \"" + text + "\" in: " + in, in.contains(text));
	}

	/**
	 * The device's media store (the host has none): it gives the path of the image picked in the
	 * gallery.
	 */
	static class Media extends ContentProvider {
		static File picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] {picked.getPath()});
			return rows;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return "image/png"; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
