/*
 * Shows a list of details for one item: an optional description row first, followed by the item's
 * extras, plus a buy button when a purchase URL was passed in. onCreate reads the item id,
 * description, item type and URL from the launching intent, sets up the list and calls getItems.
 * getItems puts the description row into the shared items list and either fetches the feed through
 * Cache2 or, for item type 0, calls onDataReady(null) directly. onDataReady appends the extras
 * stored under the item id and posts itemsReady, which hands the list to the adapter and shows or
 * hides the buy button.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.ItemsDataModel;

import java.util.ArrayList;
import java.util.Hashtable;

public class ItemsInfo extends MoroListActivity {

    public static final String TAG = ItemsInfo.class.getName();

    private Handler handler = new Handler();

    private int itemType;
    private String deviceId;
    private ProgressBar progress;
    private RelativeLayout buyContainer;

    private String itemId;
    private String description;
    private String sevenDigitalUrl;


    /**
     * Extras per item id, each a list of rows; replaced by the model's map when data arrives.
     */
    private Hashtable<String, ArrayList<Hashtable<String,String>>> extras = new Hashtable<String, ArrayList<Hashtable<String,String>>>();

    private ItemsInfoListAdapter listAdapter;
    private ConfigurationManager confMan;

    /**
     * The same list instance is given to the adapter, so rows added here become the adapter's
     * data.
     */
    private ArrayList<Hashtable<String,String>> items = new ArrayList<Hashtable<String,String>>();

    private Runnable itemsReady = new Runnable() {
        @Override
        public void run() {

            listAdapter.setItems( items );

            progress.setVisibility(View.GONE);

            //Add Buy Button only if url has been provided
            if(!Utils.isEmpty(sevenDigitalUrl))
            {
                // The button gets a rounded background in the tab and separator colours.
                buyContainer.setOnTouchListener(new OnBuyButtonTouchListener());
                buyContainer.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(confMan,confMan.getTabBackground(), confMan.getListSeparatorColor(), 0, null));
                buyContainer.setVisibility(View.VISIBLE);


            }else{

                // With no URL the button is hidden and ignores touches, since no listener is set.
                buyContainer.setVisibility(View.GONE);

            }

        }
    };

    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            // The adapter never receives the list on this path, so not even the description row is
            // shown.
            Toast.makeText(getApplicationContext(), getText(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.items_info);

        confMan = ConfigurationManager.getConfig( getApplicationContext() );

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();

        // get data passed in the intent
        Bundle intentExtras = getIntent().getExtras();
        itemId = intentExtras.getString("com.zalralor.application.itemId");
        description = intentExtras.getString("com.zalralor.application.description");
        // getInt gives 0 when the extra is missing, and getItems then skips the feed.
        itemType = intentExtras.getInt("com.zalralor.application.itemType");
        sevenDigitalUrl = intentExtras.getString("com.zalralor.application.sevenDigitalUrl");

        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundColor( confMan.getTabBackground() );

        buyContainer = (RelativeLayout) findViewById(R.id.buy_button_container);

        progress = (ProgressBar) this.findViewById(R.id.progress);

        listAdapter = new ItemsInfoListAdapter( this );
        getListView().setAdapter(listAdapter);
        getListView().setOnItemClickListener( listAdapter );

        getListView().setDivider( ThemeManager.getListDivider( confMan.getListSeparatorColor() ) );
        // Height 0 keeps the divider from taking any space between rows.
        getListView().setDividerHeight(0);

        // A transparent selector means tapped rows show no highlight.
        getListView().setSelector( ThemeManager.getTransparentDrawable() );
        getListView().setDrawingCacheEnabled(true);

        getItems();

    }

    private class OnBuyButtonTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The URL opens only on ACTION_UP, so a press counts once the finger lifts.
            if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    Intent mapIntent= new Intent(Intent.ACTION_VIEW,Uri.parse(sevenDigitalUrl));
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mapIntent);

                }
            // Returning true for every event consumes ACTION_DOWN, which keeps the rest of the
            // gesture, including ACTION_UP, coming to this listener.
            return true;
        }

    }

    private void getItems() {

        // The URL is built even when itemType is 0 and the feed is not fetched.
        String url = confMan.getItemsUrl( deviceId, itemType );

        //add description
        if ( description != null && description.trim().length() > 0 ) {
            Hashtable<String,String> descr = new Hashtable<String,String>();
            descr.put( "description", description );
            items.add( descr );
        }

        if (itemType != 0) {
            Cache2 cache = Cache2.getInstance();
            cache.getFeed(url, this.getApplicationContext(), false, "Items", this);
        } else {
            // Calling onDataReady directly still posts itemsReady, so the description row and the
            // buy button appear without a network request.
            onDataReady(null);
        }

    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        if(data!=null) {
            ItemsDataModel dataModel = (ItemsDataModel) data;
            extras = dataModel.getExtras();
            // itemId is checked because Hashtable.get throws NullPointerException for a null key.
            if (extras != null && !extras.isEmpty() && itemId != null) {
                ArrayList<Hashtable<String,String>> itemExtras = extras.get(itemId);
                // the item may have no extras
                if (itemExtras != null) {
                    // Extras are appended after the description row, which was added first in
                    // getItems.
                    for ( Hashtable<String,String> item : itemExtras ) {
                        items.add( item );
                    }
                }
            }
        }
        handler.post(itemsReady);
    }

}
