/*
 * Builds a portrait home screen that combines a configurable launcher grid, optional background
 * and header images, a photo gallery filled from a remote feed, and a media player that reacts to
 * phone calls. onCreate wires the views from ConfigurationManager, starts the header image load
 * when the grid leaves room for it, registers the call listener and requests the photo feed. Work
 * done off the main thread or in data callbacks reaches the views only through the two Runnables
 * posted to the shared handler. Gallery clicks read the items list that onDataReady fills, and
 * onDestroy undoes the listener, streaming, notifications and caches set up earlier.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.launcher.LauncherHorizontalView;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MediaPlayerLayoutPro;
import com.zalralor.views.MoroGallery;
import com.zalralor.views.PageControl;

import java.util.ArrayList;
import java.util.List;

public class HomePro extends MoroActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = HomePro.class.getName();
	
	public static final int MENU_PREFERENCES = 0;
	/**
	 * Both the group id and the preferences item id are 0; onOptionsItemSelected matches only on
	 * the item id.
	 */
	public static final int MENU_ROOT_GROUP  = 0;
	
	private RelativeLayout windowContainer;
	private WindowManager winMgr;

	private String deviceId;
	private ArrayList<DataRow> items;
    private ImageView headerImageView;
    private Bitmap headerImageBitmap;
    private MediaPlayerLayoutPro mediaPlayer;
	private MoroGallery gallery;
	private PhotosGalleryAdapter galleryAdapter;
	private ImageView background;
	private NotificationManager noteMan;
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	/**
	 * Image URLs collected by onDataReady in the same order as items, so gallery position n
	 * corresponds to items.get(n) in onItemClick.
	 */
	private List<String> thumbLinks = new ArrayList<String>();
	/**
	 * Created while the activity is constructed, so the handler is tied to the main thread and
	 * anything posted to it may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on the main thread after onDataReady has filled thumbLinks: hands the URLs to the
	 * gallery adapter, hides the title-bar progress indicator, offers the mailing list dialog on
	 * the first run only, and turns Cache2 monitoring back on.
	 */
	private Runnable imagesReady = new Runnable() {
		public void run() {
			
			galleryAdapter.setItems(thumbLinks, null);
			setProgressBarIndeterminateVisibility(false);
			
        	// The flag is written in onCreateDialog, so once the dialog has been built it is not
        	// offered again on later launches.
        	if(!prefMan.getBooleanPreference("is_already_run")) {
        		showDialog(0);
        	}
        	
        	Cache2.setSuspendMonitoring(false);
		}
	};
	
	/**
	 * Runs on the main thread after getHeaderImage's worker finishes; a null bitmap means the load
	 * or scaling failed, and then no header is added.
	 */
	private Runnable headerImageReady = new Runnable() {
		public void run() {
			
        	if(headerImageBitmap != null) {
        		
    	        RelativeLayout header = new RelativeLayout(getApplicationContext());
    	        header.setLayoutParams(new ViewGroup.LayoutParams(
    	        		ViewGroup.LayoutParams.FILL_PARENT,
    	        		ViewGroup.LayoutParams.WRAP_CONTENT)
    	        );    
    	        
    	        headerImageView = new ImageView(getApplicationContext());
    	        headerImageView.setImageBitmap(headerImageBitmap);
    	        headerImageView.setScaleType(ScaleType.CENTER_CROP);
    	        
    	        Display display = winMgr.getDefaultDisplay();
    	        int width = display.getWidth();
    	        
    	        // Keeps the bitmap's aspect ratio at full screen width, e.g. a 640x200 image on a
    	        // 480 px wide display gives 200*480/640 = 150 px high.
    	        int height = (headerImageBitmap.getHeight() * width) / headerImageBitmap.getWidth();
    	        
    	        try {
    	        	headerImageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    	        	header.addView(headerImageView);
    	        	windowContainer.addView(header);
                
    	        } catch(Exception e) {
    	        	e.printStackTrace();
    	        }

        	}
        	
        	// Runs whether or not a header was added, raising the search button to the top of its
        	// parent's drawing order.
        	searchButton.bringToFront();
		}
	};	
	
	private ImageView searchButton;
	private DataRow launcherData;

	private String url;
	private MyPhoneStateListener phoneListener;
	/**
	 * Order matters here: the no-title feature must be requested before setContentView, and the
	 * configuration manager must exist before any view reads themes, backgrounds or launcher data.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		prefMan = new PreferenceManager(this);
        noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.home_pro);
		
		LauncherHorizontalView launcherView = (LauncherHorizontalView) findViewById(R.id.launcher);
        PageControl mPageControl = (PageControl) findViewById(R.id.page_control);
        launcherView.setPageControl(mPageControl);
        
        windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        background = (ImageView) findViewById(R.id.background_image);
        
        String homeBgUrl = confMan.getLauncherBackgroundUrl();        
        if(!Utils.isEmpty(homeBgUrl)) {
        	// The background bitmap is fetched synchronously on the main thread before the rest of
        	// the layout is set up.
        	background.setImageBitmap(Cache.getImage(
				homeBgUrl,
				getApplicationContext(),
				false
		     ));

        	background.setScaleType(ScaleType.CENTER_CROP);
        	background.setVisibility(View.VISIBLE);
        }
        
        gallery = (MoroGallery) findViewById(R.id.gallery);
        galleryAdapter = new PhotosGalleryAdapter(this);
        galleryAdapter.setScaleType(ScaleType.CENTER_CROP);

    	gallery.setAdapter(galleryAdapter);
    	gallery.setOnItemClickListener(this);
    	
        String gridBgUrl = confMan.getGridBackgroundUrl();
        if(!Utils.isEmpty(gridBgUrl)) {
            ImageView gridContainer = (ImageView) findViewById(R.id.launcher_bg);
        	
        	Bitmap gridBackgroiundBitmap = Cache.getImage(
    			gridBgUrl,
    			getApplicationContext(),
    			false
    		);
        	
        	// A null bitmap hides the grid background entirely rather than leaving an empty image
        	// view in the layout.
        	if(gridBackgroiundBitmap != null) {
        		gridContainer .setImageBitmap(gridBackgroiundBitmap);
        		gridContainer .setScaleType(ScaleType.CENTER_CROP);
        		gridContainer .setVisibility(View.VISIBLE);
        		
    	        Display display = winMgr.getDefaultDisplay();
    	        int width = display.getWidth();
    	        
    	        // Same aspect-ratio scaling as the header: the height follows the bitmap's
    	        // proportions at the display width.
    	        int height = (gridBackgroiundBitmap.getHeight() * width) / gridBackgroiundBitmap.getWidth();
    	        
    	      	LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(width, height);

    	        try {
    	        	gridContainer.setLayoutParams(gridLayoutParams);
    	        	
    	        } catch(Exception e) {
    	        	e.printStackTrace();
    	        }
        		
        	} else {
        		gridContainer.setVisibility(View.GONE);
        	}

        }

        launcherData = confMan.getLauncherData();
        
        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	onSearchRequested();
            }
        });
        
        //check if the grid can fit in the space
        try {
        
	        // The header is fetched only when the grid leaves more than 50 px spare: with an 800
	        // px display, 100 px buttons, a 20 px margin and 4 rows, 800 - 120*4 - 50 = 270 > 0,
	        // so it loads. Missing or non-numeric launcher values throw and are swallowed, so no
	        // header is shown.
	        int buttonHeight = Integer.parseInt(launcherData.getValue("button_height"));
			int buttonMarginY = Integer.parseInt(launcherData.getValue("button_margin_y"));
			int rows = Integer.parseInt(launcherData.getValue("rows"));
	        int displayHeight = winMgr.getDefaultDisplay().getHeight();
	        
	        if(
	        		displayHeight - (buttonHeight + buttonMarginY) * rows - 50 > 0
	        ) {
	        	getHeaderImage();
	        }

        } catch(Exception e) {}
        
        // Register PhoneStateListener
        phoneListener = new MyPhoneStateListener();
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Makes the phone service call MyPhoneStateListener on call state changes; onDestroy
        // removes this registration with LISTEN_NONE.
        telephonyManager.listen(
            phoneListener,
            PhoneStateListener.LISTEN_CALL_STATE
        );
	
        // Started last, after the gallery adapter and listener exist, because the feed's result is
        // applied through onDataReady.
        getImages();
		
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if(phoneListener != null) {
    		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    	}
    	
    	// mediaPlayer is only assigned in onResume, so this call is guarded; any exception,
    	// including one from a never-assigned player, is ignored so the rest of teardown still
    	// runs.
    	try {
    		mediaPlayer.stopStreaming();
    	} catch(Exception e) {}
    	
    	// Notification ids are derived from the tag strings' hash codes, so the same tag always
    	// yields the same id to cancel.
    	noteMan.cancel(Updates.TAG.hashCode());
    	noteMan.cancel(MediaStreamer3.TAG.hashCode());
    	
    	Cache.clearLivestreamCache(getApplicationContext());
    	ConfigurationManager.destroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        //Setup MediaStreamer
        mediaPlayer = (MediaPlayerLayoutPro) findViewById(R.id.media_player);
        mediaPlayer.attach();

    }    
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case MENU_PREFERENCES:
            intent = new Intent(getApplicationContext(), Preferences.class);
            startActivity(intent);
            break;
        }
        
        // The superclass is called afterwards for every item, including the handled preferences
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(MENU_ROOT_GROUP, MENU_PREFERENCES, 0, getString(R.string.preferences));
        
        // The menu is displayed only when notifications are enabled in the configuration; the
        // preferences item is added either way.
        return confMan.isNotificaitonEnabled();
    }
    
	/**
	 * Uses the clicked position as an index into items; before the feed arrives items is null, and
	 * the resulting exception is caught and logged.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if(items.get(position).getValue("url") != null) {
				String uri = items.get(position).getValue("url");
				if(uri.indexOf("moro://") > -1) {
					String[] params = StringHelper.explode(
						StringHelper.removeSpaces(uri.substring(7)),
						"\\?"
					);
					
					String androidFragment = null;
	    			String facebookControllerEquivilent = params[0];
	    			
					String itemId = null;
					
	    			if(
						!Utils.isEmpty(facebookControllerEquivilent) && 
    				    ConfigurationManager.detailControllersToAndroidMap.containsKey(facebookControllerEquivilent)
    				) {
	    				// The map turns the controller name into a class name relative to the app
	    				// package; names missing from the map are ignored without any message.
	    				androidFragment = ConfigurationManager.detailControllersToAndroidMap.get(facebookControllerEquivilent);
	    				if(
    						params.length > 1 &&
		    				!Utils.isEmpty(params[1])
		    			) {
	    					String[] anchors = StringHelper.explode(
		    					params[1],
		    					"="
		    				);
	    					// The second piece of the split is used as the item id; a query
	    					// without '=' leaves itemId null, so no guid extra is sent.
	    					if(anchors.length > 1) {
	    						itemId = anchors[1];
	    					}
	    				}
	    			
	    				if(androidFragment != null) {
							try {
								Context context = getApplicationContext();
								// Class.forName needs the full name, so the package name is
								// prefixed; an unknown class throws and is logged instead of
								// crashing the click.
								String fragmentName = context.getPackageName() + "." + androidFragment;
								Class<?> c = Class.forName(fragmentName);
								Intent intent = new Intent(context, c);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								if(!Utils.isEmpty(itemId)) {
	    							intent.putExtra("com.zalralor.application.guid", itemId);
	    						}
								context.startActivity(intent);

			    			} catch(Exception e) {
			    				Logger.logd(TAG, "Error starting activity "+e.getMessage()+" "+e.toString());
			    			}
			    		}
	    			}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			  	startActivity(intent);
				}
			}
		} catch(Exception e) {
			Logger.logd(TAG, "Error starting home link activity "+e.getMessage());
		}
	}	
	
	/**
	 * Writes the first-run flag as soon as the dialog is built, so the user is not asked again
	 * whether they choose OK or No thanks.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		prefMan.setBooleanPreference("is_already_run", true);
		
		String msg = getString(R.string.mailing_list_header);
		// A non-empty custom message from the configuration replaces the default header string.
		String cmsg = confMan.getMailingListCustomMessage();
		if(!Utils.isEmpty(cmsg)) {
			msg = cmsg;
		}
		
		return new AlertDialog.Builder(this)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.mailing_list)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(HomePro.this, MailingList.class);
					HomePro.this.startActivity(intent);                	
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

    /**
     * Requests the home photos feed for this device, passing the activity itself to Cache2; the
     * URL is kept in the url field.
     */
    private void getImages() {
    	url = confMan.getHomePicturesUrl(deviceId);
    	
        Cache2.getInstance().getFeed(
			url,
			getApplicationContext(),
			false,
			"Home",
			this
		);
    }
    
    private void getHeaderImage() {
		// Loads and scales the header image off the main thread, then posts headerImageReady so
		// view changes happen on the main thread; failures leave the bitmap field unchanged.
		Thread t = new Thread() {
			public void run() {  
				
            	try {
					headerImageBitmap = GraphicsHelper.getScaledBitmap(
						Cache.getImage(
							launcherData.getValue("header_image_small"),
							getApplicationContext(),
							false
					     ),
					     getApplicationContext()
					 );
            	} catch(Exception e) {}

            	handler.post(headerImageReady);
			}
			
		};

		t.start();
    }    
    
    /**
     * Pauses the shared stream when the phone rings and resumes it when the call ends, storing in
     * the player whether it had been playing.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
    
        public void onCallStateChanged(int state,String ignored) {
        	switch(state){
            
	        	case TelephonyManager.CALL_STATE_IDLE: {
	        		
	    			// When incoming call ends restart media, if not just return
	    			if (MediaPlayerLayout.mediaStreamer != null) {
		    			// Resumes only if the streamer reports state 2 and the ringing branch
		    			// recorded it as playing, so a stream that was not playing before the call
		    			// stays paused.
		    			if(
		    				MediaPlayerLayout.mediaStreamer.getPlayerState() == 2 &&
		    				mediaPlayer.wasPlaying()
		    			) {
		    				MediaPlayerLayout.mediaStreamer.resume();
		    			}
	    			}
	        	
	        		break;
	        	}
	        	case TelephonyManager.CALL_STATE_RINGING: {
	        		
	    			// Pause the streamer if phone rings
	    			if (MediaPlayerLayout.mediaStreamer != null) {
			    		// Records the playing state first; pause is then called whether or not the
			    		// stream was playing.
			    		if(MediaPlayerLayout.mediaStreamer.isPlaying()) {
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

	public void onDataError(Exception e) {
		e.printStackTrace();
	}

	/**
	 * Expects a HomePhotosDataModel; the img value of each row is appended to thumbLinks, then
	 * imagesReady is posted so the gallery update runs on the main thread.
	 */
	public void onDataReady(Object data) {
    	HomePhotosDataModel dataModel = (HomePhotosDataModel) data;
    	items = dataModel.getPhotos();
    	
    	for(DataRow item: items) {
    		thumbLinks.add(item.getValue("img"));
        }
    	
        handler.post(imagesReady);
	}		

}
