/*
 * Shows full-size photos in a swipeable gallery, with a bar of share, comment, save and favorite
 * actions for the current photo. onCreate reads the extras, attaches a PhotosGalleryAdapter to the
 * gallery, and getPhotos requests one of three feeds from Cache2 depending on initiator.
 * onDataReady turns the result into rows plus parallel full-size and thumbnail link lists and
 * finds the starting index from guid; photosReady, posted to the handler, fills the adapter, jumps
 * to that index and builds the tab bar. Each later selection goes through onItemSelected, which
 * retitles the screen and rebuilds the tabs, and the guid field is shared by that path,
 * configureBottomTabs and CommentListener.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

public class PhotosGallery extends MoroActivity implements AdapterView.OnItemSelectedListener{
  public static final String TAG = PhotosGallery.class.getName();
 
  private ConfigurationManager confMan;
  private Gallery gallery;
  
  private LinearLayout commentsBottomTabsContainer;
  private UserActionsTabs bottomTabs;
  
  /**
   * Starts as the selectedIndex extra (0 when absent, as getInt defaults to 0) and is replaced by
   * the index found for guid when the feed provides one.
   */
  private Integer selectedIndex;
  private String guid;
  private String initiator;
  private String showId;
  private String deviceId;
  /**
   * Only used to build the Fan Wall comments URL.
   */
  private int sortType;

  private MediaPlayerLayout mediaPlayer;
  
  private Handler handler = new Handler();
  
  private PhotosGalleryAdapter galleryAdapter;
  private ArrayList<DataRow> photos = new ArrayList<DataRow>();
  
  private List<String> fullsizeLinks = new ArrayList<String>();
  private List<String> thumbnailLinks = new ArrayList<String>();
  
  private Runnable error = new Runnable() {
    @Override
    public void run() {
    }};
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.photos_gallery);
    confMan = ConfigurationManager.getConfig(getApplicationContext());
    this.setTitle(Utils.getTitle("PhotosViewController", getApplicationContext()));
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    
    deviceId = tm.getDeviceId();
    Bundle extras = getIntent().getExtras();
    
    // The activity needs extras to start; Photos.showPreview always supplies guid, initiator and
    // showId.
    selectedIndex = extras.getInt("com.zalralor.application.selectedIndex");
    guid = extras.getString("com.zalralor.application.guid");
    initiator = extras.getString("com.zalralor.application.initiator");
    showId = extras.getString("com.zalralor.application.showId");
    sortType = extras.getInt("com.zalralor.application.sortType");
    
    gallery = (MoroGallery) findViewById(R.id.gallery);
    gallery.setOnItemSelectedListener(this);
    
    galleryAdapter = new PhotosGalleryAdapter(this);
    gallery.setAdapter(galleryAdapter);
    // With fling callbacks off, onItemSelected fires only once a fling settles, so the tab bar is
    // not rebuilt for every photo passed over.
    gallery.setCallbackDuringFling(false);
    
    commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
    getPhotos();
    
    mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
  }
  
  /**
   * guid is reset from the row's "guid" value here, so for Show Photos this replaces the "id"
   * value that onItemSelected set before the tabs and CommentListener read it.
   */
  public void configureBottomTabs(DataRow photo) {
    guid = photo.getValue("guid");
    // Clearing the container keeps only one tab bar on screen when the selection changes.
    commentsBottomTabsContainer.removeAllViews();
    bottomTabs = null;
    bottomTabs = new UserActionsTabs(this);
    bottomTabs.setSharingButton(true);
    bottomTabs.setCommentButton(true);
    
    bottomTabs.setSaveOption(true);
    bottomTabs.setFavoriteButton(true);
    
    bottomTabs.setController("PhotoViewController");
    bottomTabs.configure("Photos", guid, "0");
    
    String commentTitle;
    String caption = getString(R.string.photo);
    String photoCaption = photo.getValue("caption");
    // Worked case: an empty caption leaves the generic "photo" string as the share title, while
    // "Stage left" would be used as it is.
    if(!Utils.isEmpty(photoCaption))
      caption = photoCaption;
    commentTitle = caption;
    
    bottomTabs.setSharingParams("", commentTitle, "image/png", "Photos");
    // The attachment uses the locally cached file path, whereas saving is given the remote
    // full-size URL.
    bottomTabs.setImageToAttach(Cache.getImagePath(photo.getValue("fullsize"), this.getApplicationContext()));
    bottomTabs.setImageToSave(photo.getValue("fullsize"));
    bottomTabs.getPostCommentButton().setOnTouchListener(new CommentListener());
    commentsBottomTabsContainer.addView(bottomTabs);
  }
  
  private class CommentListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      Intent i = new Intent(PhotosGallery.this, Comments.class);
      i.putExtra("com.zalralor.application.commentType", confMan.getCommentType("photos"));
      i.putExtra("com.zalralor.application.displayBottomTabs", true);
      i.putExtra("com.zalralor.application.guid", guid);
      startActivity(i);
      // Returning false leaves the touch unconsumed, so the button still handles it itself.
      return false;
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog ids come from the tab bar, so bottomTabs must exist, which it does once
    // configureBottomTabs has run after data arrives.
    return bottomTabs.createDialog(id);
  }
  
  
  @Override
  protected void onResume() {
    super.onResume();
    if(mediaPlayer != null)
      mediaPlayer.reattach();
  }
