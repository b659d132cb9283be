/*
 * Shows the band's music list with an optional album gallery, header image and background image.
 * Loading is chained: onCreate requests the band feed, the band result schedules headerReady on
 * the main-thread handler, and headerReady shows the header and then requests the track feed; the
 * track result schedules itemsReady to fill the list and the gallery. Tapping a track either
 * starts the unlock screen for a locked track or opens the preview screen, and tapping an album
 * filters the list to that album. On pause, the adapter's lock state is written to a per-band file
 * or that file is removed.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.cache.FileSystemAccessor;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

/**
* The music page listing tracks, with an album gallery
*/
public class Music extends MoroListActivity {
	public static final String TAG = Music.class.getName();
	
	public static final int REQUEST_UNLOCK = 0; //launch request code
	public static final int DIALOG_PROMPT_AMAZON_INSTALL = 0;
	
	private ConfigurationManager confMan;
	private ArrayList<DataRow> musicItems;
	private MusicDataModel musicDataModel;
	private ArrayList<String> albums;
	private String musicDatasource;
	private String bandDataSource;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the feed callbacks
	 * touch views on that thread.
	 */
	private Handler handler = new Handler();
	private String deviceId;
	private MusicListAdapter musicListAdapter;
	private MusicAlbumsGalleryAdapter galleryAdapter;
	private Gallery gallery;
	private LinearLayout galleryWrapper;
	private ThreadedImageView2 headerImageView;
	private String headerImageUrl;
	private ProgressBar progress;
	private MediaPlayerLayout mediaPlayer;
	private ImageView background;
	
	public Music(){
		super();
		// Starts as an empty list so it is non-null before any feed arrives.
		albums = new ArrayList<String>();
	}
	
	public void onCreate(Bundle savedInstanceState) {
        // The base onCreate applies the tier display settings and reads categoryId, which
        // getMusicList uses later.
        super.onCreate(savedInstanceState);	
        
        // Window features have to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	setProgressBarIndeterminateVisibility(true);
    	
        setContentView(R.layout.music);

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
        deviceId = tm.getDeviceId(); 
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        Bundle extras = getIntent().getExtras();
		 // A missing bundle or key leaves autostartDetailSectionId null; when it is set,
		 // itemsReady opens that section once the tracks load.
		 try{
			 autostartDetailSectionId = extras.getString("com.zalralor.autostartDetailSectionId");
		 }
		 catch(Exception e){
			 autostartDetailSectionId = null;
		 }
        
        setTitle(Utils.getTitle("MusicViewController", getApplicationContext()));
      
        RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
    	
        progress = (ProgressBar) findViewById(R.id.progress);
        galleryWrapper = (LinearLayout) findViewById(R.id.gallery_wrapper);
        
        headerImageView = (ThreadedImageView2) findViewById(R.id.header);
        headerImageView.init(null, null, null, 150);
        WindowManager mWinMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display displayWidth = mWinMgr.getDefaultDisplay();
        int orientation = displayWidth.getOrientation();
        // Only ROTATION_90 hides the header; a display rotated by 270 degrees keeps it.
        if(orientation == Surface.ROTATION_90)
    	  headerImageView.setVisibility(View.GONE);
        
        new NavigationBar(this, "Music", (LinearLayout)findViewById(R.id.navigation_container));
        
        background = (ImageView)findViewById(R.id.background_image);
		
		String musicBgUrl = confMan.getMusicBackgroundUrl();
		// The custom background is made visible only when a URL is configured;
		// hasCustomBackgroundImage reports this visibility.
		if( !Utils.isEmpty(musicBgUrl) ){
			background.setImageDrawable( new BitmapDrawable( Cache.getImage(musicBgUrl, getApplicationContext(), false)));
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}
		
	    mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);		
        musicListAdapter = new MusicListAdapter(this, mediaPlayer);
        setListAdapter(musicListAdapter);
        
