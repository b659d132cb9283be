/*
 * Shows one kind of news, chosen by the newsType extra, as a list that grows by pages inside a
 * News tab. Page 1 is not fetched here; getNews takes the model the parent News activity already
 * holds. Each later page is requested through Cache2 once onScroll sees the end of the loaded
 * rows. Results pass through onDataReady, which posts newsReady to handler so the adapter grows on
 * the main thread. isFetching and currPage are shared between the scroll check and both result
 * Runnables.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;

import java.util.ArrayList;

public class NewsList extends MoroListActivity {
    public static final String TAG = News.class.getName();

    private Handler handler = new Handler();
    /**
     * currPage is the last page requested. rowsCount and pageCount come from the most recent model
     * and start at zero, so no paging happens before the first result.
     */
    private int rowsCount = 0, pageCount = 0, currPage = 1;
    /**
     * True from a page request until newsReady or error clears it, so scroll events in between
     * start no second request.
     */
    private boolean isFetching = false;
    private ProgressBar progress;
    private NewsListAdapter newsListAdapter;
    private ImageView background;
    private String newsType, url, deviceId;
    private NewsDataModel newsDataModel;
    private ConfigurationManager confMan;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        setTitle(Utils.getTitle("NewsViewController", getApplicationContext()));
        
        /* Populate the Deviceid */
        TelephonyManager tm = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Selects which rows the adapter takes from each model and which count sets rowsCount.
        newsType = extras.getString("com.zalralor.application.newsType");
        
        progress = (ProgressBar) findViewById(R.id.progress);
        background = (ImageView) findViewById(R.id.background_image);
        
        String newsBgUrl = confMan.getNewsBackgroundUrl();
        // The background becomes visible only when a URL is configured, and
        // hasCustomBackgroundImage depends on that visibility.
        if (!Utils.isEmpty(newsBgUrl)) {
            background.setImageBitmap(Cache.getImage(newsBgUrl, getApplicationContext(), false));
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            background.setVisibility(View.VISIBLE);    
        } 
        
        
        newsListAdapter = new NewsListAdapter(this);
        setListAdapter(newsListAdapter);
        
        getListView().setOnItemClickListener(newsListAdapter);
        // The progress bar doubles as the empty view, so it shows while the adapter holds no rows.
        getListView().setEmptyView(findViewById(R.id.progress));
        getListView().setOnScrollListener(this);
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        
        getNews();
    }

    private void getNews() {
        progress.setVisibility(View.VISIBLE);
        // getParent is the hosting News activity. The cast throws ClassCastException if this list
        // runs outside it.
        News parent = (News) getParent();
    
        if (currPage > 1) {
            url = confMan.getNewsUrl(deviceId, currPage, categoryId);
            Cache2.getInstance().getFeed(url, getApplicationContext(), false, "News", this);
        } else if (currPage == 1) {
            // Reuses the model News fetched for page 1. Calling onDataReady directly gives both
            // cases the same posting path.
            newsDataModel = parent.getNewsDataModel();
            this.onDataReady(newsDataModel);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        // Example: firstVisibleItem 20 with 10 visible reaches totalItemCount 30, so with
        // rowsCount 65 and pageCount 3, page 2 is requested. totalItemCount includes the
        // featured-image row when the adapter added one.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount)
            && totalItemCount < rowsCount && currPage < pageCount) {
            if (!isFetching) {
                isFetching = true;
                currPage++;
                getNews();
            }
        }
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        newsDataModel = (NewsDataModel) data;
        handler.post(newsReady);
    }

    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            if (currPage > 1) {
                // Undoes the increment from onScroll, so the next scroll at the list end requests
                // the same page again.
                currPage--;
            }
            isFetching = false;
        }
    };

    private Runnable newsReady = new Runnable() {
        @Override
        public void run() {
            // Appends this page's rows; the adapter keeps the rows of earlier pages.
            newsListAdapter.setItems(newsDataModel, newsType);
            isFetching = false;
            rowsCount = newsDataModel.getCount(newsType);
            int count = 30;
            // The integer division happens before 0.5 is added, so the result is always the
            // quotient plus one. For example, 65 rows gives 2.5 rounded to 3, 60 rows also gives
            // 3, and 0 rows gives 1.
            pageCount = (int) Math.round(rowsCount / count + 0.5);

            progress.setVisibility(View.GONE);
            
            if (autostartDetailSectionId != null) {
                ArrayList<DataRow> listData = newsDataModel.getNewsType(newsType);
                int position = newsDataModel.getPosition(autostartDetailSectionId, listData);
                if (position != -1) {
                    newsListAdapter.showPreview(position);
                }
                // Cleared after the first result so later pages do not open the preview again.
                // Position -1 means the section is not among this kind's rows.
                autostartDetailSectionId = null;
            }
            
        }
    };

    public boolean hasCustomBackgroundImage() {
        // isShown is true only while the background and all its ancestors are visible and
        // attached. NewsListAdapter uses it to choose row backgrounds.
        return this.background.isShown();
    }
}
