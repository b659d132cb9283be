/*
 * Shows the device's favorites, fetched from a remote feed, in a list with an optional configured
 * background image and an empty-state panel. onCreate builds the views and calls getFavorites,
 * which asks Cache2 for a URL keyed by the device id. The result comes back through onDataReady or
 * onDataError, and both post the dataReady runnable to the activity's handler. Rows are opened
 * through viewFavorite, either by a tap or from the context menu. deleteFavorite sends a remove
 * request on a background thread and then posts itemDeleted, which reloads the list. The items
 * field is shared by the callbacks, the runnables and the click handlers.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesDataModel;

import java.util.ArrayList;

public class FavoritesList extends MoroListActivity implements AdapterView.OnItemClickListener {
    public static final String TAG=FavoritesList.class.getName();

	private ConfigurationManager confMan;
	private String deviceId;
	private FavoritesDataModel favoritesDataModel;

    private ImageView background;
    private ProgressBar progress;
    private FavoritesListAdapter listAdapter;
    private Handler handler=new Handler();
    private ArrayList<DataRow> items;
    private RelativeLayout emptyView;

    private static final int MENU_DELETE=0;
	private static final int MENU_VIEW=1;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	setContentView(R.layout.message_list);
    	setProgressBarIndeterminateVisibility(true);

    	confMan=ConfigurationManager.getConfig(this.getApplicationContext());
        TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // The device id is the key in every favorites URL this class builds, for both the index
	    // and remove actions.
	    deviceId=tm.getDeviceId();
        progress=(ProgressBar)findViewById(R.id.progress);

        background=(ImageView)findViewById(R.id.background_image);

        String favoritesBgUrl=confMan.getFavoritesBackgroundUrl();
        // True only when a non-empty background URL is configured; it decides both whether the
        // image is shown and which background the empty panel gets.
        boolean hasBg = Utils.isEmpty(favoritesBgUrl) ? false : true;
        if(hasBg) {
            background.setImageDrawable(new BitmapDrawable(Cache.getImage(favoritesBgUrl, getApplicationContext(), false)));
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            background.setVisibility(View.VISIBLE);
        }

    	listAdapter=new FavoritesListAdapter(this);
    	setListAdapter(listAdapter);
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        // While the adapter has no rows the list shows the progress bar in place of a blank list.
        getListView().setEmptyView(progress);

        emptyView=(RelativeLayout)findViewById(R.id.container);
        // The empty panel stays hidden until dataReady finds no items.
        emptyView.setVisibility(View.GONE);
        if (hasBg) {
            // Over a background image the panel gets themed state colours; without one it stays
            // transparent.
            emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, getApplicationContext(), 150));
        } else {
            emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
        }
        
        TextView emptyTitle=(TextView)findViewById(R.id.title);
        emptyTitle.setText(getString(R.string.empty_favorites_title));

        TextView emptyBody=(TextView)findViewById(R.id.body);
        emptyBody.setText(getString(R.string.empty_favorites_body));
        ((TextView)findViewById(R.id.post_photo)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.favorites);
    	registerForContextMenu(getListView());
    	getListView().setOnItemClickListener(this);
    	getFavorites();
    }

    /** Used by the list adapter to pick row backgrounds when a custom background image is shown */
    public boolean hasCustomBackgroundImage() {
        // isShown is true only if this view and all of its ancestors are visible, and this class
        // sets the image visible only in the hasBg branch.
        return background.isShown();
    }

    /**
     * The cast assumes the feed delivers a FavoritesDataModel. Items are replaced here, but the
     * adapter and the views are updated only in the posted runnable.
     */
    public void onDataReady(Object obj) {
        favoritesDataModel=(FavoritesDataModel)obj;
        items=favoritesDataModel.getItems();
        handler.post(dataReady);
    }

    /**
     * Resets the screen to its loading state, so the delete path can call this again to reload.
     */
    private void getFavorites() {
        progress.setVisibility(View.VISIBLE);
        getListView().setEmptyView(progress);
        emptyView.setVisibility(View.GONE);
        setProgressBarIndeterminateVisibility(true);
    	// The "index" action takes no item id.
    	String url=confMan.getFavoritesUrl("index", deviceId, null);
        Cache2.getInstance().getFeed(url, getApplicationContext(), true, "Favorites", this);
    }

    /**
     * Items keep their last value, so after a failure the previous list is shown again. If nothing
     * has loaded yet, items is null and the empty panel appears.
     */
    public void onDataError(Exception e) {
        handler.post(dataReady);
    }

    private Runnable dataReady=new Runnable() {
        public void run() {
            listAdapter.setItems(items);
            setProgressBarIndeterminateVisibility(false);
            progress.setVisibility(View.GONE);
			// Null or zero items both show the empty panel; it is hidden again only by
			// getFavorites.
			if(items==null || items.size()==0) {
                emptyView.setVisibility(View.VISIBLE);
			}
        }
    };

    /**
     * A tap does the same as choosing View in the context menu.
     */
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
    	viewFavorite(position);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	menu.setHeaderTitle(getString(R.string.actions));
    	// These ids are the ones onContextItemSelected switches on.
    	menu.add(0, MENU_DELETE, 0, getString(R.string.delete));
    	menu.add(0, MENU_VIEW, 1, getString(R.string.view));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is used directly as an index into items.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_DELETE:
                deleteFavorite(info.position);
                break;

            case MENU_VIEW:
                viewFavorite(info.position);
        		break;

        	}
    	return false;
    }

	private void deleteFavorite(int position) {
        progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
		// The row itself is captured, so the thread and the removal do not depend on its position.
		final DataRow row=items.get(position);
        // The request runs off the UI thread; its response string is ignored, and the list change
        // is posted back through the handler.
        Thread t=new Thread() {
            public void run() {
            	String url=confMan.getFavoritesUrl("remove", deviceId, row.getValue("id"));
            	HttpClient httpClient=HttpClient.getInstance(getApplicationContext());
				httpClient.makeHttpGetRequestGetString(url);
	            handler.post(new Runnable() {
	                public void run() {
	                    // indexOf looks for the captured row in the current list and yields -1 if
	                    // the list no longer holds it, which itemDeleted then skips.
	                    deleted=items.indexOf(row);
	                    itemDeleted.run();
	                }
	            });
            }
        };
        t.start();
	}

	private void viewFavorite(int position) {
		String contentId=items.get(position).getValue("id");
		String contentGUID=items.get(position).getValue("content_guid");
		String dataType=items.get(position).getValue("type");
		String controller=items.get(position).getValue("controller");
		
		// Only rows whose controller appears in the map open anything; any other row does nothing
		// on tap.
		if(!Utils.isEmpty(controller) && ConfigurationManager.detailControllersToAndroidMap.containsKey(controller)) {
			String activityName=ConfigurationManager.detailControllersToAndroidMap.get(controller);
			if (activityName != null) {
				try {
					Context context=getApplicationContext();
					// The mapped activity name is appended to the package name, so a mapped value
					// "Detail" becomes "<package>.Detail".
					String className=context.getPackageName() + "." + activityName;
					Class<?> c=Class.forName(className);
					
					Intent intent=new Intent(context, c);
					// Without a content GUID, none of the four extras are added and the activity
					// starts with no extras.
					if(!Utils.isEmpty(contentGUID)) {
						intent.putExtra("com.zalralor.application.guid", contentGUID);
						intent.putExtra("com.zalralor.application.initiator", "Favorites");
						intent.putExtra("com.zalralor.application.id", contentId);
						intent.putExtra("com.zalralor.application.itemType", dataType);
					}
					startActivity(intent);
				} 
				catch (Exception e) {
					Logger.logd(TAG, "Error starting activity from Favorites: "+e.getMessage()+" "+e.toString());
				}
			}   			
		} 
	}

    /**
     * Runs on the UI thread after a remove request returns. It drops the row, clears the progress
     * indicators and reloads the whole list. Once the last one is gone the empty list comes back as
     * an error (EmptyPlistException), and the list without the row is what is shown then.
     */
    private int deleted;
    private Runnable itemDeleted=new Runnable() {
        public void run() {
        	// A -1 index skips the removal. Removing the row before the reload means the list
        	// without it is still shown if the reload ends in an error.
        	if(deleted>=0) items.remove(deleted);
        	progress.setVisibility(View.GONE);
        	setProgressBarIndeterminateVisibility(false);
        	// Right after the indicators are hidden, getFavorites turns them on again for the
        	// reload.
        	getFavorites();
        }
    };

}
