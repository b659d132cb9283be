package com.zalralor.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalralor.DrakeApp.R;
import com.zalralor.models.DataRow;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SharingHelper {
	public static final String TAG = SharingHelper.class.getName();
	private ConfigurationManager confMan;
	private Context context;

	public static final String SHARE_TYPE_DEFAULT = "text/html";
	public static final String SHARE_TYPE_JPEG = "image/jpeg";
	public static final String SHARE_TYPE_PNG = "image/png";

	public static final int SHARING_OPTION_SAVE = 0;
	public static final int SHARING_OPTION_SHARE = 1;
	public static final int SHARING_OPTION_TWITTER = 0;
	public static final int SHARING_OPTION_CONTACT = 2;
	public static final int SHARING_OPTION_CALENDAR = 2;
	public static final int SHARING_OPTION_MESSAGE = 1;
	
	public SharingHelper(Context c) {
		context = c;
		confMan = ConfigurationManager.getConfig(c);		
	}
	
	/**
	 * Allow the user to send something in an email to someone they know.
	 * 
	 * @param from App or Band Name
	 * @param title
	 * @param type (e.g. "image/jpeg")
	 * @param whereFrom section of the app the item comes from
	 * @param filePath optional attachment
	 * @param extraBody body to use instead of the generated one
	 */
	public void email(CharSequence from, CharSequence title, String type, String whereFrom, 
		String filePath, String extraBody) {
					
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.setType(type);
		String body = "";
		String whereSpecific = "";
		
		if (whereFrom.equals("Music")) {
			whereSpecific = "Track";
		} else if (whereFrom.equals("News")) {
			whereSpecific = "News";
		} else if (whereFrom.equals("Photos")) {
			whereSpecific = "Photo";
		} else if (whereFrom.equals("Discography")) {
			whereSpecific = "Disc";
		} else if (whereFrom.equals("TipCalculator")) {
			whereSpecific = "Receipt";
		}
		if (!TextUtils.isEmpty(extraBody)) {
			body = extraBody;
		} else {
			body = this.makeBody(whereSpecific, from, whereFrom);
		}	
		String subject = "I found this in the " + from + " Android App";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, body);		
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				
		if (filePath != null) { 
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));
		}

		try {
			context.startActivity(Intent.createChooser(sharingIntent, from + " " + title));
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
			Toast.makeText(context, context.getString(R.string.error_could_not_share), Toast.LENGTH_SHORT).show();
		}	     
	}

	public String shareTwitter(String deviceId, 
		String shareType, 
		CharSequence body, 
		CharSequence title, 
		String itemGuid) {
		PreferenceManager prefMan = new PreferenceManager(context);
		HttpClient httpClient = HttpClient.getInstance(context);
		String url = confMan.getShareUrl(deviceId);	
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("post_type", "twitter"));
		params.add(new BasicNameValuePair("share_type", shareType));
		params.add(new BasicNameValuePair("app_title", confMan.getAppName()));
		if (title != null) {
			params.add(new BasicNameValuePair("item_title", title.toString()));
		}
		params.add(new BasicNameValuePair("twitterusername", URLDecoder.decode(prefMan.getStringPreference(PreferenceManager.PREFERENCE_TWITTER_USERNAME))));
		params.add(new BasicNameValuePair("twitterpassword", URLDecoder.decode(prefMan.getStringPreference(PreferenceManager.PREFERENCE_TWITTER_PASS))));
		if (itemGuid != null) {
			params.add(new BasicNameValuePair("item_guid", itemGuid));
		}
		return httpClient.postRequest(url, params);
	}
	
	/**
	 *  Allow the user to move directly to a Calendar screen and save an event.
	 *  
	 * @param calendarItem Tour information.
	 * @param c a Context
	 */
	public void createCalendarEvent(DataRow calendarItem, Context c) {
		try {
		Intent event = new Intent(Intent.ACTION_EDIT);
		        event.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        event.setType("vnd.android.cursor.item/event");
		        event.putExtra("title", calendarItem.getValue("venue"));
		        event.putExtra("description", calendarItem.getValue("body"));
		        String location = calendarItem.getValue("address");
		        event.putExtra("eventLocation", location);

		        long startTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(calendarItem.getValue("timestamp"));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
		        long calTimeStart= cal.getTimeInMillis() - startTime + startTime;	
		        long twoHoursInMs = 2 * 3600000;
		        long calTimeEnd = calTimeStart + twoHoursInMs; 
		        event.putExtra("beginTime", calTimeStart);
		        event.putExtra("endTime", calTimeEnd);	
		        c.startActivity(event);
		} catch (Exception e) {
			//Not going to do anything with this at the moment.
		}
	}
	
	/**
	 *  Allow the user to move directly to a Contact screen and save an event.
	 *  
	 * @param contact DataRow containing info to use as defaults in Contact panel.
	 * @param c a Context
	 */
	public void createContactEvent(DataRow contact, Context c) {
		try {
			Intent event = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			event.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			event.setType("vnd.android.cursor.item/person");
			event.putExtra("phone", contact.getValue("phone"));
			event.putExtra("name", contact.getValue("name"));
			c.startActivity(event);
		} catch (Exception e) {
			//Failed to save contact, do nothing
			e.printStackTrace();
			
		}
	}	
	
	/**
	 * Create the body of the email
	 * 
	 * @param what whose or which Object
	 * @param from App or Band Name
	 * @param place section of the app the item comes from
	 * @return String
	 */
	private String makeBody(CharSequence what, CharSequence from, String place) {
		String body = "";
		try {
			String downloadUrl = confMan.getRoadieLink();
			
			if (place.equals("TipCalculator")) {
				body = "";
			} else {
				body = "Hi,\n\nI just found this " + what + " from the " + from +" Android App and thought you'd enjoy it.\n\n Download the " + from + " Android App from " +  downloadUrl;
			}		
		} catch (Exception e) {	}
		return body;
	}
}
