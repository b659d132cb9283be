/*
 * Hosts two tabs that each launch VideosList, one with sorting 1 under the recent label and one
 * with sorting 2 under the popular label, with a media player and navigation bar alongside. Both
 * tabs get the same categoryId and autostartDetailSectionId, which this class reads but does not
 * declare. onResume reattaches the media player each time the activity returns to the foreground.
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
import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class Videos extends MoroTabActivity {

    public static final String TAG = Videos.class.getName();
    private MediaPlayerLayout mediaPlayer;
    private TabHost mTabHost;
    private ConfigurationManager confMan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or Android throws. It enables the title-bar
        // spinner turned on two lines below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.videos);
        setProgressBarIndeterminateVisibility(true);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        

        setTitle(Utils.getTitle("VideosViewController",
                getApplicationContext()));
        
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

        Intent recentIntent = new Intent(this, VideosList.class);
        // VideosList passes this value on to getVideos(sorting) on the videos model, so 1 and 2
        // select the two orderings.
        recentIntent.putExtra("com.zalralor.application.sorting", 1);
        recentIntent.putExtra("com.zalralor.application.categoryId", categoryId);
        // Any exception while adding the autostart id is swallowed, so the tab is still created.
        try{
            recentIntent.putExtra("com.zalralor.autostartDetailSectionId", autostartDetailSectionId);
        } catch(Exception ex) {}
                
        TabView tabView = new TabView(this);
        tabView.init(getString(R.string.recent), 0);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent))
                .setIndicator(tabView).setContent(recentIntent));

        Intent popularIntent = new Intent(this, VideosList.class);
        popularIntent.putExtra("com.zalralor.application.sorting", 2);
        popularIntent.putExtra("com.zalralor.application.categoryId", categoryId);
        try{
            popularIntent.putExtra("com.zalralor.autostartDetailSectionId", autostartDetailSectionId);
        } catch(Exception ex) {}
        tabView = new TabView(this);
        tabView.init(getString(R.string.popular), 1);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.popular))
                .setIndicator(tabView).setContent(popularIntent));

        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

        new NavigationBar(this, "Videos",
                (LinearLayout) findViewById(R.id.navigation_container));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // findViewById returns null when the layout has no media_player view, so the check keeps
        // onResume from throwing in that case.
        if (mediaPlayer != null) {
            mediaPlayer.reattach();
        }
    }
    
}
