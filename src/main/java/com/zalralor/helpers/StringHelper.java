package com.zalralor.helpers;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.StringTokenizer;

public class StringHelper {
	public static final String TAG = StringHelper.class.getName();
	public static final int LAST_SEGMENT = -1;
	
	/**
	 * Capitalize all the first letters in a string and make them upper case.
	 * 
	 * @param str - String to capitalize.
	 * @return String - Capitalized string.
	 */
	public static String capitalize(String str) {
		if (str.length() == 0) { return str; }
		StringTokenizer st = new StringTokenizer(str);
		StringBuffer result = new StringBuffer();
		while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            result.append(tok.substring(0,1).toUpperCase()).append(tok.substring(1));
            if (st.hasMoreTokens()) {
                result.append(" ");
            }
        }
        return result.toString();
	}
	
	/**
	 * Remove any spaces in a String
	 * 
	 * @param original String to remove spaces from.
	 * @return String with all spaces removed.
	 */
	public static String removeSpaces(String original) {
		StringTokenizer st = new StringTokenizer(original, " ", false);
	    String t = "";
	    while (st.hasMoreElements()) {
	    	t += st.nextElement();
	    }
	    return t;
	}
	
	public static String convertBooleanBit(String bit) {
		if (Utils.isEmpty(bit) || bit.equals("0")) {
			return "false";
		} else {
			return "true";
		}
	}
	
	/**
	 * Helper to add left-padded spaces to a simple string-array-based adapter.
	 * 
	 * @param context
	 * @param stringArrayResourceId
	 * @param itemResourceId
	 * @param paddingSpacesCnt
	 * @return ArrayAdapter with padded-left Strings (i.e. " Spain")
	 */
	public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(Context context, int stringArrayResourceId, int itemResourceId, int paddingSpacesCnt) {
		ArrayAdapter<CharSequence> originalAdapter = ArrayAdapter.createFromResource(context, stringArrayResourceId, itemResourceId);
		ArrayAdapter<CharSequence> paddedAdapter = new ArrayAdapter<CharSequence>(context, itemResourceId);
		int cnt = originalAdapter.getCount();
		for (int i=0; i < cnt; i++) {
			StringBuffer sb = new StringBuffer();
			for(int j = 0; j < paddingSpacesCnt; j++) {
				sb.append(" ");
			}
			sb.append(originalAdapter.getItem(i));
			paddedAdapter.add(sb.toString());
		}
		return paddedAdapter;
	}
	
	/**
	 * Gets a String from a split String.
	 * 
	 * @param str to split.
	 * @param regexSeg regex pattern to split on.
	 * @param index of the segment to retrieve
	 * @return requested segment or null if error occurs or an invalid index.
	 */
	public static String getSplitStringPart(String str, String regexSeg, int index) {
		String[] temp = str.split(regexSeg);
		String s = null;
		try {
			if (index == LAST_SEGMENT) {
				s = temp[temp.length-1];
			} else {
				s = temp[index];
			}
		} catch (Exception e) {
			//Do nothing.
		}
		return s;
	}
	
	public static String buildString(String... things) {
		StringBuffer sb = new StringBuffer();
		int len = things.length;
		for (int i=0; i < len; i++) {
			sb.append(things[i]);
		}
		return sb.toString();
	}
		
	public static String[] explode(String toExplode, String regEx) {
		return toExplode.split(regEx);
	}

	/**
	 * Replace the values in a String and return the new String.
	 * Does not modify the incoming String.
	 * 
	 * @param html The string to act on which contains the items to replace.
	 * @param key The string to find and replace.
	 * @param value The string value to insert in place.
	 * @return
	 */
	public static String replaceValues(String html, String key, String value) {
		//Critical, will not replace if value is null.
		if (value!=null)
			return html.replace(key, value);
		else
			//This will result in the same html.
			return html;
	}	
	
	/**
	 * Set up the template for the HTML pages.
	 * 
	 * @return
	 */
	public static String getHtmlPage(String content, ConfigurationManager confMan) {
		String innerHtml = 		"<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" " + 
			"\"http://www.w3.org/TR/html4/loose.dtd\"><html><head>" +
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
			"<style type=\"text/css\">" +
			"body{ background-color: transparent;}" +
			"p{font-size:14px; color: #" + confMan.getListcolorTextBodyString().substring(3) + ";}" +
			"</style>" +
			"<title> </title></head><body>" +
			"<p>$replace$</p></body></html>";
		
		innerHtml = replaceValues(innerHtml, "$replace$", content);
		return innerHtml;
	}
	
	public static String makeHtmlPage(String prettyDate) {
		String html = "<html><header>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></header>" +
				"<body>" + prettyDate + "</body></html>";
		return html;
	}
	
	public static String constructNewsDetail(String section_news_detail,
											 String numComments,
											 String commLabel,
											 String title,
											 String fullPost,
											 String timeago,
											 String postedLabel) {
		
		String rest = replaceValues (section_news_detail, "$total_comments$", numComments);
		rest = replaceValues(rest, "$commentlabel$", commLabel);
		rest = replaceValues(rest, "$title$",title);
		rest = replaceValues(rest, "$fullpost$", fullPost);
		rest = replaceValues(rest, "$timeago$", timeago);
		rest = replaceValues(rest, "$postedlabel$", postedLabel);
		
		return rest;
	}

	public static String constructItemsDetail(String itemDetailTemplate, String bodyContent, String globalTextColor) {
		
		String rest = replaceValues(itemDetailTemplate, "$body$", bodyContent);
		rest = replaceValues(rest,"$globaltext$",globalTextColor);
		
		return rest;
	}

	
	
	public static String constructAboutPage(String aboutTemplate, String copyRightContent, String activeSince, Context context) {
		String rest=	replaceValues(aboutTemplate,"$appname$",ConfigurationManager.getConfig(context).getAppName());
		rest=replaceValues(rest, "$copyright$", copyRightContent);
		rest=replaceValues(rest, "$active_since$", Utils.isEmpty(activeSince)?"":activeSince);
		
		return rest;
	}
	
	public static String getFileExtension(String filePath) {
		int whereDot = filePath.lastIndexOf('.');
		
		if (0 < whereDot && whereDot <= filePath.length() - 2) {
		    return filePath.substring(whereDot+1);
		} else {
			return "";
		}
	}
}
