/*
 * Lists tweets of one news type, optionally narrowed to a subtype, and pages in more as the user
 * scrolls. Page 1 is taken from the model the parent Twitter tab activity already loaded. onScroll
 * raises currPage once the last row is visible and more rows exist, and getNews then requests that
 * page from Cache2. Both paths end in onDataReady, which picks the rows and posts newsReady to
 * refresh the adapter and recompute the page totals; isFetching blocks a second request while one
 * is outstanding.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;

import java.util.ArrayList;

public class TwitterList extends MoroListActivity {
	public static final String TAG = TwitterList.class.getName();
    private String url; 
    private ConfigurationManager confMan;
    private String deviceId;
    private Handler handler = new Handler();
    private TwitterListAdapter twitterListAdapter;
    /**
     * Replaced, not appended to, by each onDataReady; the adapter receives whatever list the
     * latest page produced.
     */
    private ArrayList <DataRow>  news = new ArrayList<DataRow>();
    private NewsDataModel newsDataModel;
  	/**
  	 * Totals from the latest model, used by onScroll to decide whether another page exists; both
  	 * stay 0 until the first data arrives.
  	 */
  	private int rowsCount = 0;
  	private int pageCount = 0;
  	private int currPage = 1;
  	private ProgressBar progress;
  	private String newsType, newsSubType;   	
    private ImageView background;  
    /**
     * Set before each request and cleared in newsReady or error, so fast scrolling starts at most
     * one fetch at a time.
     */
    private boolean isFetching = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        
        confMan = ConfigurationManager.getConfig(this.getApplicationContext());
	  	
	  	// Set the device ID
	  	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	  	deviceId = tm.getDeviceId(); 
	  	
	  	Bundle extras = getIntent().getExtras();
	  	newsType = extras.getString("com.zalralor.application.newsType");
	  	newsSubType = extras.getString("com.zalralor.application.newsSubType");

	  	background = (ImageView) findViewById(R.id.background_image);
	    	        
        String newsBgUrl = confMan.getNewsBackgroundUrl();
		if (!Utils.isEmpty(newsBgUrl)) {	            
  	        // The background image is shown only when a URL is configured;
  	        // hasCustomBackgroundImage reports whether it ended up visible.
  	        background.setImageBitmap(Cache.getImage(newsBgUrl, this.getApplicationContext(), false)); 	        
  	        background.setScaleType(ScaleType.CENTER_CROP);  
  	        background.setVisibility(View.VISIBLE);
  		} 
		
		twitterListAdapter = new TwitterListAdapter(this);
        setListAdapter(twitterListAdapter);
        getListView().setOnItemClickListener(twitterListAdapter);
       	// The progress view doubles as the empty view while the list has no rows.
       	getListView().setEmptyView(findViewById(R.id.progress));

       	getListView().setOnScrollListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
	  	
		progress =  (ProgressBar) findViewById(R.id.progress);    	
        getNews();
    }
    
    public boolean hasCustomBackgroundImage() {
    	return background.isShown();
    }     
    
    private void getNews() {   
    	isFetching = true;
    	progress.setVisibility(View.VISIBLE);
    	
    	// The parent must be a Twitter activity, or this cast fails.
    	Twitter parent = (Twitter) getParent();
    	if (currPage > 1) {
			url = confMan.getNewsUrl(deviceId, currPage, categoryId);
    		Cache2.getInstance().getFeed(url, this.getApplicationContext(), false, "News", this);
    	}
    	else if (currPage == 1) {
    		// First page is already loaded by the parent tab activity
    		newsDataModel = parent.getNewsDataModel();
    		// Called directly on the current thread, so page 1 follows the same path as fetched
    		// pages.
    		onDataReady(newsDataModel);
    	}	    	
    } 
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
    	// For example, with 30 rows loaded and visible to the end, rowsCount 75 and pageCount 3 at
    	// currPage 1, page 2 is requested; a pending fetch or currPage reaching pageCount stops
    	// it.
    	if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (totalItemCount < rowsCount) && (currPage < pageCount) && !isFetching) {
    		isFetching = true;
        	currPage++;
        	getNews();
        }
    } 
    
    @Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }    
    
    @Override
    public void onDataReady(Object data) {
    	newsDataModel = (NewsDataModel) data;    
    	news = newsDataModel.getNewsTypeFromData(newsType, newsDataModel.getNewsType("twitter"));
    	
    	// A non-empty subtype, such as "official" or "reply", replaces the type-filtered list with
    	// that subtype's rows.
    	if (!Utils.isEmpty(newsSubType))
    		news = newsDataModel.getTwitterNewsSubtype(newsSubType);
    	
    	handler.post(newsReady);  
    }    
    
    private Runnable newsReady = new Runnable() {
        public void run() {        	
        	twitterListAdapter.setItems(news);        	
        	isFetching = false;  
        	rowsCount = newsDataModel.getCount(newsType);
        	// Integer division comes first: rowsCount 75 gives 2, plus 0.5 is 2.5, which
        	// Math.round turns into 3; rowsCount 0 gives 1.
        	pageCount = (int) Math.round(rowsCount / 30 + 0.5);
        	progress.setVisibility(View.GONE);
        }
    };      
    
    private Runnable error = new Runnable() {
        public void run() {
        	progress.setVisibility(View.GONE);
        	// Steps currPage back so the failed page is requested again on the next qualifying
        	// scroll.
        	currPage--;
        	isFetching = false;
        }
    };  
}