        getListView().setEmptyView(findViewById(R.id.empty));
        getListView().setOnItemClickListener(new OnMusicListItemClick());
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        
        gallery = (Gallery)findViewById(R.id.gallery);
        gallery.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        galleryAdapter = new MusicAlbumsGalleryAdapter(this);
        gallery.setAdapter(galleryAdapter);
        gallery.setCallbackDuringFling(false);
        gallery.setOnItemClickListener(new OnGalleryItemClick());
        
        // Starts the loading chain; the track feed is requested only after the band feed answers.
        getBandData();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_PROMPT_AMAZON_INSTALL:
			dialog = new AlertDialog.Builder(Music.this)
				.setIcon(R.drawable.amzon_mp3)
				.setTitle(R.string.amazon_mp3_title)
				.setMessage(getString(R.string.amazon_mp3_download_msg))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the store details page for a fixed package name through a market
						// URI.
						Intent intent = new Intent(Intent.ACTION_VIEW); 
						final String appName = "com.amazon.mp3";
						StringBuffer marketUri = new StringBuffer("market://details?id=").append(appName);
						Uri marketNav = Uri.parse(marketUri.toString());
						intent.setData(marketNav);
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissDialog(DIALOG_PROMPT_AMAZON_INSTALL);
					}
				})
				.create();
			break;
		// Any id other than the prompt gets null, which tells the framework that no dialog exists
		// for it.
		default:
			dialog = null;
		}
		return dialog;
	}
	
	public boolean hasCustomBackgroundImage(){
		// isShown is true only if this view and all its ancestors are visible and the view is
		// attached to a window.
		return background.isShown();
	}
	
	@Override
	protected void onActivityResult(int req, int rslt, Intent data) {
	    super.onActivityResult(req, rslt, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null only if the layout has no media_player view.
		if(mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MusicListAdapter.MusicLockModel model = musicListAdapter.getLockModel();
		// The file name is the band id followed by a fixed suffix; for example, band id 42 gives
		// "42" followed by that suffix.
		StringBuffer fileName = new StringBuffer(confMan.getBandId());
		fileName.append("mlf237459283");
		Context ctx = getApplicationContext();
		// With at least one entry, the whole lock model is written to that file; with none, the
		// file is deleted only if the adapter reported that one existed when it started.
		if(model.trackMap.size() > 0){
			FileSystemAccessor.getInstance().putObjectToFile(ctx, fileName.toString(), musicListAdapter.getLockModel());
		}
		else if(musicListAdapter.lockFileExistsOnStart()){
			ctx.deleteFile(fileName.toString());
		}
	}
	
	private void getBandData() {
		setProgressBarIndeterminateVisibility(true);
    	progress.setVisibility(View.VISIBLE);
		// The device id is part of the request URL built by the configuration.
		bandDataSource = confMan.getBandUrl(deviceId);
		// The last argument registers this activity as the listener, so the result arrives in
		// onDataReady or onDataError.
		Cache2.getInstance().getFeed(bandDataSource, getApplicationContext(), false, "Band", this);
	}
	
	private void getMusicList() {
		setProgressBarIndeterminateVisibility(true);
    	progress.setVisibility(View.VISIBLE);
    	
    	// categoryId comes from the base class; it is "0" when the intent carried none.
    	musicDatasource = confMan.getMusicUrl(deviceId, categoryId);
		Cache2.getInstance().getFeed(musicDatasource, getApplicationContext(), false, "Play List", this);
	}
	
	/**
	 * Only the progress indicators are cleared, so after a band feed failure the track feed is
	 * never requested.
	 */
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	/**
	 * Each branch only stores fields and posts a runnable, so all view changes happen on the
	 * handler's thread; results of any other type are ignored.
	 */
	public void onDataReady(Object data){
		if(data instanceof BandDataModel){
			BandDataModel dataModel = (BandDataModel)data;
			headerImageUrl = dataModel.getBandInfo().getValue("musicheader_img");
			handler.post(headerReady);
		}else if(data instanceof MusicDataModel){
			musicDataModel = (MusicDataModel)data;
			musicItems = musicDataModel.getData();
			albums = musicDataModel.getAlbums();
			handler.post(itemsReady);
		}
	}
	
	private Runnable itemsReady = new Runnable() {

		public void run() {
			musicListAdapter.setItems(musicItems);

			// A single album gives nothing to choose from, so the gallery is hidden for zero or
			// one album; otherwise it is shown with the first album highlighted.
			if(albums != null && albums.size() > 1){
				galleryAdapter.setItems(albums, 0);
			}else{
				galleryWrapper.setVisibility(View.GONE);
			}
			
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			if(autostartDetailSectionId != null){
				// getPosition gives -1 when the section is not in the list; the id is cleared
				// either way, so each id read from an intent is auto-opened at most once.
				int autostartIndex = musicDataModel.getPosition(autostartDetailSectionId);
				if(autostartIndex != -1){
					openMusicPreview(autostartIndex);
				}
				autostartDetailSectionId = null;
			}
		}
	};
	
	private Runnable headerReady = new Runnable() {

		public void run() {
			// The header stays hidden if no URL was given or if onCreate already hid it for
			// rotation.
			if(Utils.isEmpty(headerImageUrl) || !headerImageView.isShown()){
				headerImageView.setVisibility(View.GONE);
			}else{
				headerImageView.setImageUrl(headerImageUrl);
			}
			
			// Requesting the track list from here keeps the order: band feed first, then track
			// feed.
			getMusicList();
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	private void openMusicPreview(int position){
		Intent musicPreview = new Intent(getApplicationContext(), MusicPreview.class);
		// position must index musicItems, which after an album tap holds only that album's tracks,
		// matching what the list shows.
		DataRow currItem = musicItems.get(position);
		
		//extras
		musicPreview.putExtra("com.zalralor.application.guid", currItem.getValue("guid"));
		// Keys and values go in as two parallel lists, so the receiver pairs them by index.
		musicPreview.putStringArrayListExtra("com.zalralor.application.itemValues", currItem.getArrayListValues()); //item data model values
		musicPreview.putStringArrayListExtra("com.zalralor.application.itemKeys", currItem.getArrayListKeys()); //item data model keys
		musicPreview.putExtra("com.zalralor.application.commentType", "Music");
		musicPreview.putExtra("com.zalralor.application.title", currItem.getValue("title"));
		musicPreview.putExtra("com.zalralor.application.album", currItem.getValue("album"));
		musicPreview.putExtra("com.zalralor.application.thumbnail", currItem.getValue("thumbnail"));
		musicPreview.putExtra("com.zalralor.application.fullsize", currItem.getValue("fullsize"));
		musicPreview.putExtra("com.zalralor.application.notes", currItem.getValue("description")); 
		musicPreview.putExtra("com.zalralor.application.lyrics", currItem.getValue("lyrics")); 
		musicPreview.putExtra("com.zalralor.application.artist", currItem.getValue("artist"));
		musicPreview.putExtra("com.zalralor.application.likes", currItem.getValue("likes"));
		musicPreview.putExtra("com.zalralor.application.count", currItem.getValue("plays"));
		musicPreview.putExtra("com.zalralor.appplication.amazonUrl", currItem.getValue("amazon_url"));
		musicPreview.putExtra("com.zalralor.application.sevenDigitalUrl", currItem.getValue("7digital_url"));
		
		startActivity(musicPreview);
	}

	private class OnMusicListItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			DataRow selectedRow = (DataRow)musicListAdapter.getItem((int)arg2);
			int state = musicListAdapter.getTrackState(selectedRow, arg2);
			switch(state){
			case 1: //locked track
				Intent unlock = new Intent(getApplicationContext(), QRLaunch.class);
				startActivityForResult(unlock, REQUEST_UNLOCK);
				break;
			default:
				openMusicPreview(arg2);	
			}
		}
	}
	
	private class OnGalleryItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Replaces the list with the tapped album's tracks and moves the gallery highlight to
			// it; the full track list returns only when itemsReady runs again after a feed load.
			musicItems = musicDataModel.getItemsByAlbum(albums.get(arg2));
			musicListAdapter.setItems(musicItems);
			galleryAdapter.setItems(albums, arg2);
		}
	}
}
