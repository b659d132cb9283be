/*
 * Shows one discography album. onCreate shows a loading tab and a spinner, sets up the comment,
 * share and favorite bar for the album guid, and asks Cache2 for the album detail feed.
 * onDataReady and onDataError only store data and post a Runnable to the handler, so the view work
 * runs on the thread that built the activity. albumReady fills the title, cover and subtitle from
 * the album row, then calls createTabs, which replaces the loading tab with an info tab and a
 * comments tab. A posted comment rebuilds the tabs with the comments tab selected.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.DiscographyDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

public class DiscographyPreview extends MoroTabActivity implements
		TabHost.TabContentFactory, OnUserActionCommentPost {

	public static final String TAG = DiscographyPreview.class.getName();

	private ConfigurationManager confMan;
	private String guid;
	private String title;
	private String coverUrl;
	private String description;
	private String deviceId;
	private DiscographyDataModel dataModel;
	private DataRow item;
	private int itemType;
	private ProgressBar progress;
	private TabHost mTabHost;
	private ThreadedImageView2 coverImageView;
	private TextView titleTxt;
	private TextView recordLabelTxt;
	private String recordLabel;
	private String releaseYear;
	private String fullsize;
	private LinearLayout commentsBottomTabsContainer;
	private String sevenDigitalUrl;
	private UserActionsTabs bottomTabs;
	
	/**
	 * Created while the activity is constructed, so it posts onto the UI thread's looper; the data
	 * callbacks go through it because views may only be touched on that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Runs after onDataReady has set item; reads the album fields by their feed keys and fills the
	 * header views.
	 */
	private Runnable albumReady = new Runnable() {
		@Override
		public void run() {
			title = item.getValue("title");
			sevenDigitalUrl = item.getValue("7digital_url");
			coverUrl = item.getValue("cfimage");
			description = item.getValue("description");
			fullsize = item.getValue("fullsize");
			recordLabel = item.getValue("record_label");
			releaseYear = item.getValue("release_year");
			
			// A missing or empty title hides the title view instead of leaving a blank line, and
			// the window title stays as it was.
			if (title != null && title.length() > 0) {
				setTitle(title);
				titleTxt.setText(title);
			} else {
				titleTxt.setVisibility(View.GONE);
			}
			
			// Tapping the cover opens ImagePreview with the fullsize URL as its thumbnail extra
			// and with empty id and title extras.
			coverImageView
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(
									getApplicationContext(),
									ImagePreview.class);
							intent.putExtra(
									"com.zalralor.application.thumbnail",
									fullsize);
							intent.putExtra("com.zalralor.application.id", "");
							intent.putExtra("com.zalralor.application.title", "");
							startActivity(intent);
						}
					});

			coverImageView.setImageUrl(coverUrl);

			// Joins year and label with one space, so year 2009 and label X show as "2009 X"; if
			// either is empty the subtitle is the year field alone, which may itself be empty or
			// null.
			if ( !Utils.isEmpty(releaseYear) && !Utils.isEmpty(recordLabel) ) {
				releaseYear = releaseYear + " "	+ recordLabel;
			}

			recordLabelTxt.setText(releaseYear);
			recordLabelTxt.setTextColor(Color.GRAY);
			
			// false keeps the info tab selected and leaves FLAG_ACTIVITY_CLEAR_TOP off the
			// comments intent.
			createTabs(false);
		}
	};

	/**
	 * On a feed error only the spinner is hidden; the loading tab stays and no info or comments
	 * tab is built.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * Switches to the info tab first, then rebuilds both tabs and ends on the comments tab.
	 */
	private Runnable reloadComments = new Runnable() {
		@Override
		public void run() {
			mTabHost.setCurrentTab(0);
			createTabs(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.discography_preview);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		// Passed unchanged to ItemsInfo as the item type extra in createTabs.
		itemType = 0;

		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		mTabHost = getTabHost();
		
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

		TabView loadingTabView = new TabView(this);
		loadingTabView.init(getString(R.string.loading), 0);

        // Placeholder tab showing the progress view until createTabs clears all tabs and adds the
        // real ones.
        mTabHost.addTab(mTabHost
                .newTabSpec(getString(R.string.loading))
                .setIndicator(loadingTabView)
                .setContent(R.id.progress));

		progress = (ProgressBar) findViewById(R.id.progress);

		// The album guid drives the detail URL, the action bar and both tab intents; getExtras()
		// returning null would throw here.
		guid = getIntent().getExtras().getString("com.zalralor.application.guid");

		// cover image related setup
		coverImageView = (ThreadedImageView2) findViewById(R.id.image);
		coverImageView.init(3, -1, 80, 80);

		titleTxt = (TextView) findViewById(R.id.title);
		recordLabelTxt = (TextView) findViewById(R.id.subtitle);
		
		// comment related setup
		commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setCommentButton(true);
		bottomTabs.setSharingButton(true);
		bottomTabs.setFavoriteButton(true);
		// Ties the bar's actions to the Discography item with this album guid.
		bottomTabs.configure("Discography",
				guid, "0");
		
		bottomTabs.setSharingParams(
				String.valueOf(confMan.getBandId()),
				title, 
				"text/html",
				"Discography"); 
		
		// Lets the bar call onCommentPostedSuccessfully after a comment is posted.
		bottomTabs.setCommentPostingListener(this);
		
		bottomTabs.setController("DiscViewController");
		
		commentsBottomTabsContainer.addView(bottomTabs);
		
		getAlbum();
	}

	/**
	 * Shows the spinner and requests the detail feed, built from the device id and guid, with this
	 * activity as the receiver of onDataReady or onDataError.
	 */
	private void getAlbum() {
		progress.setVisibility(View.VISIBLE);

		final String url = confMan.getDiscographyDetailUrl(
				deviceId, guid);

		Cache2
				.getInstance()
				.getFeed(url, getApplicationContext(), false,
						"Discography", this);
	}

	public void onDataError(final Exception e) {
		handler.post(error);
	}

	/**
	 * Picks the row for this activity's guid out of the model, then hands all view work to
	 * albumReady on the handler.
	 */
	public void onDataReady(final Object data) {
		dataModel = (DiscographyDataModel) data;
		item = dataModel.getItem(guid);
		handler.post(albumReady);
	}

	/**
	 * Dialogs requested through showDialog are built by the action bar, which owns their ids.
	 */
	protected Dialog onCreateDialog(int id) {
		return bottomTabs.createDialog(id);
	}

	/**
	 * Builds a scroll view holding the description text, with the theme's tab background on both
	 * views, 20 px padding on each side and 4 px extra line spacing.
	 */
	public View createTabContent(String tag) {

		final ScrollView sv = new ScrollView(this);
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		sv.setLayoutParams(lp);
		sv.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));

		final TextView tv = new TextView(this);
		tv.setTextColor(ThemeManager.getListTextColorBody(confMan));
		tv.setTextAppearance(this, R.style.list_text);
		tv.setPadding(20, 20, 20, 20);
		tv.setLineSpacing(4.0f, 1.0f);
		tv.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
		tv.setText(description);

		sv.addView(tv);

		return sv;
	}

	/**
	 * Clearing first removes the loading tab or the previous pair, so index 0 is always info and
	 * index 1 comments.
	 */
	private void createTabs(boolean isReloadComments) {
		mTabHost.clearAllTabs();

		// ItemsInfo receives the guid, description, item type and 7digital link read by
		// albumReady, so this must run after those fields are set.
		final Intent info = new Intent(getApplicationContext(), ItemsInfo.class);
		info.putExtra("com.zalralor.application.itemId", guid);
		info.putExtra("com.zalralor.application.description", description);
		info.putExtra("com.zalralor.application.itemType", itemType);
		info.putExtra("com.zalralor.application.sevenDigitalUrl", sevenDigitalUrl);

		final TabView infoTabView = new TabView(this);
		infoTabView.init(getString(R.string.info), 0);

        mTabHost.addTab(mTabHost
                .newTabSpec(getString(R.string.info))
                .setIndicator(infoTabView)
                .setContent(info));

		final Intent commentsIntent = new Intent(this, Comments.class);
				
		// Only a rebuild after posting a comment adds CLEAR_TOP to the comments intent.
		if ( isReloadComments ) {
			commentsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		commentsIntent.putExtra("com.zalralor.application.commentType",
				"Discography");
		commentsIntent.putExtra("com.zalralor.application.guid", guid);

		final TabView commentsTabView = new TabView(this);
		commentsTabView.init("comments", 1);

        mTabHost.addTab(mTabHost
                .newTabSpec("comments")
                .setIndicator(commentsTabView)
                .setContent(commentsIntent));
		
		if ( isReloadComments ) {
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.setCurrentTab(0);
		}

		// Hides the spinner once the real tabs exist.
		progress.setVisibility(View.GONE);
	}

	/**
	 * The arguments are not used; the rebuild is posted to the handler.
	 */
	public void onCommentPostedSuccessfully(String commentDeviceId,
			String commentGuid, String parentId, String commentType) {
		handler.post(reloadComments);
	}
	
}
