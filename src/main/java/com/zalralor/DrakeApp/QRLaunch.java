/*
 * Hosts the QR scanner screen as a title-less tab activity. It applies the themed background, adds
 * one scan tab whose content is QRLaunchContent, and attaches the navigation bar. Extras from the
 * launching intent are forwarded to the tab's activity.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class QRLaunch extends MoroTabActivity {

	public static final String TAG = QRLaunch.class.getName();

	private ConfigurationManager confMan;
	private TabHost mTabHost;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which the window API requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_launch);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		mTabHost = getTabHost();

		Intent scanner = new Intent(getApplicationContext(), QRLaunchContent.class);
		// Extras this activity was started with are passed on to the scanner tab; when there are
		// none, the tab starts without extras.
		if (getIntent() != null && getIntent().getExtras() != null) {
			scanner.putExtras(getIntent().getExtras());
		}

		// Scan Tab
		TabView view = new TabView(this);
		view.init(getString(R.string.qr_scan_title), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.qr_scan_title))
				.setIndicator(view)
				.setContent(scanner));

		new NavigationBar(this, "QRLaunch", (LinearLayout)findViewById(R.id.navigation_container));
	}

}
