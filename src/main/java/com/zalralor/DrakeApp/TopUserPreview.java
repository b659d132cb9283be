/*
 * Shows one ranked user's profile and activity points, loaded from a feed. onCreate reads the
 * user's device id and rank from the launching intent's extras and styles every view;
 * getTopUsers() then starts the fetch through Cache2, with this activity as the listener.
 * onDataReady keeps the parsed row in item and posts dataReady, which fills the texts and avatar
 * and clears the progress indicators. onDataError posts onError, which only clears the indicators.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TopUserPreviewDataModel;
import com.zalralor.views.ThreadedImageView2;

public class TopUserPreview extends MoroActivity {

	public final static String TAG = TopUserPreview.class.getName();
	
	private TextView comments;
	private TextView nickname;
	private TextView rank;
	private ThreadedImageView2 thumb;
	private TextView shares;
	private TextView likes;
	private TextView fanwall;
	private TextView total;
	private ConfigurationManager confMan;

	private TextView activeText;
	private TextView status;

	private TextView commentsLabel;

	private TableRow likesRow;
	private TextView likesLabel;

	private TextView fanwallLabel;

	private TableRow sharesRow;
	private TextView sharesLabel;

	private TextView totalLabel;

	private TextView statsLabel;
	private TableLayout statsTable;

	private LinearLayout totalWrapper;
	/**
	 * Identifies the user shown. It builds the lookup URL and is passed to both avatar click
	 * listeners.
	 */
	private String deviceId;
	/**
	 * Rank text from the extras, shown with a leading "#"; it is not taken from the feed.
	 */
	private String userRank;

	private LinearLayout contentWrapper;

	/**
	 * Set in onDataReady just before dataReady is posted, so dataReady reads the row that was just
	 * stored.
	 */
	private DataRow item;

	private ProgressBar progress;

	/**
	 * Created during activity construction, so dataReady and onError run on that thread.
	 */
	private Handler handler = new Handler();
	private LinearLayout headerWrapper;

	/**
	 * Fills every view from the row's named values and also sets the labels, with the stats and
	 * total headings in upper case.
	 */
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {

			nickname.setText(item.getValue("nickname"));
			
			String thumbUrl = item.getValue("profile_image");
			thumb.setImageUrl(thumbUrl);
			
			thumb.setOnClickListener(new OnAvatarClickListener(getApplicationContext(), deviceId));	

			String created = item.getValue("created");
			activeText.setText(String.format(getString(R.string.active_since), created));
			
			String statusStr = item.getValue("status");
			status.setText(statusStr);

			total.setText(item.getValue("total"));
			comments.setText(item.getValue("total_comments"));
			likes.setText(item.getValue("total_likes"));
			fanwall.setText(item.getValue("total_fanwall"));
			shares.setText(item.getValue("total_shared"));

			rank.setText("#" + userRank);

			statsLabel.setText(getString(R.string.stats).toUpperCase());
			totalLabel.setText(getString(R.string.total_points).toUpperCase());

			commentsLabel.setText(R.string.comments);
			likesLabel.setText(R.string.likes);
			fanwallLabel.setText(R.string.fan_wall_posts);
			sharesLabel.setText(R.string.shares);
			
			Display display = ((WindowManager) TopUserPreview.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  				
			
			// The header opens the same avatar listener as the thumbnail, for the same device id.
			headerWrapper.setOnClickListener(new OnAvatarClickListener(getApplicationContext(), deviceId));
			
			// The header is hidden when the display's reported orientation equals
			// ORIENTATION_PORTRAIT, and shown otherwise.
			if(display.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
				headerWrapper.setVisibility(View.GONE);
			} else {
				headerWrapper.setVisibility(View.VISIBLE);
			}

			// Shows the stats and clears both progress indicators: the bar in the layout and the
			// title-bar spinner.
			contentWrapper.setVisibility(View.VISIBLE);

			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	/**
	 * On a failed fetch only the progress indicators are cleared; the views keep whatever the
	 * layout gave them.
	 */
	private Runnable onError = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window feature requests after
		// content is set. It enables the title-bar spinner toggled below and in the callbacks.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.topuser_preview);

		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		// Both values come from the launching intent under these keys.
		Bundle extras = getIntent().getExtras();
		deviceId = extras.getString("com.zalralor.application.deviceId");
		userRank = extras.getString("com.zalralor.application.rank");

		thumb = (ThreadedImageView2) findViewById(R.id.thumb);
		thumb.init(null, null, 76, 76);
		thumb.setRoundedCorner(12);

		nickname = (TextView) findViewById(R.id.nickname);
		nickname.setTextColor(confMan.getListColorTextTitle());

		activeText = (TextView) findViewById(R.id.active_text);
		activeText.setTextColor(confMan.getListColorTextInfo());
		activeText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));
		
		status = (TextView) findViewById(R.id.status);
		status.setTextColor(confMan.getListColorTextInfo());

		int even = confMan.getListColorEven();
		int odd = confMan.getListColorOdd();
		ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);

		// Three row backgrounds from the list colors: the likes row gets corner radius 0, the
		// shares row gets per-corner radii, and the stats table gets radius 7.
		GradientDrawable evenRowBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(odd, odd, 0, even, 1);			
		GradientDrawable roundedRowBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), new float[]{0,0,0,0,7,7,7,7}, confMan.getListColorEven(), 1);
		GradientDrawable tableBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(even, even, 7, even, 1);
		
		scrollView.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		commentsLabel = (TextView) findViewById(R.id.comments_label);
		commentsLabel.setTextColor(confMan.getListColorTextTitle());

		comments = (TextView) findViewById(R.id.comments);
		comments.setTextColor(confMan.getListColorTextBody());

		likesRow = (TableRow) findViewById(R.id.likes_row);
		likesRow.setBackgroundDrawable(evenRowBg);

		likesLabel = (TextView) findViewById(R.id.likes_label);
		likesLabel.setTextColor(confMan.getListColorTextTitle());

		likes = (TextView) findViewById(R.id.likes);
		likes.setTextColor(confMan.getListColorTextBody());

		fanwallLabel = (TextView) findViewById(R.id.fanwall_label);
		fanwallLabel.setTextColor(confMan.getListColorTextTitle());

		fanwall = (TextView) findViewById(R.id.fanwall);
		fanwall.setTextColor(confMan.getListColorTextBody());

		sharesRow = (TableRow) findViewById(R.id.shares_row);
		sharesRow.setBackgroundDrawable(roundedRowBg);

		sharesLabel = (TextView) findViewById(R.id.shares_label);
		sharesLabel.setTextColor(confMan.getListColorTextTitle());

		shares = (TextView) findViewById(R.id.shares);
		shares.setTextColor(confMan.getListColorTextBody());

		statsLabel = (TextView) findViewById(R.id.stats_label);
		statsLabel.setTextColor(confMan.getListColorTextInfo());
		
		totalLabel = (TextView) findViewById(R.id.total_label);

		total = (TextView) findViewById(R.id.total);

		rank = (TextView) findViewById(R.id.rank);

		statsTable = (TableLayout) findViewById(R.id.stats_table);
		statsTable.setBackgroundDrawable(tableBg);

		totalWrapper = (LinearLayout) findViewById(R.id.total_wrapper);
		Drawable totalBg = getResources().getDrawable(R.drawable.total_points_box);	
		totalWrapper.setBackgroundDrawable(totalBg);

		headerWrapper = (LinearLayout) findViewById(R.id.header_wrapper);
		headerWrapper.setBackgroundColor(confMan.getWindowBackground());
		
		contentWrapper = (LinearLayout) findViewById(R.id.stats_wrapper);	
		contentWrapper.setBackgroundColor(confMan.getWindowBackground());

		progress = (ProgressBar) findViewById(R.id.progress);

		// The fetch starts last, after every view the callbacks touch has been looked up.
		getTopUsers();
	}


	/**
	 * Shows both progress indicators, builds the lookup URL for deviceId and asks Cache2 for the
	 * feed. Results come back through onDataReady or onDataError.
	 */
	private void getTopUsers() {
		
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);

		String url = confMan.getTopUsersLookupUrl(deviceId);

		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "TopUserPreview", this);
	}

	@Override
	public void onDataError(Exception ex) {
		handler.post(onError);
	}

	@Override
	public void onDataReady(Object msg) {
		// msg has to be a TopUserPreviewDataModel; any other type throws ClassCastException here.
		TopUserPreviewDataModel dataModel = (TopUserPreviewDataModel)msg;
		item = dataModel.getItem();
		// View updates are handed to the handler rather than done here.
		handler.post(dataReady);
	}
}
