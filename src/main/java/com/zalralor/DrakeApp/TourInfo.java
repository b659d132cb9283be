/*
 * Shows a tour date's detail screen: an HTML body in a WebView, plus an optional ticket-buying
 * button and map button. All input comes from intent extras, and each section is hidden when its
 * data is missing. The two touch listeners show a pressed background while the finger is down. On
 * release they fire an ACTION_VIEW intent, but only when some installed activity resolves it.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

public class TourInfo extends MoroActivity {

	public static final String TAG = TourInfo.class.getName();

	private String link, lon, lat, body;
	private ConfigurationManager confMan;
	private RelativeLayout mapContainer, buyContainer;
	private LinearLayout contentContainer;
	private WebView webview;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.tour_info);
		confMan = ConfigurationManager.getConfig(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		body = extras.getString("com.zalralor.application.body");
		lon = extras.getString("com.zalralor.application.lon");
		lat = extras.getString("com.zalralor.application.lat");
		link = extras.getString("com.zalralor.application.link");

		webview = (WebView) findViewById(R.id.webview);
		contentContainer = (LinearLayout) findViewById(R.id.content_wrapper);
		contentContainer.setBackgroundColor(confMan.getTabBackground());

		// A null, empty or whitespace-only body hides the WebView entirely.
		if (body != null && body.trim().length() > 0) {
			webview.setBackgroundColor(confMan.getTabBackground());
			// StringHelper wraps the raw body into a themed HTML page. The base URL gives relative
			// links and resources in that page a root to resolve against.
			webview.loadDataWithBaseURL("http://www.app.example", StringHelper.getHtmlPage(body, confMan),
					"text/html", "UTF-8", null);
		} else {
			webview.setVisibility(View.GONE);
		}

		buyContainer = (RelativeLayout) findViewById(R.id.buy_button_container);
		// The buy button is shown and made touchable only when a link was passed; otherwise it is
		// removed from the layout.
		if (!Utils.isEmpty(link)) {
			buyContainer.setOnTouchListener(new OnBuyButtonTouchListener());
			buyContainer.setBackgroundColor(confMan.getTabBackground());

			TextView buyUnderline;

			buyUnderline = (TextView) findViewById(R.id.buy_underline);
			buyUnderline.setBackgroundColor(confMan.getListSeparatorColor());

			buyContainer.setVisibility(View.VISIBLE);
		} else {
			buyContainer.setVisibility(View.GONE);
		}

		mapContainer = (RelativeLayout) findViewById(R.id.map_button_container);
		// The map button needs both coordinates; if either one is empty, the whole container is
		// hidden.
		if (!Utils.isEmpty(lon) && !Utils.isEmpty(lat)) {
			mapContainer.setOnTouchListener(new OnViewMapButtonTouchListener());

			TextView mapUnderline;

			mapUnderline = (TextView) findViewById(R.id.map_underline);
			mapUnderline.setBackgroundColor(confMan.getListSeparatorColor());

			mapContainer.setVisibility(View.VISIBLE);

		} else {
			mapContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returning true from ACTION_DOWN is what makes Android deliver the later MOVE, UP and CANCEL
	 * events to this listener.
	 */
	private class OnBuyButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			boolean isMoving = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				if (!isMoving) {
					v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));

					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					// FLAG_ACTIVITY_NEW_TASK opens the link, typically in a browser, in its own
					// task rather than on top of this activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// Only start the link when an activity can handle it
					final PackageManager pm = getPackageManager();
					// resolveActivityInfo returns null when nothing can handle the URI. Checking
					// it first avoids the ActivityNotFoundException that startActivity would
					// otherwise throw.
					final ActivityInfo activityInfo = intent.resolveActivityInfo(pm, 0);
					if (activityInfo != null) {
						startActivity(intent);
					}

				}

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			return true;
		}
	}

	/**
	 * Touch listener for the view map button.
	 */
	private class OnViewMapButtonTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			boolean isMoving = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!isMoving) {
					// Example: lat "51.5" and lon "-0.12" give "geo:51.5,-0.12?z=18". As with the
					// buy link, the map only opens when an installed app handles geo URIs.
					final String uri = "geo:" + lat + "," + lon + "?z=18";
					final Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					if (mapIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
						startActivity(mapIntent);
					}

				}

				// The normal background is restored on release whether or not a map app was found.
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture, for example when a parent view takes over the touch, only
				// resets the background.
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			return true;
		}
	}

}
