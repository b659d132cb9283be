/*
 * Caches remote images as files in the app's cache directory, each named by the decimal string of
 * its URL's hashCode, so every method here finds the same file for the same URL. getImage reads
 * that file, or downloads, decodes and writes it as PNG, retrying through recursion under a static
 * attempt counter. getDrawable, getLauncherDrawable and getImagePath build on the same file, while
 * exists and getImageByCachePath only inspect or decode it. clearLivestreamCache works on a
 * separate livestream subdirectory.
 */
package com.zalralor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Cache {
    public static final String TAG = Cache.class.getName();
    
    /**
     * This is static, so it is shared by every call and every URL. Each exit from getImage other
     * than a retry sets it back to 0, so one failed image does not use up the next one's retries.
     */
    private static int attempts = 0;
    /**
     * With a limit of 5, a URL whose download keeps failing is fetched 6 times. Calls 1 to 5 retry
     * because attempts is still at most 5, and call 6 sees attempts at 6 and returns null.
     */
    private static final int maxAttempts = 5;
    
////////////////////////////////////////////////////////////////////////////////////////
    
    public static Bitmap getImage(String url, Context context, boolean isFreshCopy) {
        // An empty URL ends the call at once and clears any counter left by an earlier retry
        // chain.
        if (Utils.isEmpty(url)) {
            attempts = 0;
            return null;
        }
        
        // The counter rises before any work, so each recursive retry below adds one until the
        // limit is passed.
        attempts++;
        Bitmap bitmap = null;
        
        HttpClient httpClient = HttpClient.getInstance(context);
        
        try {
            // The URL's hashCode names the file, so two URLs with equal hashes share one cache
            // file.
            String filename = String.valueOf(url.hashCode());
            String path = context.getCacheDir().getAbsolutePath();
            String fullPath = path + '/' + filename;
            File bitmapFp = new File(fullPath);
            
            // A missing or undecodable file gives null here, and that null triggers the download
            // below.
            bitmap = BitmapFactory.decodeFile(fullPath);
            
            if (bitmap == null) {
                try {
                    byte[] data = httpClient.getBytes(url);
                    // Null or empty bytes count as a failed download and are retried while
                    // attempts is within the limit.
                    if (data == null || data.length == 0) {
                        if (attempts <= maxAttempts) {
                            Logger.loge(TAG,"retrying url:  " + url);
                            return getImage(url, context, isFreshCopy);
                        }
                    }
                    
                    // Past the limit, the counter is cleared and null is returned before any
                    // decoding.
                    if (attempts > maxAttempts) {
                        attempts = 0;
                        return null;
                    }
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    FileOutputStream fOut = new FileOutputStream(bitmapFp);
                    // PNG is lossless, so the quality argument 0 has no effect. The decoded bitmap
                    // is written back so the next call for this URL reads it from disk.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut);
                    
                } catch (Exception e) {
                    // Any failure in download, decode or write retries the whole call, and the
                    // retry starts again with the disk read. This includes a null bitmap from an
                    // undecodable response.
                    if (attempts <= maxAttempts) {
                        Logger.loge(TAG,"retrying url:  " + url);
                        return getImage(url, context, isFreshCopy);
                    } else {
                        e.printStackTrace();
                        attempts = 0;
                        return null;
                    }
                }
            }
            
            // Cleared on success so later calls get their full set of retries.
            attempts = 0;
            
        } catch (OutOfMemoryError e) {
            // Running out of memory is not retried and yields null.
            Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());
            bitmap = null;
            attempts = 0;
        } catch (Exception e) {
            // Errors outside the download block, such as resolving the cache directory, draw on
            // the same retry budget.
            if (attempts <= maxAttempts) { // try again a few times...
                Logger.loge(TAG,"retrying url:  " + url);
                return getImage(url, context, isFreshCopy);
            } else {
                e.printStackTrace();
                bitmap = null;
                attempts = 0;
            }
        }
        
        return bitmap;
    }
    
////////////////////////////////////////////////////////////////////////////////////////

    public static Bitmap getImageScaled(String url, Context context, boolean isFreshCopy) {
        Bitmap orgImage = getImage(url, context, isFreshCopy);
        if (orgImage == null) {
            return null;
        }
        // Scales to a fixed 900 by 500 with filtering, whatever the source's proportions. For
        // example, a 1800 by 500 image is halved in width and kept in height.
        Bitmap resizedIcon = Bitmap.createScaledBitmap(orgImage, 900, 500, true);
        return resizedIcon;
    }
    
