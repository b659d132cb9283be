/*
 * Shows the discography as a cover flow of albums and opens an album preview on tap or through an
 * autostart section id. onCreate builds the views and calls getAlbums, which builds the URL from
 * the device id and the inherited categoryId and asks Cache2 for it, passing this activity as
 * listener. onDataReady stores the model and its rows, then posts albumsReady to the UI-thread
 * handler. albumsReady fills the adapter, clears both progress indicators and handles autostart.
 * onDataError posts error, which only clears the indicators. Selecting a cover shows its title,
 * and a long press opens the full-size image.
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
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.DiscographyDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Discography extends MoroActivity {
	
	public static final String TAG = Discography.class.getName();

	private ConfigurationManager confMan;
	private DiscographyDataModel dataModel;
	private MediaPlayerLayout mediaPlayer;
	private CoverFlow coverFlow;
	private CoverFlowImageAdapter listAdapter;
	private TextView title;
	private ProgressBar progress;
	private ArrayList<DataRow> items;
	
	private String deviceId;
	private String dataSource;
	
	/**
	 * Created on the main thread, so feed callbacks post their UI updates through it to that
	 * thread.
	 */
	private Handler handler = new Handler();

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the title-bar spinner used below is not
		// available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.discography);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("DiscViewController", getApplicationContext()));
		setProgressBarIndeterminateVisibility(true);
		
		TelephonyManager tm =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();		
		
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		listAdapter = new CoverFlowImageAdapter(this, 0, "cfimage");
		coverFlow.setAdapter(listAdapter);
		coverFlow.setCallbackDuringFling(false);
		coverFlow.setSpacing(-115);
		coverFlow.setOnItemClickListener(new onDiscItemClickListener());
		coverFlow.setOnItemSelectedListener(new OnDiscItemSelectedListener());
		coverFlow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (confMan.isMusicSection() && mediaPlayer.isPlayerOpen) {
						mediaPlayer.setPlayerUiState(1);
					}
				}
				catch (Exception e) {}
				// Returning false lets the touch go on to the cover flow for scrolling and clicks;
				// the empty catch swallows any failure in the player check.
				return false;
			}
		});
		// Registering makes a long press on a cover reach onCreateContextMenu.
		registerForContextMenu(coverFlow);

		progress = (ProgressBar) findViewById(R.id.progress);
		title = (TextView) findViewById(R.id.title);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "Discography", (LinearLayout)findViewById(R.id.navigation_container));

		getAlbums();
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		Intent i = new Intent(getApplicationContext(), ImagePreview.class);
		// Previews the album's "fullsize" value rather than its cover image, using the selected
		// item id as the index into items.
		i.putExtra("com.zalralor.application.thumbnail", items.get((int) coverFlow.getSelectedItemId()).getValue("fullsize"));
		i.putExtra("com.zalralor.application.id", "");
		i.putExtra("com.zalralor.application.title", "");
		startActivity(i);
	}
	
	
	private void getAlbums() {
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		dataSource = confMan.getDiscographyUrl(deviceId, categoryId);
		// The spinner and progress bar stay visible until albumsReady or error runs on the
		// handler.
		Cache2.getInstance().getFeed(dataSource, getApplicationContext(), false, "Discography", this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	
	public void onDataError(Exception e) {
		handler.post(error);
	}
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			// Both indicators are cleared so the screen stops showing loading after a failed
			// fetch; no items are set.
			setProgressBarIndeterminateVisibility(false);
		}
	};

	
	public void onDataReady(Object data) {
		dataModel = (DiscographyDataModel) data;
		items = dataModel.getData();
		
		handler.post(albumsReady);
	}
	private Runnable albumsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			// An autostart section id is acted on once and cleared whether or not it was found; a
			// position of -1 means the album is not in this feed.
			if (autostartDetailSectionId != null) {
				int pos = dataModel.getPosition(autostartDetailSectionId);
				if (pos != -1) {
					showPreview(pos);
				}
				autostartDetailSectionId = null;
			}
		}
	};
	
	
	private void showPreview(int position) {
		Intent i = new Intent(getApplicationContext(), DiscographyPreview.class);
		// The preview is keyed by the album's "guid" value, not by its position.
		i.putExtra("com.zalralor.application.guid", items.get(position).getValue("guid"));
		startActivity(i);
	}
	
	
	private class onDiscItemClickListener implements CoverAdapterView.OnItemClickListener {
		public void onItemClick(CoverAdapterView<?> parent, View view, int position, long id) {
			showPreview(position);
		}
	}
	   
	 
   private class OnDiscItemSelectedListener implements CoverAdapterView.OnItemSelectedListener {
       public void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id) { 
    		// Shows the title of the centred album, looked up by the same position in items.
    		title.setText(items.get(position).getValue("title"));
       }
       public void onNothingSelected(CoverAdapterView<?> parent) {}
   }
}
