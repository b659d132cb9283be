package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Utils {
	public static final String TAG = Utils.class.getName();
	
	/**
	 * A check to ensure there is at least one handler for the intent.
	 * 
	 * @param context a Context
	 * @param action an intent (e.g. "android.intent.action.DIAL", "android.intent.action.VIEW")
	 * @param uri - Uri to pass along to the intent
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, String action, Uri uri) {
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent(action, uri);
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	public static boolean isPackageInstalled(Context context, String pkgPrefix) {
	    Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities( intent, 0);
	    for (ResolveInfo info : pkgAppsList) {
	        if (info.activityInfo.packageName.equalsIgnoreCase(pkgPrefix)) { 
	        	return true; 
	        }
	    }
	        
	    return false;		
	}
	
	/**
	 * Check for the presence of cellular or wifi network connection.
	 * 
	 * @param applicationCtx application Context to use to check for the network.
	 * @return boolean
	 */
	public static boolean isNetworkUp(Context applicationCtx) {
		ConnectivityManager cm = (ConnectivityManager) applicationCtx.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Get the Title that the User will see.
	 * 
	 * @param activityName The section to get the title for.
	 * @param c A Context
	 * @return String A pretty version of the activity name.
	 */
	public static String getTitle(String activityName, Context c) {	
			
		ConfigurationManager confMan = ConfigurationManager.getConfig(c);
		Hashtable<String, String> controllers = confMan.getSectionsHash();	
		Set<String> keys = controllers.keySet();
		for (Iterator<String> itr = keys.iterator(); itr.hasNext();) {
			String key = itr.next();
			if (key.contains("Categories")) {
				String h = StringHelper.replaceValues(key, "Categories", "");
				if (h.equals("ShowsViewController")) { h = "TourBusViewController"; }
				if (h.equals(activityName)) {
					return controllers.get(key);
				}
			}
		}		
		return controllers.get(activityName);		
	}
	
	/**
	 * Check a String for null or blank content.
	 * 
	 * @param val String to check.
	 * @return boolean true if the String is null or only whitespace.
	 */
	public static boolean isEmpty(String val){
		return val == null || val.trim().length() <= 0;
	}
	
	/**
	 * Displays the amount with the currency style that matches the device's locale.
	 * @param attrVal
	 * @return String for the given amount in proper currency style.
	 */
	public static String getCurrencyDisplay(String attrVal) {
		String val = "";
		if (!Utils.isEmpty(attrVal)) {
			try {
				//Try to instantiate to see if it is  a valid number
				new BigDecimal(attrVal);
			} catch (NumberFormatException e) {
				return val;
			}
			NumberFormat nf = NumberFormat.getCurrencyInstance();							
			val = nf.format(new BigDecimal(attrVal)); 
		}
		
		return val;
	}
	
	/**
	 * Guard against negative values by reversing them.
	 * @param l
	 * @return long 
	 */
	public static long nonNegative(long l) { 
		return l < 0 ? (-1)*l : l;
	}
	
	/**
	 * Grab the title from the Tab array in config if present else go for the default one.
	 * @param activityName
	 * @param c
	 * @param activityIndex
	 * @return
	 */
	public static String getTitle(String activityName, Context c, int activityIndex) {
		ConfigurationManager confMan = ConfigurationManager.getConfig(c);
		ArrayList<DataRow> tabs = confMan.getTabData();
		return (tabs.get(activityIndex).getValue("kTabDisplayName") != null) ? tabs.get(activityIndex).getValue("kTabDisplayName") : Utils.getTitle(activityName, c);			
	}
	
	/**
	 * Decode an image and write it to a new file as PNG.
	 * 
	 * @param origFile
	 * @param destFile
	 * 
	 * @return true if successful.
	 */
    public static boolean copyFile(String origFile, String destFile) {
		boolean success = true;
		
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(origFile);
			OutputStream outstream = new FileOutputStream(destFile);
			success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
			outstream.close();  
		} catch (Exception e) {
			success = false;
		}
	    return success;
	} 

    /**
     * Create the file, and its parent directories, if the top-level
     * directory of the path exists.
     * 
     * @param path
     * @return true if the file already existed or was created.
     */
	public static boolean ensureFileExists(String path) {
		File path_file = new File(path);
		if (path_file.exists()) {			
			return true;
		}
		int sec = 1;
		int secondSlash = path.indexOf("/", sec);
		if (secondSlash < 1) { 			
			return false; 
		}
		String thisDirPath = path.substring(0, secondSlash);	
		File this_dir = new File(thisDirPath);	
		if (!this_dir.exists()) { return false; }
		path_file.getParentFile().mkdirs(); 
		boolean res = false;
		try {
			res = path_file.createNewFile();
		} catch(IOException ioe) {
		}
		return res;
	}	
}