//======================== PRIVATE METHODS ========================
  private void getPhotos(){
    String url;
    
    // Show Photos, Fan Wall and any other initiator each choose a feed; no initiator falls back to
    // the plain photos feed as well.
    if(initiator != null) {
      if(initiator.equals("Show Photos")) {
        url = confMan.getShowPhotosUrl(showId, deviceId);
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Show Photos", this);
      } else if(initiator.equals("Fan Wall")) {
        // Fan Wall photos come from the fan wall comments feed for the band, with "0" and sortType
        // passed through; Cache2 returns them as a CommentsDataModel.
        url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), String.valueOf(confMan.getBandId())
              ,"0", sortType, deviceId);

        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Fan Wall", this);
      } else {
        url = confMan.getPhotosUrl(deviceId, categoryId);
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Photos", this);
      }
    } else { 
      url = confMan.getPhotosUrl(deviceId, categoryId);
      Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Photos", this);
    }
  }
  
  
  
//======================== INTERFACE METHODS ========================
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The title follows the selection only for Show Photos (caption) and Fan Wall (poster
    // nickname); other initiators keep the title set in onCreate.
    if(initiator != null) {
      String caption = null;

      if(initiator.equals("Show Photos"))
        caption = photos.get(position).getValue("caption");
      else if(initiator.equals("Fan Wall"))
        caption = "Photo by " +photos.get(position).getValue("nickname");
      
      if(caption != null)
        this.setTitle(caption);
    }
    
    // Any failure, such as a position outside photos, is swallowed and leaves the current tab bar
    // in place.
    try{
      if(!Utils.isEmpty(initiator) && initiator.equals("Show Photos"))
        guid = photos.get(position).getValue("id");
      else
        guid = photos.get(position).getValue("guid");
      DataRow photo = photos.get(position);
      configureBottomTabs(photo);
    } catch(Exception e) {}
  }


  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void onDataError(Exception e) {
    handler.post(error);
  }

  @Override
  public void onDataReady(Object data) {
    if(data instanceof TourPhotosDataModel) {
      TourPhotosDataModel dataModel = (TourPhotosDataModel) data;
      photos = dataModel.getData();
      // Without a guid, selectedIndex keeps the value from the extras.
      if(!Utils.isEmpty(guid))
        selectedIndex = dataModel.getItemIndex(guid);
    } else if (data instanceof PhotosDataModel) {
      PhotosDataModel photosDataModel = (PhotosDataModel) data;
      photos = photosDataModel.getData();
      if(!Utils.isEmpty(guid))
        selectedIndex = photosDataModel.getItemIndex(guid);
    } else if(data instanceof CommentsDataModel) {
      CommentsDataModel commentsDataModel = (CommentsDataModel) data;
      // Fan Wall rows come from comments and are never matched by guid, so the start index is the
      // one from the extras.
      photos = commentsDataModel.getComments();
    }
    // The link lists are appended index by index with photos, so adapter position i, the links at
    // i and row i all refer to the same photo.
    for(DataRow item : photos) {
      fullsizeLinks.add(item.getValue("fullsize"));
      thumbnailLinks.add(item.getValue("thumbnail"));
    }
    
    handler.post(photosReady);
    
  }
  
  private Runnable photosReady = new Runnable() {
    @Override
    public void run() {
      galleryAdapter.setItems(fullsizeLinks, thumbnailLinks, photos);
      gallery.setSelection(selectedIndex, false);
      
      // selectedIndex must lie within photos here, or get throws on the handler thread.
      DataRow photo = photos.get(selectedIndex);
      configureBottomTabs(photo);
    }
  };

}
