/*
 * Turns scanned QR text into navigation. The constructor resolves the text through HttpClient,
 * then parseUri maps the URL's path to an activity name and a section index, using the
 * configuration's section tables. If a class with that name exists in the app package, it is
 * started with the index and an optional detail ID. Otherwise checkForPlainURL opens the URL in
 * any app that can view it, or shows the dead-code toast.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.Hashtable;

public class QRActivityStarter {
	
	public static final String TAG = QRActivityStarter.class.getName();

	private ConfigurationManager confMan;
	private String url;
	private String activityName;
	private int activityIndex;
	private Hashtable<String, String> sections;
	private String[] thisAppSections;
	private Context context;
	private String detailsSectionId;

	
	public QRActivityStarter(String url, Context context) {
		HttpClient client = HttpClient.getInstance(context);
		String finalUrl = client.executeHttpMethod(url, false);
		// A null result is treated as a dead code: only the toast is shown and no fields are set.
		if (finalUrl == null) {
			MoroToast.makeText(context, R.string.qr_code_dead, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL).show();
		} else {
			this.url = finalUrl;
			this.context = context;
			confMan = ConfigurationManager.getConfig(context);
			sections = confMan.getIPhoneToAndroidSectionMap();
			thisAppSections = confMan.getAllSections();
			confMan.getSectionsHash();
			Logger.logd(TAG, url);
			parseUri();
			if (activityName != null) {
				Logger.logd(TAG, "Activity name is " + activityName);
				try {
					// Activity names are relative to the app package, so "Categories" becomes the
					// package name followed by ".Categories".
					String className = context.getPackageName() + "." + activityName;
					Class<?> c = Class.forName(className);
					Intent i = new Intent(context, c);
					// Required because the context may be the application context, which can only
					// start activities in a new task.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("com.zalralor.application.activityIndex", activityIndex);
					if (detailsSectionId != null) {
						i.putExtra("com.zalralor.autostartDetailSectionId", detailsSectionId);
						i.putExtra("com.zalralor.application.guid", detailsSectionId);
						Logger.loge(TAG, detailsSectionId);
					}
					context.startActivity(i);
				} catch (Exception e) {
					checkForPlainURL();
					Logger.logd(TAG, "Error starting activity " + e.getMessage() + " " + e.toString());
				}
			} else {
				checkForPlainURL();
				Logger.logd(TAG, "Activity name is 'null' from QR Scan Result: url=" + this.url);		
			}
		}
	}
	
	
	private void checkForPlainURL() {
		// Only text that contains an http or https URL is opened; anything else ends at the toast.
		if (!Utils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
			Logger.logd(TAG, "Attempting to navigate to plain URL: url=" + url);
			try {
				Uri uri = Uri.parse(url);
				// Checks that some app can handle the view intent before starting it.
				if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// Returning here skips the dead-code toast below.
					return;
				}
			} catch (Exception ex) {
				Logger.loge(TAG, ex.getMessage());
			}
		}
		// Reached when the text is not a web URL, when no app handles it, or when parsing throws.
		MoroToast.makeText(context, R.string.qr_code_dead, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL).show();
	}


	private void parseUri() {
		// Remove scheme
		String safeUrl = StringHelper.removeSpaces(url.substring(url.startsWith("https://") ? 8 : 7));
		// The part before '?' is the controller used for the lookups below.
		String[] parts = StringHelper.explode(safeUrl, "\\?");
		String controller = parts[0];		
		if (!ConfigurationManager.detailControllersToAndroidMap.containsKey(controller)) {
			try {
				// For a controller missing from the section map, activityName stays null, the
				// contains call throws into the empty catch, and the constructor then falls back
				// to the plain URL.
				activityName = sections.get(controller);
				activityIndex = getActivityIndex(controller);
				// Every section whose activity name contains "Categories" goes to the single
				// Categories activity, and the index tells the sections apart.
				if (activityName.contains("Categories")) {
					Logger.logd(TAG, "Activity index " + getActivityIndex(controller));
					activityName = "Categories";														
				}				
			} catch (Exception e) {				
			}
		} else {
			try {
				// Only the value after the first '=' is kept; for example, "video?id=42" gives
				// detailsSectionId "42".
				if (parts.length > 1 && !Utils.isEmpty(parts[1])) {
					String[] params = StringHelper.explode(parts[1], "=");
					if (params.length > 1) {
						detailsSectionId = params[1];
					}
				}
				Logger.loge(TAG, detailsSectionId);

			} catch (Exception e) {}
			
			try {
				activityName = ConfigurationManager.detailControllersToAndroidMap.get(controller);
				activityIndex = getActivityIndex(controller);
			} catch (Exception e) {}
		}
		
	}	
	
	
	/**
	 * Returns the section's position in the app's section list, or -1 when the section is absent.
	 */
	private int getActivityIndex(String section) {		
		for (int i = 0; i < thisAppSections.length; i++) {
			if (thisAppSections[i].equals(section)) {
				return i;
			}				
		}
		return -1;
	}

}
