package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.EmptyView;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

/**
 * Grid of fan wall photos shown inside a FanWallPhotos tab, which is itself inside FanWall. It
 * loads the fan wall comments feed through Cache2 and reloads it after this activity's comment
 * posting listener is told of a successful post.
 */
public class FanWallPhotoGrid extends MoroActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnUserActionCommentPost {

	public static final String 	TAG = FanWallPhotoGrid.class.getName();

	public static final int 	SORTING_BY_LOCATION = -2;

	public static final int 	SORTING_BY_DATE = -3;

	private TextView			progressTxt; 
	
	private ProgressBar 		progress; 

	private Handler 			handler = new Handler(); 

	private GridView			gridView; 
	
	private ConfigurationManager confMan; 

	private String				url; 
	
	private int					currPage = 1; 

	private ArrayList<DataRow>	photos = new ArrayList<DataRow>(); 
	
	private String				deviceId; 
	
	private EmptyView			emptyView; 
	
	private PhotosGridAdapter 	gridAdapter; 
	
	private MediaPlayerLayout	mediaPlayer;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.photos); 

        confMan = ConfigurationManager.getConfig(getApplicationContext()); 
    	setTitle(Utils.getTitle("PhotosViewController", getApplicationContext()));

    	TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	deviceId = tm.getDeviceId();  
    	
        RelativeLayout content = (RelativeLayout) findViewById(R.id.window_container);
        content.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        // The launching intent must carry this extra. FanWallPhotos sets it to SORTING_BY_DATE
        // (-3) or SORTING_BY_LOCATION (-2). The value goes into the page slot of getCommentsUrl,
        // so the sort mode travels as the page number.
        currPage = getIntent().getExtras().getInt("com.zalralor.application.sortingType"); 

        progress = (ProgressBar) findViewById(R.id.progress); 
        progressTxt = (TextView) findViewById(R.id.progress_text); 
        progressTxt.setTextColor(confMan.getListColorTextInfo());
        
        gridView = (GridView) findViewById(R.id.photos_grid); 
        // The spinner serves as the grid's empty view while loading. The error runnable swaps it
        // for emptyView once a load has failed or returned nothing.
        gridView.setEmptyView(progress);
        
        gridAdapter = new PhotosGridAdapter(this, callback, progress, progressTxt);
        
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setAdapter(gridAdapter);
        
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		// An orientation value of 1 is treated as rotated and gets 5 columns; every other value
		// gets 3.
		if (display.getOrientation() == 1) {
			gridView.setNumColumns(5); 
		} else {
			gridView.setNumColumns(3); 			
		}
		
		emptyView = new EmptyView(getApplicationContext()); 
		emptyView.setTitle(getString(R.string.empty_photos_title)); 
		emptyView.setBody(getString(R.string.empty_photos_body)); 
		emptyView.setIcon(R.drawable.comments); 
		emptyView.init(); 
		// Starts hidden and is added over the content. Only the error path (as the grid's empty
		// view) or callback (when photos is empty) brings it into view.
		emptyView.setVisibility(View.INVISIBLE); 
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
		
        getComments(); 
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if(mediaPlayer != null)
    		mediaPlayer.reattach();
    }

    private void getComments() {
    	progress.setVisibility(View.VISIBLE); 
    	progressTxt.setVisibility(View.VISIBLE); 
    	
    	String id = String.valueOf(confMan.getBandId());
    	String cid = "0";
    	
    	url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), id, cid, currPage, deviceId);

		// Only the status text depends on the disk cache; the fetch below runs either way.
		if(Cache2.isOnDisk(getApplicationContext(), url)) {
			progressTxt.setText(R.string.loading_photos); 				
		} else {
			progressTxt.setText(R.string.downloading_photos);
		}
		
		// The results come back through onDataReady or onDataError. Those methods post to handler,
		// so view changes run on the thread that built this activity.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Fan Wall", this); 
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), ImagePreview.class);
        // The position indexes photos directly. This holds because photosReady hands the same list
        // to the adapter.
        intent.putExtra("com.zalralor.application.thumbnail", photos.get(position).getValue("fullsize")); 
        intent.putExtra("com.zalralor.application.id", photos.get(position).getValue("id")); 
        intent.putExtra("com.zalralor.application.title", photos.get(position).getValue("body"));
        intent.putExtra("com.zalralor.application.type", "Fan Wall"); 
        // The row's fields travel as two parallel lists, keys and values, in matching order.
        ArrayList<String> keys = photos.get(position).getArrayListKeys();
        ArrayList<String> vals = photos.get(position).getArrayListValues();        
        intent.putExtra("com.zalralor.application.keys",  keys); 
        intent.putExtra("com.zalralor.application.vals",  vals); 
        intent.putExtra("com.zalralor.application.postedBy", 
        		photos.get(position).getValue("nickname"));
        startActivity(intent);
    }

	/**
	 * Runs on a failed load and on an empty result. The comment listener is still hooked so
	 * posting works when the wall is empty.
	 */
	private Runnable error = new Runnable() {@Override
		public void run() {
			gridView.setEmptyView(emptyView); 
			progress.setVisibility(View.GONE); 
			progressTxt.setVisibility(View.GONE); 
			hookCommentListener(); 
		}
	};
	
	/**
	 * Handed to the adapter. It reveals emptyView only when no photos have been loaded.
	 */
	private Runnable callback = new Runnable() {@Override
		public void run() {
			if(photos.size() > 0) {
				return; 
			}
			emptyView.setVisibility(View.VISIBLE); 
		}
	};	
	
	private Runnable photosReady = new Runnable() {@Override
		public void run() {
			gridAdapter.setItems(photos);
			hookCommentListener(); 
		}
	};

	/**
	 * The casts require this activity to be hosted as FanWall > FanWallPhotos > this grid. Any
	 * other parent throws ClassCastException.
	 */
	private void hookCommentListener() {
		FanWallPhotos fanwallphotos = (FanWallPhotos) getParent(); 
		FanWall fanwall = (FanWall) fanwallphotos.getParent(); 
		fanwall.getUserActionTabs().setCommentPostingListener(this); 
	}	
	
	private Runnable commentPosted = new Runnable() {@Override
		public void run() {
			getComments(); 
		}
	};
	
	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String postDeviceId, String commentType) {

		// Refetches after 1000 ms rather than at once. The URL is rebuilt with the same currPage,
		// so the same sort mode is reloaded.
		handler.postDelayed(commentPosted, 1000);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error); 
	}

	@Override
	public void onDataReady(Object rows) {
		// Assumes Cache2 delivers a CommentsDataModel for this feed. The photos list is replaced
		// wholesale, not appended to.
		CommentsDataModel model = (CommentsDataModel) rows; 
		photos = model.getComments(); 
        // An empty result takes the same path as an error, showing the empty view.
        if(photos.size() > 0) {
			handler.post(photosReady); 
		} else {
			handler.post(error); 
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

        // Opens the same preview without the type, keys and values extras. Returning true consumes
        // the long press, so onItemClick does not also fire.
        Intent intent = new Intent(getApplicationContext(), ImagePreview.class);
        intent.putExtra("com.zalralor.application.thumbnail", photos.get(position).getValue("fullsize")); 
        intent.putExtra("com.zalralor.application.id", photos.get(position).getValue("id")); 
        intent.putExtra("com.zalralor.application.title", photos.get(position).getValue("body"));
        intent.putExtra("com.zalralor.application.postedBy", photos.get(position).getValue("nickname"));
        startActivity(intent);
        
        return true;
	}
}
