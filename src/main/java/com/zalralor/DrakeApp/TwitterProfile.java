/*
 * Shows a social profile page in a WebView, with the window's indeterminate spinner on until a
 * page finishes loading. When a userId is passed, the URL comes from ConfigurationManager using
 * userId and type; otherwise it comes from userName. With neither extra, nothing loads and the
 * spinner stays on.
 */
package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.helpers.ConfigurationManager;

public class TwitterProfile extends MoroActivity{	
	public final static String TAG = TwitterProfile.class.getName();
	
	private ConfigurationManager confMan;
	private WebView browser;
	private String type;	
	private String userId;
	private String userName;	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.twitter_profile);
		setProgressBarIndeterminateVisibility(true); 
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		userId = extras.getString("com.zalralor.application.userId");
		userName = extras.getString("com.zalralor.application.userName");
		type = extras.getString("com.zalralor.application.type");
		
		if (userName != null) {
			setTitle(userName);
		}
		
		browser = (WebView) findViewById(R.id.browser);
		browser.getSettings().setJavaScriptEnabled(true);	
		browser.setWebViewClient(new MyWebViewClient());

		if(userId != null){
			String url = confMan.getSocialAccountUrl(userId, type);
			browser.loadUrl(url);
		}
		else if(userName != null){
			browser.loadUrl(confMan.getTwitterAccountUrlByUsername(userName));		
		}		
	}
	
    private class MyWebViewClient extends WebViewClient {
    	/**
    	 * Loading every link in this same WebView and returning true keeps navigation inside the
    	 * activity instead of handing it to another app.
    	 */
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	browser.loadUrl(url);
	    	return true;
    	}
    	
    	public void onPageFinished(WebView view, String url) { 
    		// Runs for each finished page; after the first, it just keeps the spinner hidden.
    		setProgressBarIndeterminateVisibility(false);
    	}
    }

	@Override
	public void onDataError(Exception e) {
		
	}

	@Override
	public void onDataReady(Object data) {
		
	}
}
