/*
 * Hosts the news screen as a set of tabs. On creation it shows a single loading tab and requests
 * page 1 of the news feed for this device and categoryId through Cache2. It rebuilds the tabs once
 * data arrives. The feed callbacks only store the result and post a Runnable to handler, so
 * counting and tab building run on the main thread. Each content tab starts its own activity,
 * NewsList or Twitter. NewsList reads page 1 back through getNewsDataModel instead of fetching it
 * again, and this works because resetTabs only runs after onDataReady has stored the model.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.NewsDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class News extends MoroTabActivity {
    public static final String TAG = News.class.getName();

    /**
     * Created with the activity on the main thread, so Runnables posted to it from the feed
     * callbacks run there and may touch views.
     */
    private Handler handler = new Handler();
    private ProgressBar progress;
    private String url, deviceId;
    /**
     * Item counts per news kind, taken from the last model. A kind gets a tab only when its count
     * is above zero.
     */
    private int officialCount = 0, twitterCount = 0, buzzCount = 0;
    private NewsDataModel newsDataModel;
    private MediaPlayerLayout mediaPlayer;
    private TabHost mTabHost;
    private ConfigurationManager confMan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which Android enforces by throwing otherwise. It
        // enables the title-bar spinner that setProgressBarIndeterminateVisibility toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.news);
        setProgressBarIndeterminateVisibility(true);

        confMan = ConfigurationManager.getConfig(getApplicationContext());

        final Bundle extras = getIntent().getExtras();
        // The catch also covers a missing extras Bundle: getExtras then returns null, getInt
        // throws NullPointerException, and the title falls back to the overload without an index.
        try {
            int activityIndex = extras.getInt("com.zalralor.application.activityIndex");
            setTitle(Utils.getTitle("NewsViewController", getApplicationContext(),
                    activityIndex));
        } catch (Exception e) {
            setTitle(Utils.getTitle("NewsViewController", getApplicationContext()));
        }

        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        /* Populate the Deviceid */
        TelephonyManager tm = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        // Page 1 of the feed. NewsList requests later pages itself with the same deviceId and
        // categoryId.
        url = confMan.getNewsUrl(deviceId, 1, categoryId);

        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

        // Loading tab
        TabView loadingTabView = new TabView(this);
        loadingTabView.init(getString(R.string.loading), 0);
        // Placeholder tab whose content is the progress bar. resetTabs clears it together with
        // every other tab.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading)).setIndicator(
                loadingTabView).setContent(R.id.progress));


        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        progress = (ProgressBar) findViewById(R.id.progress);

        new NavigationBar(this, "News", (LinearLayout)
                findViewById(R.id.navigation_container));
        getNews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mediaPlayer != null)
            mediaPlayer.reattach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown runs first for every key, so it also sees the search key when this
        // method then consumes it.
        boolean handled = super.onKeyDown(keyCode, event);

        // The search key switches from the second tab back to the first one
        if (mTabHost.getCurrentTab() == 1 && keyCode == KeyEvent.KEYCODE_SEARCH) {
            mTabHost.setCurrentTab(0);
            return true;
        }

        // Other keys are reported as handled only if super.onKeyDown handled them.
        return handled;
    }

    /**
     * Fetch the news from server
     */
    private void getNews() {
        progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "News", this);
    }

    /**
     * Read by NewsList for its first page. It is null until onDataReady has stored a result.
     */
    public NewsDataModel getNewsDataModel() {
        return this.newsDataModel;
    }

    /**
     * Adds tabs to the view
     */
    private void resetTabs() {
        // Removes the loading tab as well, so the first kind added becomes tab 0 and the current
        // tab.
        mTabHost.clearAllTabs();

        // Each kind's tab starts its own activity with categoryId and autostartDetailSectionId.
        // The official and buzz tabs both use NewsList and differ only in the newsType extra.
        if (officialCount > 0) {
            Intent intent = new Intent(getApplicationContext(), NewsList.class);
            intent.putExtra("com.zalralor.application.newsType", "official");
            intent.putExtra("com.zalralor.application.categoryId", categoryId);
            try {
                intent.putExtra("com.zalralor.autostartDetailSectionId",
                        autostartDetailSectionId);
            } catch (Exception e) {
            }

            TabView officTabView = new TabView(getApplicationContext());
            officTabView.init(getString(R.string.official), 0);
            mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.official)).setIndicator(
                    officTabView).setContent(intent));
        }

        if (twitterCount > 0) {
            Intent intent = new Intent(getApplicationContext(), Twitter.class);
            intent.putExtra("com.zalralor.application.categoryId", categoryId);
            try {
                intent.putExtra("com.zalralor.autostartDetailSectionId",
                        autostartDetailSectionId);
            } catch (Exception e) {
            }

            TabView twitTabView = new TabView(getApplicationContext());
            twitTabView.init("twitter", 1);
            mTabHost.addTab(mTabHost.newTabSpec("twitter").setIndicator(
                    twitTabView).setContent(intent));
        }

        if (buzzCount > 0) {
            Intent intent = new Intent(getApplicationContext(), NewsList.class);
            intent.putExtra("com.zalralor.application.newsType", "buzz");
            intent.putExtra("com.zalralor.application.categoryId", categoryId);
            try {
                intent.putExtra("com.zalralor.autostartDetailSectionId",
                        autostartDetailSectionId);
            } catch (Exception e) {
            }

            TabView buzzTabView = new TabView(getApplicationContext());
            buzzTabView.init("buzz", 1);
            mTabHost.addTab(mTabHost.newTabSpec("buzz").setIndicator(
                    buzzTabView).setContent(intent));
        }

        progress.setVisibility(View.GONE);
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // Stored before posting, so newsReady and any later getNewsDataModel call see it.
        newsDataModel = (NewsDataModel) data;
        handler.post(newsReady);
    }

    /**
     * Stops both progress indicators but keeps the loading tab. Nothing here requests the feed
     * again.
     */
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
        }
    };

    private Runnable newsReady = new Runnable() {
        public void run() {
            if (newsDataModel != null) {
                officialCount = newsDataModel.getOfficialCount();
                twitterCount = newsDataModel.getTwitterCount();
                buzzCount = newsDataModel.getBuzzCount();
            }

            // When all three counts are zero, the loading tab and both progress indicators stay as
            // they were.
            if (officialCount != 0 || twitterCount != 0 || buzzCount != 0) {
                resetTabs();
            }
        }
    };


}
