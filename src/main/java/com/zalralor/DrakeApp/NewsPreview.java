/*
 * Shows one news item. onCreate reads the item's guid from the intent, sets up the WebView, and
 * getNews asks the Cache2 singleton for the detail feed, with this activity as the callback.
 * onDataReady and onDataError each post a Runnable to the main-thread handler. newsReady fills an
 * HTML asset template with the item's fields, loads it into the WebView and adds the share,
 * comment and favourite tabs; one second later delayed swaps the progress bar for the page. Script
 * in the page can call clickOnAndroid through the "demo" bridge to open Comments, and a
 * successfully posted comment opens Comments too.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NewsPreview extends MoroActivity implements OnUserActionCommentPost{

	public static final String TAG = NewsPreview.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	private WebView webview;
	private ProgressBar progress;
	private Bundle extras;
	private LinearLayout commentsBottomTabsContainer;
	private UserActionsTabs bottomTabs; 
	private ConfigurationManager confMan;
	private NewsDataModel dataModel;
	private String newsType;
	private String guid;
	/**
	 * Never reassigned here; it is passed as the parent id when the bottom tabs are configured.
	 */
	private String parentId = "0";
	private String deviceId;
	private String id;
	private DataRow item;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity; the data callbacks and the JavaScript bridge post through it to reach that
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs only after onDataReady has set item. It replaces the newsType and guid taken from the
	 * intent with the values in the fetched row, and sets id, which clickOnAndroid later forwards.
	 */
	private Runnable newsReady = new Runnable() {
		public void run() {
			newsType = item.getValue("type");
			// The title falls back to "News" when the row's type is empty.
			if(!Utils.isEmpty(newsType)){
				setTitle(StringHelper.capitalize(newsType));
			}else{
				setTitle(StringHelper.capitalize("News"));
			}
			id = item.getValue("id");
			guid = item.getValue("guid");
			String title = item.getValue("title");
			String fullpost = item.getValue("fullpost");
			String totalComments = item.getValue("total_comments");
			String timeAgo = item.getValue("timeago");
			
			AssetManager am = getApplicationContext().getResources().getAssets();
			StringBuilder sb = new StringBuilder();
						
			try{
				
				// Lines are appended with no separators, so the template's line breaks are
				// dropped. If the asset can't be read, the error is only logged and whatever was
				// read so far, possibly nothing, is used as the template.
				BufferedReader br = new BufferedReader(new InputStreamReader(am.open("htmltemplates/detail.html")));
				String temp;
				while((temp=br.readLine()) != null){
					sb.append(temp);
				}
			}catch(Exception e){
				Logger.logd(TAG, "Error forming webview: " + e.getMessage());
			}
			String htmltemplate = sb.toString();
			htmltemplate = StringHelper.constructNewsDetail(htmltemplate, totalComments, getString(R.string.comments), title, fullpost, timeAgo, getString(R.string.posted));
			
			webview.clearCache(true);
			// Using the asset folder as the base URL lets relative references in the template
			// resolve to files under assets.
			webview.loadDataWithBaseURL("file:///android_asset/", htmltemplate, "text/html", "UTF-8", null);
			
			bottomTabs.setSharingButton(true);
			bottomTabs.setCommentButton(true);
			bottomTabs.setFavoriteButton(true);
			bottomTabs.configure(newsType, guid, parentId);
			bottomTabs.setCommentPostingListener(NewsPreview.this);
			bottomTabs.setController((String) confMan.getAndroidToIPhoneSectionMap().get("News"));
			bottomTabs.setSharingParams(title, title, "text/html", "News");

			commentsBottomTabsContainer.addView(bottomTabs);
			
			// The WebView stays hidden and the spinner stays up for 1000 ms after the page is
			// loaded.
			handler.postDelayed(delayed, 1000);
		}
	};
	
	private Runnable delayed = new Runnable() {
		public void run() {
			webview.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * On failure only the spinner is hidden; the WebView is never made visible.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.news_preview);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // The device id becomes part of the news detail URL built in getNews.
        deviceId = tm.getDeviceId();
		progress = (ProgressBar)findViewById(R.id.progress);
        extras = getIntent().getExtras();
        newsType = extras.getString("com.zalralor.application.newsType");
        // This guid selects the feed URL and also picks the row out of the returned model in
        // onDataReady.
        guid = extras.getString("com.zalralor.application.guid");
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new MyWebChromeClient());
		// Script in the page reaches DemoJavaScriptInterface as window.demo.
		webview.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");

		commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		
        getNews();
    }
	
	private void getNews(){
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getNewsDetailUrl(deviceId, guid);
		Cache2 cache = Cache2.getInstance();
		// "this" is the listener that receives onDataReady or onDataError.
		cache.getFeed(url, getApplicationContext(), false, "News", this);
	}
	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	
	
	public void onDataReady(Object data) {
		dataModel = (NewsDataModel)data;
		// The model may hold several rows; only the one keyed by the intent's guid is shown.
		item = dataModel.getData(guid);
		handler.post(newsReady);
	}

	
	/**
	 * Confirming the result and returning true dismisses every JavaScript alert without showing
	 * any dialog.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return true;
		}
	}

	final class DemoJavaScriptInterface {
		/**
		 * Bridge methods run on a WebView background thread, so starting the activity is posted to
		 * the handler.
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			handler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent(getApplicationContext(), Comments.class);
					intent.putExtra("com.zalralor.application.commentType", newsType);
					intent.putExtra("com.zalralor.application.displayBottomTabs", true);
					intent.putExtra("com.zalralor.application.guid", guid);
					intent.putExtra("com.zalralor.application.id", id);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the media player reconnect each time the activity returns to the foreground.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
		
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id is delegated to the tabs, which own the sharing and comment dialogs.
		return bottomTabs.createDialog(id);
	}

	
	/**
	 * The parameters are ignored and the activity's own newsType and guid are used. Unlike
	 * clickOnAndroid, no id extra is sent.
	 */
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		Toast.makeText(getApplicationContext(), getText(R.string.comment_has_been_posted), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getApplicationContext(), Comments.class);
		intent.putExtra("com.zalralor.application.commentType", newsType);
		intent.putExtra("com.zalralor.application.displayBottomTabs", true);
		intent.putExtra("com.zalralor.application.guid", guid);
		startActivity(intent);
	}
}
