/*
 * Hosts the fan wall screen: a tab host with wall, map and photos tabs, a navigation bar, a media
 * player view and a bottom action bar for commenting and uploading a picture. onCreate themes the
 * window and calls createTabs, which builds all of these, and onResume reattaches the player once
 * it exists. A photo picked through the bar comes back in onActivityResult, where its content URI
 * is turned into a file path and handed back to the bar.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class FanWall extends MoroTabActivity {

	public static final String TAG = FanWall.class.getName();

	private ConfigurationManager confMan;
	private TabHost mTabHost;
	private LinearLayout commentsBottomTabsContainer;
	private UserActionsTabs bottomTabs;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fan_wall);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		final RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		mTabHost = getTabHost();
		
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan)); 

		createTabs(false);
	}

	/**
	 * Returns the bar built in createTabs; null before onCreate has run.
	 */
	public UserActionsTabs getUserActionTabs() {
		return bottomTabs;
	}

	/**
	 * onCreate passes false; the flag travels only to FanWallTabs as the isRefresh extra.
	 */
	private void createTabs(boolean isRefresh) {
		final TabView loadingTabView = new TabView(this);
		loadingTabView.init(getString(R.string.loading), 0);

        mTabHost.addTab(
                mTabHost.newTabSpec(getString(R.string.loading))
                .setIndicator(loadingTabView)
                .setContent(new LoadingTabContent())
        );

        mTabHost.setCurrentTab(0);

		mTabHost.clearAllTabs();

		final Intent wall = new Intent(this, FanWallTabs.class);
		wall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		wall.putExtra("com.zalralor.application.isRefresh", isRefresh);

		final TabView tabView = new TabView(getApplicationContext());
		tabView.init(getString(R.string.wall), 0);

        mTabHost.addTab(
                mTabHost.newTabSpec(getString(R.string.wall))
                .setIndicator(tabView)
                .setContent(wall));

		final Intent map = new Intent(getApplicationContext(), FanWallMaps.class);

		final TabView tabView1 = new TabView(getApplicationContext());
		tabView1.init(getString(R.string.map), 1);

        mTabHost.addTab(
                mTabHost.newTabSpec(getString(R.string.map))
                .setIndicator(tabView1)
                .setContent(map));

		final Intent photos = new Intent(getApplicationContext(), FanWallPhotos.class);

		final TabView tabView2 = new TabView(getApplicationContext());
		tabView2.init(getString(R.string.photos), 1);

        mTabHost.addTab(
                mTabHost.newTabSpec(getString(R.string.photos))
                .setIndicator(tabView2)
                .setContent(photos));

		// Selects the wall tab, index 0 after the clear.
		mTabHost.setCurrentTab(0);

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "Fan Wall", (LinearLayout) findViewById(R.id.navigation_container));

		// comment related setup
		commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setCommentButton(true);
		bottomTabs.setUploadOption(true);
		// The comment type comes from the configuration's fanwall entry and the item id is the
		// band id, so wall comments attach to the band.
		bottomTabs.configure(confMan.getCommentType("fanwall"),
				String.valueOf(confMan.getBandId()), "0");
		
		commentsBottomTabsContainer.addView(bottomTabs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// mediaPlayer is assigned in createTabs; the check covers a resume before it is set.
		if ( mediaPlayer != null ) { 
			mediaPlayer.reattach();
		}
	}
    
	/**
	 * Dialogs the bar asks for are built by the bar itself.
	 */
	protected Dialog onCreateDialog(int id) {
		return bottomTabs.createDialog(id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The request code the bar's picture pick starts with. A result with no data URI is
			// ignored.
			case UserActionsTabs.RESULT_PHOTO_PICKED:
				// A null path from getRealPathFromURI is passed to the bar unchanged.
				if (data.getData() != null) {
					bottomTabs.setUploadPictureUri(getRealPathFromURI(data.getData()));
				}
				break;
			}
		}
	}
	
    /**
     * Asks the media provider for the DATA column of the picked image and reads the first row;
     * returns null when there is no cursor or no row, and throws if the column is missing.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    /**
     * Placeholder tab content: a progress spinner alone.
     */
    private class LoadingTabContent implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            return new ProgressBar(getApplicationContext());
        }
    }
}
