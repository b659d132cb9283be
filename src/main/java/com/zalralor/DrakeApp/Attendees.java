/*
 * Lists attendees from a cached feed, with a debounced text search and a floating letter overlay
 * shown while scrolling. onCreate sets up the themed list, search field and overlay, then requests
 * the feed once. onDataReady stores the full list and posts attendeesReady. Typing a non-empty
 * query starts a two-second countdown thread, which then runs a background substring search into
 * filteredAttendees and posts filteredAttendeesReady. All view changes are posted through the
 * handler, and onScroll shares the mShowing and mPrevLetter state with the RemoveWindow runnable.
 */
package com.zalralor.DrakeApp;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.AttendeesDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Attendees extends MoroListActivity {
	
	public static final String TAG = Attendees.class.getName();
	private String searchString, url;
	private EditText searchEdt;
	private ImageButton searchBtn;
	private Handler handler = new Handler();
	private MediaPlayerLayout mediaPlayer;
	private ProgressBar progress;
	/**
	 * attendees holds the full feed list. filteredAttendees is one reused list, cleared on every
	 * text change and refilled by the search thread.
	 */
	private ArrayList<DataRow> attendees, filteredAttendees = new ArrayList<DataRow>();
	private AttendeesListAdapter listAdapter;
	private ConfigurationManager confMan;
	/**
	 * Seconds counted by the countdown thread; countDown resets it to 0 on each keystroke.
	 */
	private int counter;
	/**
	 * Starts true while the overlay is INVISIBLE. The first scroll therefore only schedules
	 * removeWindow, which sets it false, and later scrolls onto a new letter make the overlay
	 * visible.
	 */
	private boolean mShowing;
	/**
	 * The null char differs from any real initial, so the first letter compared always counts as a
	 * change.
	 */
	private char mPrevLetter = Character.MIN_VALUE;
	private TextView mDialogText;
	private Thread counterThread;
	private LinearLayout bookmarkHolder;
	private RemoveWindow mRemoveWindow = new RemoveWindow();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.attendees);
		setProgressBarIndeterminateVisibility(true);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		url = confMan.getAttendeesUrl();
		
		mShowing = true;
		
		RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		progress = (ProgressBar)findViewById(R.id.progress);
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		
		listAdapter = new AttendeesListAdapter(this);
		setListAdapter(listAdapter);
		getListView().setOnItemClickListener(listAdapter);
		// Using the progress bar as the empty view makes the spinner appear whenever the adapter
		// has no rows.
		getListView().setEmptyView(progress);
		getListView().setOnScrollListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		
		TextView searchLabel = (TextView)findViewById(R.id.search_label);
		searchLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
		StringBuffer sb = new StringBuffer(getString(R.string.search));
		sb.append(getString(R.string.input_field_char));
		searchLabel.setText(sb.toString());
		searchEdt = (EditText)findViewById(R.id.search_text);
		searchEdt.addTextChangedListener(new TextWatcherAdapter() {
			
			@Override
			public void afterTextChanged(Editable s) {

  	    		filteredAttendees.clear();
  	    		
				searchString = s.toString().trim().toLowerCase();
				// An empty query restores the full list at once, with no countdown.
				if (searchString.length() == 0) {
					handler.post(attendeesReady);
				}
				else {
					countDown();
				}
			}
		});
		
		searchBtn = (ImageButton)findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the field also fires afterTextChanged with an empty query, which posts
				// attendeesReady; the post below repeats that only when a non-empty list is
				// loaded.
				searchEdt.setText("");
				if (attendees != null && !attendees.isEmpty()) {										
					handler.post(attendeesReady);
				}
			}
		});
		
		bookmarkHolder = (LinearLayout)findViewById(R.id.bookmark_holder);
		
    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	mDialogText = (TextView)inflater.inflate(R.layout.list_position, null);
    	mDialogText.setTextColor(ThemeManager.getListTextColorBody(confMan));
    	mDialogText.setVisibility(View.INVISIBLE);
    	
    	// The overlay neither takes focus nor touches, so list scrolling and typing continue
    	// underneath it; it is added as a child of bookmarkHolder.
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT,
    	        WindowManager.LayoutParams.TYPE_APPLICATION,
    	        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    	        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
    	        PixelFormat.TRANSLUCENT);
    	bookmarkHolder.addView(mDialogText, lp);
    	
		LinearLayout navContainer = (LinearLayout)findViewById(R.id.navigation_container);
	    new NavigationBar(this, "AttendeesCacheProxy", navContainer);
	    
	    // The feed is requested only once per creation, not on resume.
	    getAttendees();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	private void getAttendees() {
		
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "AttendeesCacheProxy", this);
	}
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      
		try {
			// The letter comes from the last_name of the row at firstVisibleItem in the full
			// attendees list. Any exception, such as a null list, an empty name or an out-of-range
			// index, skips the whole update.
			char firstLetter = attendees.get(firstVisibleItem).getValue("last_name").charAt(0);
	   
	        if (!mShowing && firstLetter != mPrevLetter) {
	            mShowing = true;
	            mDialogText.setVisibility(View.VISIBLE);
	        }

	        mDialogText.setText(((Character)firstLetter).toString());
	        // Removing and reposting the single RemoveWindow instance keeps the overlay up until 2
	        // seconds after the last scroll event.
	        handler.removeCallbacks(mRemoveWindow);
	        handler.postDelayed(mRemoveWindow, 2000);
	        mPrevLetter = firstLetter;
		}
		catch (Exception e) {}
    }
	
	private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }
	
	private void searchText() {
		
		// Matching runs off the UI thread. Each row's first name, last name and company are
		// lowercased and joined with spaces, then checked for the query as a substring; for
		// example, "ann lee acme" matches "lee a".
		Thread searchThread = new Thread() {
			
			public void run() {
				
				if (attendees != null) {
					
					for (DataRow item : attendees) {
						try {
							String fName = item.getValue("first_name").toLowerCase();
							String lName = item.getValue("last_name").toLowerCase();
							String company = item.getValue("company").toLowerCase();
							String allTogether = fName + " " + lName + " " + company;
							if (allTogether.contains(searchString)) {
								filteredAttendees.add(item);
							}
						}
						catch (Exception e) {}
					}
					handler.post(filteredAttendeesReady);
				}
			}
		};
		searchThread.start();
	}
	
	// Starts the search two seconds after the last text change
	private void countDown() {
		
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		// Resetting the counter and interrupting the previous countdown means only a thread that
		// sleeps twice undisturbed runs searchText. An interrupted sleep lands in the empty catch,
		// so that thread exits without searching.
		counter = 0;

		if (counterThread != null && !counterThread.isInterrupted()) {
			counterThread.interrupt();
		}
		counterThread = new Thread() {
    	    
    		public void run() {
    			
    	        try {
    	        	while (counter < 2) {
    	        		
    	        		sleep(1000);
    	        		counter++;
    	        	}
    	        	
    	        	// The loop ends normally only with counter at 2 or more, so this holds unless
    	        	// another thread lowers counter first.
    	        	if (counter >= 2) {
    	        		searchText();
    	        		// The thread marks itself interrupted, so a later countDown sees
    	        		// isInterrupted() true and skips interrupting it.
    	        		interrupt();
    	        	}
    	        } 
    	        catch (InterruptedException e) {
    	        }
    	    }
    	};
    	counterThread.start();
	}
	
	private Runnable attendeesReady = new Runnable() {
		
		@Override
		public void run() {
			
			listAdapter.setItems(attendees);
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			searchBtn.requestFocus();
		}
	};
	
	/**
	 * Clears mShowing after a search, so the next scroll onto a different letter shows the overlay
	 * again.
	 */
	private Runnable filteredAttendeesReady = new Runnable() {
		
		@Override
		public void run() {
			
			listAdapter.setItems(filteredAttendees);
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			if (filteredAttendees == null || filteredAttendees.isEmpty()) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_no_search_results), Toast.LENGTH_SHORT).show();
			}
			mShowing = false;
		}
	};
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			mShowing = false;
		}
	};
	
	/**
	 * One shared instance is needed so that handler.removeCallbacks in onScroll can cancel the
	 * pending hide.
	 */
	private final class RemoveWindow implements Runnable {
        public void run() {
            removeWindow();
        }
    }
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		
		// The cast assumes the attendees feed yields an AttendeesDataModel.
		AttendeesDataModel dataModel = (AttendeesDataModel)data;
		attendees = dataModel.getAttendees();
		handler.post(attendeesReady);
	}

}
