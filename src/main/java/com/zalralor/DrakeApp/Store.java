package com.zalralor.DrakeApp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.StoreDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

/**
 * The store section: the "Store" feed names the band's store page, which is shown in a WebView.
 */
public class Store extends MoroActivity {

	public static final String TAG = Store.class.getName();

	private ConfigurationManager confMan;
	private Handler handler = new Handler();
	private ProgressBar progress;
	private WebView webView;
	private MediaPlayerLayout mediaPlayer;
	private String storeUrl;

	private Runnable storeReady = new Runnable() {
		@Override
		public void run() {
			webView.loadUrl(storeUrl);
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.store);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle(ConfigurationManager.CTRL_STORE, getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		progress = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webview);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		new NavigationBar(this, ConfigurationManager.STORE, (LinearLayout) findViewById(R.id.navigation_container));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String url = confMan.getStoreUrl(tm.getDeviceId());
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, ConfigurationManager.STORE, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	public void onDataReady(Object data) {
		storeUrl = ((StoreDataModel) data).getUrl();
		handler.post(storeReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
}
