/*
 * Runs the app's home screen. onCreate builds the themed layout, photo gallery, search button,
 * navigation bar and a call-state listener, then asks Cache2 for the home photo feed with this
 * activity as the callback. onDataReady and onDataError post Runnables to the handler, so the UI
 * work runs on the thread that built the activity. Both paths end in checkUpdates, whose worker
 * thread posts updatesReady to show the update badge and re-enable Cache2 monitoring. Gallery taps
 * are routed by each photo row's url, and onDestroy undoes the listener, streaming, notifications
 * and cached state.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.models.UpdatesDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.RecentActivityIcon;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class Home extends MoroActivity implements android.widget.AdapterView.OnItemClickListener {
	public static final String TAG = Home.class.getName();
	/**
	 * Filled by onDataReady; onItemClick indexes it by gallery position, so its order must match
	 * thumbLinks. It is null until the feed arrives.
	 */
	private ArrayList<DataRow> items;
	/**
	 * Written on the checkUpdates worker thread and read in updatesReady. It stays 0 when the tier
	 * is 2 or more or the fetch fails, which leaves the badge hidden.
	 */
	private int updateCount;
	private Gallery gallery;
	private ImageView searchButton;
	private PhotosGalleryAdapter galleryAdapter;
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	private String deviceId;
	private NotificationManager noteMan;
	private Handler handler = new Handler();
	private RecentActivityIcon updatesIcon;
	private String url;
	private ImageView background;
	private MediaPlayerLayout mediaPlayer;
	private MyPhoneStateListener phoneListener;
	/**
	 * One "img" value per feed row, in row order, so adapter position n matches items index n.
	 * onDataReady only appends to this list.
	 */
	private List<String> thumbLinks = new ArrayList<String>();
	private Runnable imagesReady = new Runnable() {
		@Override
		public void run() {
			galleryAdapter.setItems(thumbLinks, null);
			setProgressBarIndeterminateVisibility(false);
			// The flag is set inside onCreateDialog, so the mailing-list prompt appears on the
			// first successful load only, whichever button is pressed.
			if (!prefMan.getBooleanPreference("is_already_run"))
				showDialog(0);
			checkUpdates();
		}
	};

	/**
	 * A failed feed skips the gallery fill and the first-run dialog but still moves on to the
	 * update check.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			checkUpdates();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The same id is put into both the home pictures URL and the updates URL.
		deviceId = tm.getDeviceId();
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		prefMan = new PreferenceManager(this);
		noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Indeterminate progress indicator in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// We want to see custom title for home screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window features requested just above must come before setContentView; Android
		// rejects them once content is set.
		setContentView(R.layout.home);
		
		// Get the whole window container and apply custom background image
		RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		// Set custom image for launcher and scale it
		background = (ImageView)findViewById(R.id.background_image);
		String homeBgUrl = confMan.getLauncherBackgroundUrl();
		// With no configured URL the background ImageView keeps its layout defaults.
		if (!Utils.isEmpty(homeBgUrl)){
			background.setImageBitmap(
					Cache.getImage(homeBgUrl, getApplicationContext(), false));
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}
		
		updatesIcon = (RecentActivityIcon) findViewById(R.id.updates_icon);
		// It stays spinning until imagesReady turns it off.
		setProgressBarIndeterminateVisibility(true);
		setTitle(Utils.getTitle("BandViewController", getApplicationContext()));
		
		gallery = (MoroGallery) findViewById(R.id.gallery);
		galleryAdapter = new PhotosGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(this);
		
		searchButton = (ImageView) findViewById(R.id.search);
		// Tier 0 hides search entirely. The tier is checked again in checkUpdates, where only
		// tiers 0 and 1 fetch updates.
		if (confMan.getTier() > 0) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearchRequested();
				}	
			});
		} else {
			searchButton.setVisibility(View.GONE);
		}
		
		new NavigationBar(this, "Home", (LinearLayout)findViewById(R.id.navigation_container));
		
		// Listen to incoming calls and stop playback, if being
		phoneListener = new MyPhoneStateListener();
		TelephonyManager telephonyManager = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		// Paired with the LISTEN_NONE call in onDestroy; otherwise the telephony service would
		// keep calling this listener after the activity is gone.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		getImages();
		// This lookup runs after getImages, and onResume guards against the field still being
		// null.
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
			.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// Any failure while stopping is swallowed so the remaining cleanup still runs.
		try {
			// Stop media streaming
			mediaPlayer.stopStreaming();
		} catch (Exception e) { /*Do nothing*/}
		
		// Get rid of notifications
		noteMan.cancel(Updates.TAG.hashCode());
		// Each cancel removes a notification only if it was posted with the same id, the hashCode
		// of the matching TAG.
		noteMan.cancel(MediaStreamer3.TAG.hashCode());
		
		// Clean livestream cache to have space for next one(s)
		Cache.clearLivestreamCache(getApplicationContext());
		
		// clear config manager instance
		ConfigurationManager.destroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reattach the media player if any
		if (mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}
	
	
	public static final int MENU_ROOT_GROUP = 0;
	/**
	 * Both the group and the item use 0; the switch matches on the item id.
	 */
	public static final int MENU_PREFERENCES = 0;
	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		Intent i;
		switch (item.getItemId())
		{
			case MENU_PREFERENCES:
				i = new Intent(getApplicationContext(), Preferences.class);				
				startActivity(i);
			break;
		}
		// The item is still passed to the superclass after Preferences is started.
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_ROOT_GROUP, MENU_PREFERENCES, Menu.NONE, getString(R.string.preferences));
		// Returning false keeps the menu from showing, so Preferences is reachable only when
		// notifications are enabled.
		return confMan.isNotificaitonEnabled();
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			if (items.get(arg2).getValue("url") != null) {
				String uri = items.get(arg2).getValue("url");
				if (uri.indexOf("moro://") > -1) {
					String[] parts = StringHelper.explode(
												StringHelper.removeSpaces(uri.substring(7)), "\\?");
					String itemId = null;
					String controller = parts[0];
					if (!Utils.isEmpty(controller)) {
						// Controllers missing from the map are ignored without any message.
						if (ConfigurationManager.
								detailControllersToAndroidMap.containsKey(controller)){
							String activityName = ConfigurationManager.
									detailControllersToAndroidMap.get(controller);
							if (parts.length > 1 && !Utils.isEmpty(parts[1])) {
								String[] params = StringHelper.explode(parts[1], "=");
								if (params.length > 1) {
									itemId = params[1];
								}
							}
							if (activityName != null){
								try {
									Context context = getApplicationContext();
									// The mapped name is resolved relative to the app package; if
									// Class.forName fails, the error is only logged.
									String className = context.getPackageName() + "." + activityName;
									Class<?> c = Class.forName(className);
									Intent intent = new Intent(context, c);
									// NEW_TASK is set because the activity is started from the
									// application context, not from this activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if (!Utils.isEmpty(itemId)) {
										intent.putExtra("com.zalralor.application.guid", itemId);
									}
									context.startActivity(intent);
								} catch (Exception e) { 
									Logger.logd(TAG, "Error starting activity " + e.getMessage() + " " + e.toString());
								}
							}
						}
					}
					
				}else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		} catch (Exception e) { 
			Logger.logd(TAG, "Error starting home link activity " + e.getMessage()); 
		}
	}
		
	
	/**
	 * Only id 0 is ever shown. Android caches the built dialog per activity, which is why the
	 * negative button can dismiss it by id.
	 */
	protected Dialog onCreateDialog(int id) {
		prefMan.setBooleanPreference("is_already_run", true);

		String msg = getString(R.string.mailing_list_header);
		// A non-empty custom message replaces the default header text.
		String cmsg = confMan.getMailingListCustomMessage();
		if (!Utils.isEmpty(cmsg)){
			msg = cmsg;
		}
		return new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.mailing_list)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent(getApplicationContext(), MailingList.class);
					startActivity(i);
				}
			})
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(0);
				}
			})
			.setMessage(msg)
			.create();
	}
	
	
	private void getImages(){		
		url = confMan.getHomePicturesUrl(deviceId);
		// The result arrives later through onDataReady or onDataError on this activity.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Home", this);
	}
	
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}


	@Override
	public void onDataReady(Object data) {
		// The cast assumes the feed at this URL always yields a HomePhotosDataModel.
		HomePhotosDataModel dataModel = (HomePhotosDataModel)data;
		items = dataModel.getPhotos();
		for (DataRow item : items) {
			thumbLinks.add(item.getValue("img"));
		}
		// The handler runs the gallery update on the thread that created the activity, wherever
		// this callback ran.
		handler.post(imagesReady);
	}
	
	
	private void checkUpdates() {
		// The config reload and the updates fetch block, so they run off the UI thread.
		Thread t = new Thread() {
			public void run() {
				try { 
					// The reloaded config replaces the shared confMan field from this worker
					// thread.
					confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
					
					// Check updates only for tiers below 2
					if (confMan.getTier() < 2) {
						String updatesUrl = confMan.getUpdatesUrl(deviceId);
						UpdatesDataModel dataModel = new UpdatesDataModel(updatesUrl, Home.this);
						dataModel.getUpdates(null);
						updateCount = dataModel.getTotal();
					}
				} catch (PlistReaderException e) { 
				} catch(IOException e) { 
				} catch (SAXException e) { 
				} catch (Exception e) {
				}
				// This is posted whether or not the fetch succeeded, so monitoring is always
				// turned back on.
				handler.post(updatesReady);
			}
		};
		t.start();
	}
	private Runnable updatesReady = new Runnable() {
		@Override
		public void run() {
			// The listener is attached only when there are updates; otherwise the badge stays at
			// its layout default.
			if (updateCount > 0) {
				updatesIcon.setVisibility(View.VISIBLE);
				updatesIcon.setUpdateCount(updateCount);
				updatesIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Home.this, Updates.class);
						startActivity(i);
					}	
				});
			}
			// Re-enabled as the last step of the startup sequence.
			Cache2.setSuspendMonitoring(false);
		}
	};
	

	
	/**
	 * PhoneStateListener listens to new incoming calls 
	 * and works accordingly to stop playback (if any)
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
	    public void onCallStateChanged(int state, String incomingNumber) {
	      switch(state){	    	      
	        // Playback resumes only if the player is paused and was playing when the phone rang,
	        // so playback the user paused stays paused.
	        case TelephonyManager.CALL_STATE_IDLE:
	        	// Player state 2: paused
	        	if (MediaPlayerLayout.mediaStreamer != null &&
	        			MediaPlayerLayout.mediaStreamer.getPlayerState() == 2 && 
	        			mediaPlayer.wasPlaying()){
	        		MediaPlayerLayout.mediaStreamer.resume();
	        	}
	          break;
	          
	        case TelephonyManager.CALL_STATE_RINGING:
	        	// mediaStreamer is a static shared with MediaPlayerLayout. Its playing state is
	        	// stored before pausing so CALL_STATE_IDLE knows whether to resume.
	        	if (MediaPlayerLayout.mediaStreamer != null){
	        		if (MediaPlayerLayout.mediaStreamer.isPlaying()){
	        			mediaPlayer.setWasPlaying(true);
	        		} else {
	        			mediaPlayer.setWasPlaying(false);
	        		}
	        		MediaPlayerLayout.mediaStreamer.pause();
	        	}
	          break;
	      }
	    }
	}
}
