/*
 * Fills the photo grid with square thumbnails read from the local image cache. setItems resolves
 * each row's thumbnail to a cached file path on a background thread, then on the handler thread
 * swaps in the path list, refreshes the grid and hides the progress views a second later. It also
 * posts the caller's callback after the paths. getView sizes each cell from the screen width and
 * the column count, using the same rule as Photos, and decodes the bitmap from its cached path.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class PhotosGridAdapter extends BaseAdapter{
  public static final String TAG = PhotosGridAdapter.class.getName();
  
  private ArrayList<DataRow> photos = new ArrayList<DataRow>();
  /**
   * The count and positions come from this list, not photos; rows whose thumbnail has no cached
   * path are left out, so it can be shorter than photos.
   */
  private ArrayList<String> cachedBitmapPath = new ArrayList<String>();
  
  private Context context;
  private TextView progressTxt;
  private ProgressBar progress;
  private Runnable callback;
  
  private Handler handler = new Handler();
  
  public PhotosGridAdapter(Context context, Runnable callback, ProgressBar progress, TextView progressTxt) {
    this.context = context;
    this.callback = callback;
    this.progress = progress;
    this.progressTxt = progressTxt;
    
    // The check runs after assignment, but any null argument still aborts construction with a
    // RuntimeException.
    if(context == null || callback == null || progress == null || progressTxt == null)
      throw new RuntimeException("The params 'progress', 'progressTxt', 'callback', and 'context' cannot be null.");
  }
  
  @Override
  public int getCount() {
    return cachedBitmapPath.size();
  }

  @Override
  public Object getItem(int position) {
    Object o = null;
    try {
      o = cachedBitmapPath.get(position);
    } catch (Exception e) {}
    return o;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView;
    
    // Only new views are sized; recycled views keep the size they were given when created.
    if(convertView == null) {
      imageView = new ImageView(context);
      WindowManager winMgr=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      Display display = winMgr.getDefaultDisplay();
      int numCol;
      if(display.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
        numCol = 5;
      else
        numCol = 3;

      // Worked case: a 480 px wide portrait screen gives (480 - 10) / 5 = 94 px squares, and an
      // 800 px landscape width gives 790 / 3 = 263 px.
      int winWidth = winMgr.getDefaultDisplay().getWidth() - 10;
      int imageWidth = winWidth/numCol;
      imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
      imageView.setAdjustViewBounds(false);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    else 
      imageView = (ImageView) convertView;

    // The bitmap is read from the cache path on each bind, on the thread calling getView.
    imageView.setImageBitmap(Cache.getImageByCachePath(cachedBitmapPath.get(position)));
    return imageView;
  }

  
  public void setItems(ArrayList<DataRow> photos){
    this.photos = photos;
    // The old paths are cleared at once, but the grid is only notified when the new paths arrive.
    cachedBitmapPath.clear();
    // data keeps the identity of this list so the posted runnable can tell whether a later
    // setItems has replaced it.
    final ArrayList<DataRow> data = photos;
    Thread gridImagesThread = new Thread(){
      @Override
      public void run() {
        int cnt = data.size();
        final ArrayList<String> paths = new ArrayList<String>();
        for(int i = 0; i < cnt; i++){
          String img = Cache.getImagePath(data.get(i).getValue("thumbnail"), PhotosGridAdapter.this.context);
          // Rows without a resolvable thumbnail path are skipped rather than left as gaps.
          if(img != null)
            paths.add(img);
        }
        // The resolved paths are handed over on the handler thread once all rows are done, even
        // for an empty list, and only if this list is still the current one.
        handler.post(new Runnable() {
          @Override
          public void run() {
            if(PhotosGridAdapter.this.photos != data)
              return;
            cachedBitmapPath = paths;
            imagesReady.run();
          }
        });
        // Posted after the path runnable, so it runs after it, and it is posted even when that
        // list turned out to be stale.
        handler.post(callback); 
      }
    };
    gridImagesThread.start();
  }

  
  private Runnable delayedProgressOff = new Runnable() {
    @Override
    public void run() {
      progress.setVisibility(View.GONE);
      progressTxt.setVisibility(View.GONE);
    }
  };
  
  private Runnable imagesReady = new Runnable() {
    @Override
    public void run() {
      notifyDataSetChanged();
      // The one-second delay leaves the progress text visible briefly after the thumbnails appear.
      handler.postDelayed(delayedProgressOff, 1000);
    }
  };

  
}
