/*
 * Shows the fan wall comments as a scrolling list. onCreate sets up the list and background and
 * calls getComments, which asks Cache2 for the feed with this activity as the callback. The result
 * comes back through onDataReady or onDataError, which post the commentsReady or error runnable to
 * the handler so the views are only touched on the thread that built the activity. Both runnables
 * hide the progress indicators and call hookCommentListener, which registers this activity with
 * the enclosing FanWall's user action tabs. A successful post then reloads the feed one second
 * later through commentPosted.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;

import java.util.ArrayList;

public class FanWallList extends MoroListActivity implements OnUserActionCommentPost {
	
	public static final String TAG = FanWallList.class.getName();
	public static final int DIALOG_IMAGE_PREVIEW=101;
	/**
	 * Same values as FanWallMaps uses for its sort tabs; onScroll tests currPage against -1, the
	 * location value.
	 */
	public static final int SORTING_BY_DATE=1;
	public static final int SORTING_BY_LOCATION=-1;
	private Handler handler = new Handler();
	private ArrayList<DataRow> comments = new ArrayList<DataRow>();
	private FanWallListAdapter listAdapter;
	private ConfigurationManager confMan;
	private CommentsDataModel dataModel;
	private ProgressBar progress;
	/**
	 * Paging state: rowsCount and pageCount are set in commentsReady from the feed total, and
	 * isFetching is raised by onScroll and lowered when a load arrives.
	 */
	private int rowsCount=0;
	private int pageCount=0;
	private int currPage=1;
	private boolean isFetching=false;
	private ImageView background;
	private String deviceId;
	private String url;
	private LocationHelper locationHelper;
	
	private Runnable commentsReady = new Runnable(){
		public void run() {
			isFetching=false;
			listAdapter.setComments(comments);
			rowsCount=dataModel.getTotal();		//total
			// Integer division happens first, then 0.5 is added and the sum rounded: a total of 65
			// gives 65/30 = 2, then 2.5, which Math.round makes 3; a total of 10 gives 0, then
			// 0.5, which rounds to 1.
			pageCount=(int)Math.round((rowsCount/30) +.5);		//number of pages
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			// Done after every load, including the reload after a post, so this activity stays
			// registered as the comment post listener.
			hookCommentListener();
		}
	};
	private Runnable error = new Runnable(){
		public void run() {	
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			// A failed load still registers the listener, so posting works even when the list
			// could not be filled.
			hookCommentListener();
		}	
	};
	private Runnable commentPosted = new Runnable(){
		public void run() {
			// Refetches the whole wall with the same URL parameters as the first load.
			getComments();
		}	
	};	

	
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView, or Android refuses the window feature request.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
       
        setContentView(R.layout.fanwall_list);
        setProgressBarIndeterminateVisibility(true);
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		//get IMEI
        // The device id is one of the values sent in the feed URL built by getComments.
        deviceId  = tm.getDeviceId();
        
        confMan=ConfigurationManager.getConfig(getApplicationContext());
        locationHelper = new LocationHelper(this);
        
        // currPage starts as the sortingType extra, so this value is what getComments sends as the
        // page argument and what onScroll compares with -1; the launching intent must carry
        // extras, since getExtras() is dereferenced directly.
        currPage=getIntent().getExtras().getInt("com.zalralor.application.sortingType");
        progress = (ProgressBar) findViewById(R.id.progress);
        
        background=(ImageView) findViewById(R.id.background);
        String wallBgUrl=confMan.getWallBackgroundUrl();
        // The background is only made visible when a wall background URL is configured, and that
        // visibility is what hasCustomBackgroundImage reports to the adapter.
        if(! Utils.isEmpty(wallBgUrl)){
        	Bitmap imgBitmap = Cache.getImage(wallBgUrl, getApplicationContext(), false);
        	background.setImageBitmap(imgBitmap);	
        	background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	background.setVisibility(View.VISIBLE);
        }
        
        listAdapter = new FanWallListAdapter(this);
        // The progress bar doubles as the empty view, so it shows until the first rows arrive.
        getListView().setEmptyView(progress);
        getListView().setOnItemClickListener(listAdapter);
        getListView().setOnScrollListener(this);
        setListAdapter(listAdapter);
        getListView().setDivider(ThemeManager.getTransparentDrawable());
        getListView().setDividerHeight(25);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setPadding(25, 0, 25, 0);
        getListView().setHorizontalScrollBarEnabled(false);
        getListView().setVerticalScrollBarEnabled(false);
        
        getComments();
    }
    
    //called by the Adapter, to get background image setting
    public boolean hasCustomBackgroundImage(){
    	// isShown is true only when the view and all its ancestors are visible, which here means a
    	// wall background was set in onCreate.
    	return background.isShown();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the updates of the helper created in onCreate when the activity goes away.
		locationHelper.stopLocationUpdates();
	}
    

	/**
     * Fetches the fan wall comments feed
     */
    private void getComments(){
    	progress.setVisibility(View.VISIBLE);
    	setProgressBarIndeterminateVisibility(true);

		// Every input is read again on each call, so a reload after a post requests the same feed
		// as the first load.
		url=confMan.getCommentsUrl(confMan.getCommentType("fanwall"),
				String.valueOf(confMan.getBandId()),
				"0",	//pullDate
				currPage,
				deviceId);		

        // The feed arrives later through onDataReady or onDataError.
        Cache2.getInstance().getFeed(url, getApplicationContext(), true, "Fan Wall", this);
    }  
    
    /**
     * When scrolling down the list
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// A further page is due when the last visible row reaches the loaded count, more pages
    	// remain, no load is running and currPage is not -1; the only action taken here is to set
    	// isFetching, which commentsReady clears.
    	if((firstVisibleItem+visibleItemCount >= totalItemCount)		&&		//reached the bottom
    	   (totalItemCount <= rowsCount)								&&
    	   (currPage < pageCount)										&&		//currPage not last page 
    	   (! isFetching)													&&		//not in the middle of fetching
    	   (currPage != -1)){											//it is not sorting by location
			isFetching=true;
    	}
    }
	
	@Override
	public void onDataError(Exception ex) {
		// Posted rather than run here, so the view changes in the error runnable happen on the
		// handler's thread.
		handler.post(error);

	}
	
	@Override
	public void onDataReady(Object o) {
		// The feed object must be a CommentsDataModel; the comments field is replaced here and
		// read later by commentsReady.
		dataModel=(CommentsDataModel) o;
		comments = dataModel.getComments();			//grab new rows
		handler.post(commentsReady);
	}


	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		
		// comment posted -> wait 1 second and reload the comments
		handler.postDelayed(commentPosted, 1000);
	}
	
	private void hookCommentListener(){
        // Expects this activity to sit inside a FanWallTabs whose own parent is a FanWall; any
        // other hosting makes a cast or the call fail.
        FanWallTabs fanwalltabs = (FanWallTabs) getParent();
        FanWall fanwall = (FanWall) fanwalltabs.getParent();
        
        fanwall.getUserActionTabs().setCommentPostingListener(this);
	}

}
