package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

/**
 * The sessions section: the tour feed as one list, upcoming sessions first, then past ones. A row
 * opens its detail in TourPreview (ConfigurationManager.SESSIONS_PREVIEW).
 */
public class Sessions extends MoroListActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = Sessions.class.getName();

	private ConfigurationManager confMan;
	private Handler handler = new Handler();
	private ProgressBar progress;
	private MediaPlayerLayout mediaPlayer;
	private SessionsListAdapter adapter;
	private ArrayList<DataRow> sessions = new ArrayList<DataRow>();

	private Runnable sessionsReady = new Runnable() {
		@Override
		public void run() {
			adapter.setItems(sessions);
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.sessions);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle(ConfigurationManager.CTRL_SESSIONS, getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		progress = (ProgressBar) findViewById(R.id.progress);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		adapter = new SessionsListAdapter(this);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());

		new NavigationBar(this, ConfigurationManager.SESSIONS, (LinearLayout) findViewById(R.id.navigation_container));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String url = confMan.getToursUrl(tm.getDeviceId(), categoryId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, ConfigurationManager.TOUR, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	public void onDataReady(Object data) {
		TourDataModel dataModel = (TourDataModel) data;
		ArrayList<DataRow> rows = new ArrayList<DataRow>(dataModel.getPastOrUpcomingTours(1));
		rows.addAll(dataModel.getPastOrUpcomingTours(0));
		sessions = rows;
		handler.post(sessionsReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), TourPreview.class);
		intent.putExtra("com.zalralor.application.guid", sessions.get(position).getValue("guid"));
		startActivity(intent);
	}

	/**
	 * One session per row: its date, its venue, and the long date with the start time.
	 */
	private class SessionsListAdapter extends MoroBaseListAdapter2 {

		public SessionsListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.sessions_item_row, parent, false);
			}
			DataRow row = items.get(position);
			TextView date = (TextView) rowView.findViewById(R.id.date);
			date.setText(row.getValue("when"));
			date.setTextColor(listTextColorTitle);
			TextView venue = (TextView) rowView.findViewById(R.id.venue);
			venue.setText(row.getValue("venue"));
			venue.setTextColor(listTextColorTitle);
			TextView longDate = (TextView) rowView.findViewById(R.id.long_date);
			String showtime = row.getValue("showtime");
			longDate.setText(Utils.isEmpty(showtime) ? row.getValue("longdate") : row.getValue("longdate") + "  " + showtime);
			longDate.setTextColor(listTextColor);
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
			return rowView;
		}

		public void setItems(ArrayList<DataRow> items) {
			this.items = items;
			notifyDataSetChanged();
		}
	}
}
