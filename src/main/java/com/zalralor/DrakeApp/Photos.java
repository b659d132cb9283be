/*
 * Shows a grid of photo thumbnails for either a show's photos or the general photo feed, and opens
 * PhotosGallery when a cell is tapped. onCreate reads the optional initiator and showId extras,
 * wires up the views and calls getPhotos, which picks a feed URL and asks Cache2 for it. The
 * result comes back through onDataReady or onDataError, and both post a runnable to the handler so
 * view changes run on the thread that created the activity. photosReady builds a
 * PhotosGridAdapter, sets the column count from the orientation and hands over the rows, and
 * showPreview passes guid, initiator, showId and categoryId on to the gallery.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Photos extends MoroActivity implements AdapterView.OnItemClickListener{
  public static final String TAG = Photos.class.getName();
  
  private ConfigurationManager confMan;
  
  private TextView progressTxt;
  private ProgressBar progress;
  
  private String url;
  private String initiator;
  private String showId;
  private String deviceId;
  
  private MediaPlayerLayout mediaPlayer;
  
  private Handler handler = new Handler();
  private ArrayList<DataRow> photos = new ArrayList<DataRow>();
  
  /**
   * Runs on the handler after a failed load: it stops the title-bar spinner and hides the progress
   * bar, while progressTxt keeps its last text.
   */
  private Runnable error = new Runnable() {
    @Override
    public void run() {
      setProgressBarIndeterminateVisibility(false);
      progress.setVisibility(View.GONE);
    }};
  
    
  
//================ GENERIC METHODS ================   
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Android requires window features to be requested before setContentView, so this call has to
    // stay first.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    setContentView(R.layout.photos);
    setProgressBarIndeterminateVisibility(true);
    
    confMan = ConfigurationManager.getConfig(getApplicationContext());
    this.setTitle(Utils.getTitle("PhotosViewController", getApplicationContext()));
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // deviceId is passed into each feed URL that getPhotos builds.
    deviceId = tm.getDeviceId();
    
    RelativeLayout content = (RelativeLayout) findViewById(R.id.window_container);
    content.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
    
    //Was activity called via intent?
    Bundle extras = getIntent().getExtras();
    
    // getExtras returns null when the intent has no extras; the exception is swallowed, so
    // initiator and showId stay null, which selects the plain photos feed and shows the navigation
    // bar below.
    try{
      initiator = extras.getString("com.zalralor.application.initiator");
      showId = extras.getString("com.zalralor.application.showId");
    }catch(NullPointerException npe) {}
    
    GridView gridView = (GridView) findViewById(R.id.photos_grid);
    gridView.setEmptyView(progress);
    
    mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    
    progress = (ProgressBar) findViewById(R.id.progress);
    progressTxt = (TextView) findViewById(R.id.progress_text);
    progressTxt.setTextColor(confMan.getListColorTextInfo());
    
    if(confMan.isMusicAtStartUp()) {
      mediaPlayer.reattach();
    }
    
    // The navigation bar appears only when the screen is opened without an initiator, that is, as
    // a top-level section.
    if(initiator == null)
      new NavigationBar(this, "Photos", (LinearLayout) findViewById(R.id.navigation_container));
    
    getPhotos();
  }
  
  
  @Override
  protected void onResume() {
    super.onResume();
    if(mediaPlayer != null)
      mediaPlayer.reattach();
  }
  
