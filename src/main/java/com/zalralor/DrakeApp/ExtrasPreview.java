/*
 * Shows a single extra page built from intent extras alone: the title becomes the window title,
 * the HTML body is loaded into the web view, and an optional header image is loaded above it or
 * hidden. The keys are the ones ExtrasProxy writes from an extra's fields.
 */
package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.ThreadedImageView;

public class ExtrasPreview extends MoroActivity {

	public static final String TAG = ExtrasPreview.class.getName();

	private ConfigurationManager confMan;
	private WebView webView;
	private ThreadedImageView header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.extras_preview);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		final LinearLayout windowContainer = (LinearLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		final Bundle extras = getIntent().getExtras();

		String bandlePrevix = "com.zalralor.application.";

		String bandleKey = bandlePrevix + "title";
		String title = extras.getString(bandleKey);
		setTitle(title);

		bandleKey = bandlePrevix + "body";
		String body = extras.getString(bandleKey);

		webView = (WebView) findViewById(R.id.webview);

		// The configured base URL lets relative links and images in the body resolve against the
		// server; the body is read as UTF-8 HTML.
		webView.loadDataWithBaseURL(confMan.getBaseUrl(), body, "text/html",
				"UTF-8", null);

		header = (ThreadedImageView) findViewById(R.id.header_image);
		header.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		bandleKey = bandlePrevix + "header_img";
		String headerImageUrl = extras.getString(bandleKey);

		// A null, empty or whitespace-only URL hides the header so no blank image area remains.
		if (headerImageUrl != null && headerImageUrl.trim().length() > 0) {
			header.setImageUrl(headerImageUrl);
		} else {
			header.setVisibility(View.GONE);
		}
	}
}
