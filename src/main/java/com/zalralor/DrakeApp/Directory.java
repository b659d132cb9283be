/*
 * Shows a category's items in a cover flow, with an optional gallery of groups, and opens a detail
 * screen for a chosen item. onCreate builds the feed URL from the device id, item type 6 and the
 * inherited categoryId, wires both views, then calls getItems. getItems asks Cache2 for the feed
 * and passes this activity as listener. onDataReady stores the model, items and groups, then posts
 * itemsReady and groupsReady to the UI-thread handler; the listeners index into those same fields.
 * Selecting a cover moves the gallery to that item's group, and tapping a group jumps the cover
 * flow to the group's first item.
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
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.coverflow.CoverAdapterView;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Directory extends MoroActivity {
	
	public static final String TAG = Directory.class.getName();

	private ConfigurationManager confMan;
	private ItemsDataModel dataModel;
	private CoverFlow coverFlow;
	private CoverFlowImageAdapter imageAdapter;
	private MusicAlbumsGalleryAdapter galleryAdapter;
	private MediaPlayerLayout mediaPlayer;
	private TextView title;
	private ProgressBar progress;
	private Gallery gallery;
	private ArrayList<DataRow> items;
	private ArrayList<String> groups;
	private String url;
	private String deviceId;
	private int itemType;
	/**
	 * Created on the main thread, so feed callbacks post their UI work through it to that thread.
	 */
	private Handler handler = new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		Bundle extras = getIntent().getExtras();
		// the title depends on the activity index passed in the extras, if any
		try {
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex");
			setTitle(Utils.getTitle("DirectoryViewController", getApplicationContext(), activityIndex));
		}
		catch (Exception e) {
			// no title when the extras are missing
		}
		
		TelephonyManager tm =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		// The same type value goes into the feed URL and into the extra passed to ItemsPreview, so
		// the two stay in step.
		itemType = 6;
		url = confMan.getItemsUrl(deviceId, itemType, categoryId);
		
		coverFlow = (CoverFlow)findViewById(R.id.coverflow);
		imageAdapter = new CoverFlowImageAdapter(this, 1, "img");
		coverFlow.setCallbackDuringFling(false);
		coverFlow.setAdapter(imageAdapter);
		coverFlow.setSpacing(-25);
		coverFlow.setOnItemClickListener(new onItemsItemClickListener());
		coverFlow.setOnItemSelectedListener(new OnItemsItemSelectedListener());
		coverFlow.setAnimationCacheEnabled(false);
		coverFlow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// change the open media player's UI state when the user touches the items
					if (confMan.isMusicSection() && mediaPlayer.isPlayerOpen) {
						mediaPlayer.setPlayerUiState(1);
					}
				}
				catch (Exception e) {}
				// Returning false leaves the touch unconsumed, so the cover flow still scrolls and
				// takes clicks; the empty catch swallows any failure in the player check.
				return false;
			}
		});
		// Registering makes a long press on a cover reach onCreateContextMenu.
		registerForContextMenu(coverFlow);
		
		title = (TextView) findViewById(R.id.title);
		progress = (ProgressBar) findViewById(R.id.progress);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setBackgroundDrawable(ThemeManager.getMainTabBackground(1, confMan, false, false));
		galleryAdapter = new MusicAlbumsGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new onGalleryItemClickListener());
		gallery.setAnimationCacheEnabled(false);
		new NavigationBar(this, "Directory", (LinearLayout)findViewById(R.id.navigation_container));
		getItems();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A long press does not fill a menu; it opens ImagePreview with the selected item's "img"
		// value. The selected item id is used as the index into items, and the id and title extras
		// are sent empty.
		Intent i = new Intent(getApplicationContext(), ImagePreview.class);
		i.putExtra("com.zalralor.application.thumbnail", items.get((int) coverFlow.getSelectedItemId()).getValue("img"));
		i.putExtra("com.zalralor.application.id", "");
		i.putExtra("com.zalralor.application.title", "");
		startActivity(i);
	}
	
	
	private void getItems() {
		// Hidden again by groupsReady after a load or by error after a failure.
		progress.setVisibility(View.VISIBLE);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Items", this);
	}
	
	
	public void onDataError(Exception e) {
		// Only hides the progress bar; the cover flow keeps whatever it already showed.
		handler.post(error);
	}
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	
	public void onDataReady(Object data) {
		dataModel = (ItemsDataModel) data;
		items = dataModel.getItems();
		groups = dataModel.getGroups();
		// The handler runs these in posting order, so the covers are filled and any autostart
		// detail opened before the gallery is set up and the progress bar hidden.
		handler.post(itemsReady);
		handler.post(groupsReady);
	}
	private Runnable itemsReady = new Runnable() {
		public void run() {
			imageAdapter.setItems(items);
			// An autostart section id is acted on once and cleared whether or not it was found; a
			// position of -1 means the id is not in this feed, so no detail opens.
			if (autostartDetailSectionId != null) {
				int position = dataModel.getPosition(autostartDetailSectionId);
				if (position != -1) {
					showDetail(position);
				}
				autostartDetailSectionId = null;
			}
		}
	};
	
	private Runnable groupsReady = new Runnable() {
		public void run() {
			// The gallery shows only with two or more groups; with one group it is hidden, since
			// there is nothing to choose.
			if (groups.size() > 1) {
				gallery.setVisibility(View.VISIBLE);
				galleryAdapter.setItems(groups, 0);
			}
			else {
				gallery.setVisibility(View.GONE);
			}
			progress.setVisibility(View.GONE);
		}
	};
	
	
	private void showDetail(int position) {
		Intent i = new Intent(getApplicationContext(), ItemsPreview.class);
		// The detail screen gets the item's "id" value and the same itemType used for the feed.
		i.putExtra("com.zalralor.application.guid", items.get(position).getValue("id"));
		i.putExtra("com.zalralor.application.itemType", itemType);
		startActivity(i);
	}
	
	
	private class onItemsItemClickListener implements CoverAdapterView.OnItemClickListener {
		public void onItemClick(CoverAdapterView<?> parent, View view, int position, long id) {
			showDetail(position);
		}
	}
	   
	 
   private class OnItemsItemSelectedListener implements CoverAdapterView.OnItemSelectedListener {
       public void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id) { 
    		title.setText(items.get(position).getValue("title"));
    		if (groups.size() > 1) {
        		// Maps the cover position to its group index; an item in the second group gives 1,
        		// which becomes both the highlighted and the selected gallery cell.
        		int galItemIndex = dataModel.getGroupPositionForItem(position);
    			galleryAdapter.setItems(groups, galItemIndex);
    			gallery.setSelection(galItemIndex);
    		}
       }
       public void onNothingSelected(CoverAdapterView<?> parent) {}
   }
   
   
   private class onGalleryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	   // Jumps the cover flow, animated, to the first item of the tapped group.
    	   coverFlow.setSelection(dataModel.getFirstItemPositionForGroup(groups.get(position)), true);
    	   // Marks the tapped group as current in the gallery adapter.
    	   if (groups.size() > 1) {
    		   galleryAdapter.setItems(groups, position);
    	   }
       }
   }
}
