/*
 * Hosts the QR help screen as a tab activity. It applies the themed window background and adds one
 * instructions tab whose content is the QRHelpList activity.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TabView;

public class QRHelp extends MoroTabActivity {
	
	public static final String TAG = QRHelp.class.getName();
	
	private ConfigurationManager confMan;
	private TabHost mTabHost;
	
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.qr_help);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
	    setTitle(getString(R.string.help));
	    
	    RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
	    
	    mTabHost = getTabHost();
	    
	    Intent helpListActivity = new Intent(this, QRHelpList.class);	    
	    TabView tabView = new TabView(this);
	    tabView.init(getString(R.string.qr_scan_title_instructions), 1);
	    // The same instructions string serves as the tab's tag and as the label given to its
	    // TabView indicator.
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.qr_scan_title_instructions))
	      .setIndicator(tabView)
	      .setContent(helpListActivity));

	}

}
