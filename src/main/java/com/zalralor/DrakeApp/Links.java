/*
 * Shows a list of link rows in two stages. onCreate requests the links feed; onDataReady fills the
 * adapter from a ProfilesDataModel, and linksReady then requests the band feed, whose
 * BandDataModel supplies the background image. Both answers arrive through the same callback and
 * are told apart by model type, and each posts a runnable to the UI-thread Handler. The progress
 * indicators stay up through both requests and are hidden by imagesReady or by the error runnable.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.ProfilesDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

/**
 * Controller - leaf
 */
public class Links extends MoroListActivity
{
    public static final String TAG = Links.class.getName();

    // UIs
    private ImageView background; // background custom image
    private ProgressBar progress;
    // Models and Views
    private LinksListAdapter adapter;    
    private MediaPlayerLayout mediaPlayer;

    // Data vars
    private ArrayList<DataRow> links = new ArrayList<DataRow>();
    private String deviceId;
    private ConfigurationManager confMan;
    private BitmapDrawable backgroundBitmap;
    /**
     * Bound to the UI thread's looper because the activity creates it; every view update from the
     * feed callbacks goes through it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; it enables the title-bar spinner that is toggled below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.links);
        setProgressBarIndeterminateVisibility(true);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        // Background setup
        background = (ImageView) findViewById(R.id.background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // setup other UIs
        progress = (ProgressBar) findViewById(R.id.progress);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        // Set up list adapter
        adapter = new LinksListAdapter(this);
        getListView().setAdapter(adapter);
        // The adapter also serves as the click listener, so row taps are handled where the row
        // data lives.
        getListView().setOnItemClickListener(adapter);
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        // A one-pixel divider drawn in the configured separator color.
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        // initialize footer navigation
        new NavigationBar(this, "Links", (LinearLayout) findViewById(R.id.navigation_container));
        
        getLinksData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Null-checked because findViewById returns null when the layout holds no view with that
        // id.
        if (mediaPlayer != null)
        {
            mediaPlayer.reattach();
        }      
    }
    
    
    private void getLinksData()
    {
        setProgressBarIndeterminateVisibility(true);
        progress.setVisibility(View.VISIBLE);

        String url = confMan.getLinksUrl(deviceId);
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Links", this);
    }
    
    
    private void getBandData()
    {
        
        String url = confMan.getBandUrl(deviceId);
        // Second stage, called only from linksReady, so the background is requested after the list
        // has been filled.
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Band", this);
    }

    
    @Override
    public void onDataError(Exception e)
    {
        // Either stage failing ends the chain: the indicators are hidden, and after a links
        // failure the band request is never made.
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data)
    {
        // Example: the links feed yields a ProfilesDataModel and goes to linksReady; the band feed
        // yields a BandDataModel and goes to imagesReady.
        if( data instanceof ProfilesDataModel)
        {            
            ProfilesDataModel dataModel = (ProfilesDataModel)data;            
            links = dataModel.getProfiles();
            
            handler.post(linksReady);
        }
        else if( data instanceof BandDataModel)
        {
            BandDataModel dataModel = (BandDataModel)data;
            DataRow dataRow = dataModel.getBandInfo();

            // The image is loaded and wrapped here in the callback, so imagesReady on the UI
            // thread only assigns the drawable.
            backgroundBitmap = new BitmapDrawable(Cache.getImage(dataRow.getValue("more_img"), getApplicationContext(), false));
            
            handler.post(imagesReady);
        }        
    }

    private Runnable error = new Runnable()
    {
        @Override
        public void run()
        {
            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
        }
    };
    
    
   private Runnable imagesReady = new Runnable()
    {
        @Override
        public void run()
        {
            background.setImageDrawable(backgroundBitmap);
            setProgressBarIndeterminateVisibility(false);
            progress.setVisibility(View.GONE);
        }
    };
    
    
    private Runnable linksReady = new Runnable()
    {
        @Override
        public void run()
        {
            // The indicators stay on here; they are hidden only once the background arrives or an
            // error occurs.
            adapter.setItems(links);
            getBandData();
        }
    };
}
