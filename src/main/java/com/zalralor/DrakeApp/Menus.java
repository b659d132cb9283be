/*
 * Shows the menus section as a tab activity. It holds a single tab that hosts MenusList, and it
 * passes that list the autostart section id inherited from the superclass. The window takes its
 * background from the theme for the current configuration. A navigation bar is built into its
 * container, and the media player view is reattached each time the activity resumes. setImage is a
 * helper that loads an image into a rounded view, or hides its container when there is no URL.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

public class Menus extends MoroTabActivity {
	public static final String TAG = Menus.class.getName();
	private TabHost mTabHost; 
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; otherwise requesting a window feature throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        setContentView(R.layout.menus);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        setTitle(getString(R.string.menus));
        
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        mTabHost = getTabHost();
        Intent menus = new Intent(getApplicationContext(), MenusList.class);
        try {
        	// autostartDetailSectionId is not declared in this class, so it comes from
        	// MoroTabActivity; the catch ignores any failure and the tab is added without the
        	// extra.
        	menus.putExtra("com.zalralor.autostartDetailSectionId", autostartDetailSectionId);
        } catch (Exception e) {
        	
        }
		TabView tabView = new TabView(this);
		// The tab is labelled with the menus string and given index 0.
		tabView.init(getString(R.string.menus), 0);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.menus))
        	.setIndicator(tabView)
        	.setContent(menus));
        
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
	    new NavigationBar(this, "Updates", (LinearLayout) findViewById(R.id.navigation_container));
    }

	public void setImage(String imageUrl, ThreadedImageView2 imageView, LinearLayout imageContainer) {
		// For an empty URL the container is set to GONE, so it takes no layout space. Otherwise
		// the image is loaded with a corner radius of 7 and the container is made visible.
		if ( !Utils.isEmpty(imageUrl) ) {
			imageView.setRoundedCorner(7);
			imageView.setImageUrl(imageUrl);
			imageContainer.setVisibility(View.VISIBLE);
		} else {
			imageContainer.setVisibility(View.GONE);
		}
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// findViewById returns null when the layout has no media_player view, so reattach is only
		// called when one was found.
		if ( mediaPlayer != null )
			mediaPlayer.reattach();
	}
}