//================ PRIVATE METHODS ================
  private void getPhotos(){
    // Progress views are shown first; PhotosGridAdapter hides them about a second after the
    // thumbnails are resolved.
    progress.setVisibility(View.VISIBLE);
    progressTxt.setVisibility(View.VISIBLE);
    setProgressBarIndeterminateVisibility(true);
    String type = "";
    
    if(initiator != null) {
      if(initiator.equals("Show Photos")) {
        url = confMan.getShowPhotosUrl(showId, deviceId);
        type = "Show Photos";
      }
    } else {
      url = confMan.getPhotosUrl(deviceId, categoryId);
      type = "Photos";
    }
    
    // The message depends on whether Cache2 already has this URL on disk, e.g. "loading" for a
    // cached feed and "downloading" otherwise.
    if(Cache2.isOnDisk(getApplicationContext(), url))
      progressTxt.setText(R.string.loading_photos);
    else  
      progressTxt.setText(R.string.downloading_photos);
    // The type string tells Cache2 which feed model to produce; this activity receives the result
    // in onDataReady or onDataError.
    Cache2.getInstance().getFeed(url, getApplicationContext(), false, type, this);
  }
  
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Both branches take the "guid" of the row at the tapped position and open the gallery on it.
    if(!Utils.isEmpty(initiator) && initiator.equals("Show Photos"))
      showPreview(photos.get(position).getValue("guid"));
    else
      showPreview(photos.get(position).getValue("guid"));
  }  

//================ INTERFACE METHODS ================
  @Override
  public void onDataError(Exception e) {
    // Posted rather than run directly, so the view changes happen on the handler's thread.
    handler.post(error);
  }

  
  @Override
  public void onDataReady(Object data) {
    // Only the two photo models replace photos; any other type leaves the previous list but still
    // posts photosReady.
    if(data instanceof TourPhotosDataModel) {
      TourPhotosDataModel dataModel = (TourPhotosDataModel) data;
      photos = dataModel.getData();
    } else if (data instanceof PhotosDataModel) {
      PhotosDataModel dataModel = (PhotosDataModel) data;
      photos = dataModel.getData();
    }
    
    handler.post(photosReady);
  }
  
  /**
   * Given to PhotosGridAdapter, which posts it after resolving thumbnail paths; it turns off the
   * title-bar spinner.
   */
  private Runnable callback = new Runnable() {
    @Override
    public void run() {
      setProgressBarIndeterminateVisibility(false);
    }};
      
  private Runnable photosReady = new Runnable() {
    @Override
    public void run() {
      GridView gridView = (GridView) findViewById(R.id.photos_grid);
      // A new adapter is built on each delivery, so thumbnail paths are always resolved again from
      // the fresh rows.
      PhotosGridAdapter gridAdapter = new PhotosGridAdapter(Photos.this, callback, progress, progressTxt);
      gridView.setAdapter(gridAdapter);
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // The value is 5 columns when it equals ORIENTATION_PORTRAIT and 3 otherwise;
      // PhotosGridAdapter.getView applies the same test so that cell width matches the column
      // count.
      if(display.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
        gridView.setNumColumns(5);
      else
        gridView.setNumColumns(3);
      // setItems starts a background thread, so the grid stays empty until the paths are posted
      // back.
      gridAdapter.setItems(photos);
      gridView.setOnItemClickListener(Photos.this);
      
      for(DataRow dr : photos) {
        Logger.logd(TAG, dr.getValue("guid"));
      }
      
      // When a detail id was supplied, the gallery opens on it at once; clearing it afterwards
      // makes this happen only once even if data is delivered again.
      if(autostartDetailSectionId != null) {
        showPreview(autostartDetailSectionId);
        
        autostartDetailSectionId = null;
      }
  
      setProgressBarIndeterminateVisibility(false);
    }
  };
  
  /**
   * The gallery receives no selectedIndex extra, so it starts from index 0 and then finds the
   * photo by this guid once its own feed loads.
   */
  public void showPreview(String guid) {
    Intent i = new Intent(getApplicationContext(), PhotosGallery.class);
    i.putExtra("com.zalralor.application.guid", guid);
    i.putExtra("com.zalralor.application.initiator", initiator);
    i.putExtra("com.zalralor.application.showId", showId);
    i.putExtra("com.zalralor.application.categoryId", categoryId);
    startActivity(i);
  }
 
}