////////////////////////////////////////////////////////////////////////////////////////

    public static Drawable getDrawable(String url, Context context, boolean isFreshCopy) {
        Drawable drawable = null;
        HttpClient httpClient = HttpClient.getInstance(context);
        
        // A fresh copy skips the disk and decodes straight from the HTTP stream, leaving the
        // cached file unchanged.
        if (isFreshCopy) {
            drawable = BitmapDrawable.createFromStream(httpClient.makeHttpGetRequestGetInputStream(url), "image");
            return drawable;
        }
        
        try {
            String filename = String.valueOf(url.hashCode());
            String path = context.getCacheDir().getAbsolutePath();
            String fullPath = path + '/' + filename;
            
            drawable = BitmapDrawable.createFromPath(fullPath);
            
            // A missing file is filled by getImage, which writes the PNG, and is then read again.
            // If that still fails, the image comes straight from the network.
            if (drawable == null) {
                getImage(url, context, false);
                drawable = BitmapDrawable.createFromPath(fullPath);
                if (drawable == null) {
                    drawable = BitmapDrawable.createFromStream(httpClient.makeHttpGetRequestGetInputStream(url), "image");
                }
                
            }
            
        } catch (Exception e) {
            // Any failure while resolving or reading the cache falls back to a direct network
            // read.
            drawable = BitmapDrawable.createFromStream(httpClient.makeHttpGetRequestGetInputStream(url), "image");
        }
        
        return drawable;
    }
    
////////////////////////////////////////////////////////////////////////////////////////

    public static Drawable getLauncherDrawable(String url, Context context) {
        String filename = String.valueOf(url.hashCode());
        String path = context.getCacheDir().getAbsolutePath();
        String fullPath = path + '/' + filename;
        File bitmapFp = new File(fullPath);
        Drawable drawable = null;
        
        // An existing file is read directly with no download. Otherwise getDrawable, with
        // isFreshCopy false, supplies the image and may create the file.
        if (bitmapFp.exists()) {
            drawable = BitmapDrawable.createFromPath(fullPath);
        } else {
            drawable = getDrawable(url, context, false);
        }
        
        return drawable;
    }
    
////////////////////////////////////////////////////////////////////////////////////////

    public static String getImagePath(String url, Context context) {
        // Returns the cache path once a file exists, downloading and writing it if absent. Returns
        // null on a failed decode, a failed write, or a null download.
        Bitmap bitmap = null;
        HttpClient httpClient = HttpClient.getInstance(context);
        
        try {
            String filename = String.valueOf(url.hashCode());
            String path = context.getCacheDir().getAbsolutePath();
            String fullPath = path + '/' + filename;
            File bitmapFp = new File(fullPath);
            
            try {
                // A new download is written as PNG. An existing file is decoded only to confirm it
                // is readable before its path is returned.
                if (!bitmapFp.exists()) {
                    bitmap = httpClient.getImageBitmap(url);
                    if (bitmap == null) {
                        return null;
                    }
                    FileOutputStream fOut = new FileOutputStream(bitmapFp);
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut)) {
                        return null;
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(fullPath);
                    if (bitmap == null)
                        return null;
                }
            } catch (OutOfMemoryError e) {
                // After running out of memory the method still returns the path, whether or not a
                // file was written.
                Logger.logd(TAG, "- OutOfMemory - " + e.getMessage());
                bitmap = null;
            }
            
            return fullPath;
        } catch (FileNotFoundException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }
    
////////////////////////////////////////////////////////////////////////////////////////

    public static boolean exists(String url, Context context) {
        // Checks only that a file exists under the shared naming rule, not that it decodes.
        String filename = String.valueOf(url.hashCode());
        String path = context.getCacheDir().getAbsolutePath();
        String fullPath = path + '/' + filename;
        File file = new File(fullPath);
        return file.exists();
    }
    
////////////////////////////////////////////////////////////////////////////////////////

    public static Bitmap getImageByCachePath(String cachedPath) {
        Bitmap bitmap = null;
        try {
            // Null comes back both when the file cannot be decoded and when decoding runs out of
            // memory.
            bitmap = BitmapFactory.decodeFile(cachedPath);
        } catch (OutOfMemoryError e) {
            Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }
  
    /**
     * Remove all files from the livestream cache directory. 
     */
    public static void clearLivestreamCache(Context context) {
        // The livestream directory sits inside the cache directory but outside the URL-hash naming
        // used above.
        String livestreamPath = context.getCacheDir() + "/livestream";
        File livestream = new File(livestreamPath);
        
        if (livestream.isDirectory()) {
            String[] children = livestream.list();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    File child = new File(livestreamPath + '/' + children[i]);
                    // File.delete fails on a directory that still has contents, so a nested
                    // subdirectory stays, and then the directory delete below fails too. No result
                    // is checked.
                    child.delete();
                }
            }
            livestream.delete();
        }
    }

}
