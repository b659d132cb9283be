/*
 * Shows a cover-flow list of items fetched from a configured feed and opens a detail screen for a
 * chosen item. onCreate builds the views and ends by calling getItems, which builds the feed URL
 * and asks the shared Cache2 instance for it with this activity as the callback. onDataReady and
 * onDataError then post a Runnable to the activity's Handler, so the adapter, the progress
 * indicators and any automatic detail opening are updated from there. The fetched items list is
 * shared by the adapter, the selection listener, the context menu and showDetail, which all index
 * into it by position.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.coverflow.CoverAdapterView;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Items extends MoroActivity {

    public static final String TAG = Items.class.getName();

    private ConfigurationManager confMan;

    /**
     * Built when the activity is constructed; both data callbacks post through it, so view changes
     * run on this handler's thread rather than on whichever thread delivers the feed.
     */
    private Handler handler = new Handler();

    private CoverFlow coverFlow;
    private CoverFlowImageAdapter imageAdapter;
    private ArrayList<DataRow> items;
    private ItemsDataModel dataModel;
    private MediaPlayerLayout mediaPlayer;
    private String url;
    private String deviceId;
    private int itemType;
    private String section;
    private String controller;
    private ProgressBar progress;
    private TextView title;

    /**
     * Runs after each successful delivery and hands the new list to the adapter.
     */
    private Runnable itemsReady = new Runnable() {
        @Override
        public void run() {

            imageAdapter.setItems(items);

            for ( DataRow dr : items ) {
                Logger.logd( TAG, dr.getValue("guid") );
            }

            // show detail if autostart flag is present
            if (autostartDetailSectionId != null) {
                // getPosition returns -1 when the requested id is not in the list, and then no
                // detail opens.
                int position = dataModel.getPosition(autostartDetailSectionId);
                if (position != -1) {
                    showDetail(position);
                }
                // Cleared so the detail opens only once, even if the list is delivered again.
                autostartDetailSectionId = null;
            }

            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);

        }
    };

    /**
     * On failure only the progress indicators are hidden; the adapter keeps whatever items it
     * already had.
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
        }
    };

    /**
     * The section names the navigation bar tab and the controller is used to look up the window
     * title.
     */
    public Items() {
        this(1, "Items", "ItemsViewController");
    }

    /**
     * Speakers lists its own item type through this screen, under its own tab and title.
     */
    protected Items(int itemType, String section, String controller) {
        this.itemType = itemType;
        this.section = section;
        this.controller = controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.items);

        setProgressBarIndeterminateVisibility(true);

        confMan = ConfigurationManager.getConfig(getApplicationContext());

        setTitle(Utils.getTitle(controller, getApplicationContext()));

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        // itemType comes from the constructor: 1 here, 5 for Speakers. The same value goes into
        // the feed URL and to ItemsPreview.

        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        // "img" is the same DataRow key the context menu reads for the preview thumbnail.
        imageAdapter = new CoverFlowImageAdapter(this, 1, "img");

        coverFlow.setCallbackDuringFling(false);
        coverFlow.setAdapter(imageAdapter);
        coverFlow.setSpacing(-35);
        coverFlow.setOnItemClickListener(new onItemsItemClickListener());
        coverFlow.setOnItemSelectedListener(new OnItemsItemSelectedListener());
        coverFlow.setOnTouchListener(new View.OnTouchListener() {

            // Collapses an open player in the music section when the covers are touched; returning
            // false leaves the event to the cover flow so scrolling still works, and any exception
            // from the check is ignored.
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (confMan.isMusicSection() && mediaPlayer.isPlayerOpen) {
                        mediaPlayer.setPlayerUiState(1);
                    }
                } catch (Exception e) {
                }
                return false;
            }

        });

        // A long press therefore reaches onCreateContextMenu.
        registerForContextMenu(coverFlow);

        title = (TextView) this.findViewById(R.id.title);
        title.setVisibility(View.GONE);

        progress = (ProgressBar) this.findViewById(R.id.progress);

        mediaPlayer = (MediaPlayerLayout) this.findViewById(R.id.media_player);

        new NavigationBar(this, section, (LinearLayout) findViewById(R.id.navigation_container));

        // Must stay last, since getItems uses confMan, deviceId and progress, which are assigned
        // above.
        getItems();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check covers a layout without a media_player view.
        if (mediaPlayer != null) {
            mediaPlayer.reattach();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Rather than filling the menu, a long press opens ImagePreview for the selected cover,
        // with empty id and title extras.
        Intent intent = new Intent(getApplicationContext(), ImagePreview.class);

        // The selected item id is used directly as an index into items, so it has to equal the
        // item's position in that list.
        intent.putExtra("com.zalralor.application.thumbnail", items.get((int) coverFlow.getSelectedItemId()).getValue("img") );
        intent.putExtra("com.zalralor.application.id", "");
        intent.putExtra("com.zalralor.application.title", "");
        startActivity(intent);
    }

    private void getItems() {

        progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);

        // categoryId is not declared here; it comes from MoroActivity along with
        // autostartDetailSectionId.
        url = confMan.getItemsUrl(deviceId, itemType, categoryId);
        Cache2 cache = Cache2.getInstance();
        // Passing this as the callback is what brings the result back through onDataReady or
        // onDataError.
        cache.getFeed(url, this.getApplicationContext(), false, "Items", this);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        // Kept so itemsReady can map the autostart id to a position.
        dataModel = (ItemsDataModel) data;
        items = dataModel.getItems();
        handler.post(itemsReady);
    }

    private void showDetail(int position) {

        Intent intent = new Intent(getApplicationContext(), ItemsPreview.class);
        // The row's "id" value is sent under the guid key.
        intent.putExtra("com.zalralor.application.guid", items.get(position).getValue("id"));
        intent.putExtra("com.zalralor.application.itemType", itemType);
        startActivity(intent);

    }

    private class onItemsItemClickListener implements CoverAdapterView.OnItemClickListener {

        @Override
        public void onItemClick(CoverAdapterView<?> parent, View view, int position, long id) {
            showDetail(position);
        }

    }

    private class OnItemsItemSelectedListener implements CoverAdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id) {
            // Each selection shows that row's "title" value in the title view.
            title.setText( items.get(position).getValue("title") );
        }

        @Override
        public void onNothingSelected(CoverAdapterView<?> parent) {
        }

    }

}
