/*
 * Shows how many people are going to (or went to) a tour date, lists those users, and lets this
 * device post its own attendance. onCreate reads the tour id, count, type and calendar entry from
 * the intent extras, themes the views and calls getTours, which asks Cache2 for the users feed.
 * The feed callbacks and the attendance worker thread never touch views directly; they post
 * Runnables to handler, which was built with the activity. Releasing the button sends the
 * attendance request on a worker thread, stores the reply in requestResult, then posts
 * requestResultReady and a fresh getTours in that order.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourGoingUsersDataModel;

import java.util.ArrayList;

public class TourGoing extends MoroListActivity {

	public static final String TAG = TourGoing.class.getName();

	private ConfigurationManager confMan;
	private TextView goingTxt, goingButton;
	private ProgressBar progress;
	/**
	 * going is the attendee count as text from the extras and is parsed again each time the label
	 * is built; requestResult is written by the worker thread and later read on the handler's
	 * thread by requestResultReady and getTours.
	 */
	private String going, url, deviceId, requestResult, id;
	private LinearLayout content;
	/**
	 * Type 0 selects past-tense wording ("went"); 1 and any other value select "going".
	 */
	private int type;
	private TourGoingListAdapter listAdapter;
	private TourGoingUsersDataModel dataModel;

	private ArrayList<DataRow> goingUsers = new ArrayList<DataRow>();
	private Handler handler = new Handler();
	/**
	 * Only a non-empty list replaces the adapter items, but both branches rebuild the label from
	 * the going extra, so the number shown never comes from the list size.
	 */
	private Runnable usersReady = new Runnable() {
		@Override
		public void run() {
			if (goingUsers != null && goingUsers.size() > 0) {
				listAdapter.setItems(goingUsers);
				goingTxt.setText(makeGoingText());
			} else {
				goingTxt.setText(makeGoingText());
			}
			progress.setVisibility(View.GONE);
		}
	};
	/**
	 * On a feed failure the spinner is hidden and the label rebuilt; the list keeps whatever it
	 * showed before.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			goingTxt.setText(makeGoingText());
		}
	};
	/**
	 * The server reply is parsed as an int: a nonzero value shows a toast, and dialog 0 (add to
	 * calendar) is offered for any value that parses, including 0. A null or non-numeric reply
	 * throws inside the try, so neither appears.
	 */
	private Runnable requestResultReady = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			try {
				final int result = Integer.parseInt(requestResult);
				if (result != 0) {
					Toast.makeText(getApplicationContext(), getText(R.string.request_submitted_successfully),
							Toast.LENGTH_SHORT).show();
				}
				showDialog(0);
			} catch (final Exception e) {

			}
		}
	};
	private DataRow calendarItem;
	private ArrayList<String> keys, vals;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_going);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		final Bundle extras = getIntent().getExtras();
		id = extras.getString("com.zalralor.application.id");
		going = extras.getString("com.zalralor.application.going");
		type = extras.getInt("com.zalralor.application.type");
		keys = extras.getStringArrayList("com.zalralor.application.keys");
		vals = extras.getStringArrayList("com.zalralor.application.vals");
		// This is the tour calendar entry
		calendarItem = new DataRow(keys, vals);

		content = (LinearLayout) findViewById(R.id.content);

		content.setBackgroundColor(confMan.getWindowBackground());

		goingTxt = (TextView) findViewById(R.id.persons_going);
		goingTxt.setTextColor(ThemeManager.getListTextColorBody(confMan));
		progress = (ProgressBar) findViewById(R.id.progress);

		goingButton = (TextView) findViewById(R.id.going_button);
		goingButton.setText(makeGoingButtonText());
		goingButton.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		goingButton.setTextColor(ThemeManager.getButtonTextColor(confMan));
		goingButton.setOnTouchListener(new OnGoingButtonTouchListener());

		// As the list's empty view, the spinner stays visible until the adapter has items.
		getListView().setEmptyView(progress);

		listAdapter = new TourGoingListAdapter(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		setListAdapter(listAdapter);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		getTours();

	}

	private void getTours() {
		progress.setVisibility(View.VISIBLE);
		url = confMan.getToursGoingUsers(id);

		// After "I'm going" was posted the list is read anew, not from the disk copy.
		Cache2.getInstance().getFeed(url, getApplicationContext(), requestResult != null, "TourGoingUsers", this);
	}

	/**
	 * Example: going "3" and type 1 give "3  persons going" (two spaces after the number); going
	 * "1" and type 0 give "1  person went". A null or non-numeric going makes parseInt throw
	 * NumberFormatException, so the count becomes 0 with the plural word.
	 */
	private String makeGoingText() {
		String goingWentText = "";
		String peoplePersonText = "";

		switch (type) {
		case 0:
			goingWentText = getString(R.string.went);
			break;
		case 1:
			goingWentText = getString(R.string.going);
			break;
		default:
			goingWentText = getString(R.string.going);
			break;
		}

		int numPeople = 0;
		try {
			numPeople = Integer.parseInt(going);
			if (numPeople > 1) {
				peoplePersonText = getString(R.string.persons);
			} else if (numPeople == 1) {
				peoplePersonText = getString(R.string.person);
			} else {
				peoplePersonText = getString(R.string.persons);
			}
		} catch (final NumberFormatException e) {
			numPeople = 0;
			peoplePersonText = getString(R.string.persons);
		}

		return numPeople + "  " + peoplePersonText + " " + goingWentText.toLowerCase();

	}

	/**
	 * Type 0 joins R.string.i with "went"; every other type joins R.string.iam with "going". The
	 * verb is lowercased, as in makeGoingText.
	 */
	private String makeGoingButtonText() {
		String wentGoingText = "";
		String iText = "";

		switch (type) {
		case 0:
			wentGoingText = getString(R.string.went);
			iText = getString(R.string.i);
			break;
		case 1:
			wentGoingText = getString(R.string.going);
			iText = getString(R.string.iam);
			break;
		default:
			wentGoingText = getString(R.string.going);
			iText = getString(R.string.iam);
			break;
		}
		return iText + " " + wentGoingText.toLowerCase();
	}

	@Override
	public void onDataError(final Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(final Object data) {
		dataModel = (TourGoingUsersDataModel) data;
		goingUsers = dataModel.getItems();
		handler.post(usersReady);
	}

	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		return new AlertDialog.Builder(TourGoing.this).setIcon(R.drawable.icon)
				.setTitle(R.string.add_to_calendar_dialog_title).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						makeCalendarEvent();
						dismissDialog(0);
					}
				}).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dismissDialog(0);
					}
				}).setMessage(getString(R.string.add_to_calendar_dialog_message)).create();
	}

	private void makeCalendarEvent() {
		final SharingHelper sh = new SharingHelper(getApplicationContext());
		sh.createCalendarEvent(calendarItem, getApplicationContext());
	}

	/**
	 * Returning true for every event consumes the whole gesture, so ACTION_UP reaches this
	 * listener. The button is disabled on release so that a second tap cannot start another
	 * request.
	 */
	private class OnGoingButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			boolean isMoving = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!isMoving) {

					progress.setVisibility(View.VISIBLE);
					goingButton.setEnabled(false);

					final Thread t = new Thread() {
						@Override
						public void run() {
							final HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
							// The HTTP call runs off the UI thread. deviceId and the tour id
							// together build the URL that records this device as attending.
							requestResult = httpClient.makeHttpGetRequestGetString(confMan.getPostGoingUrl(deviceId, id));
							// The handler runs posts in order, so the toast and dialog are handled
							// before the list is refetched. Because requestResult is set by then,
							// getTours reads the list anew.
							handler.post(requestResultReady);
							handler.post(new Runnable() {
								@Override
								public void run() {
									getTours();
								}
							});

						}
					};
					t.start();

				}
				v.setBackgroundDrawable(ThemeManager.getDisabledButtonBackground(confMan));

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			return true;
		}
	}

}
