/*
 * Supplies GalleryImageView pages to a gallery from parallel lists of full-size links, thumbnail
 * links and rows, all indexed by position. setItems swaps in new lists, drops cached views and
 * notifies the gallery. getView builds one view per position and keeps it in a SparseArray,
 * ignoring convertView; once ten views are held the cache is emptied and views are rebuilt as
 * needed, which limits how many images stay referenced.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

import java.util.List;

public class PhotosGalleryAdapter extends BaseAdapter {
  public static final String TAG = PhotosGalleryAdapter.class.getName();
  
  private List<String> links; 
  private List<String> thumbs;
  private List<DataRow> data;
  private ImageView.ScaleType scaleType;
  
  private Context context;
  
  private SparseArray<GalleryImageView> views = new SparseArray<GalleryImageView>();
  
  public PhotosGalleryAdapter(Context c) {
    context = c;
  }
  
  @Override
  public int getCount() {
    // Before setItems, links is null; the exception is caught and the count is 0, so the gallery
    // shows nothing.
    int i = 0;
    try {
      i = links.size();
    } catch (Exception e) {}
    return i;
  }

  @Override
  public Object getItem(int position) {
    Object o = null;
    try {
      o = links.get(position);
    } catch (Exception e) {}
    return o;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup container) {
    
    // Example: with ten views cached, the next call clears all of them, including the one for this
    // position, which is then rebuilt below.
    if(views.size() >= 10)
      recycle();
    
    if(views.get(position) == null)
      views.put(position, makeImageView(position));
    
    else if(views.get(position).getBitmap() == null) {
      views.get(position).setImageUrl(links.get(position));
    }
    
    return views.get(position);
  }
  
  public void setItems(List<String> links, List<String> thumbs) {
    recycle();
    this.links = links;
    // Passing null thumbs keeps the previous thumbnail list.
    if(thumbs != null)
      this.thumbs = thumbs;
    notifyDataSetChanged();
  }
  
  public void setItems(List<String> links, List<String> thumbs, List<DataRow> data) {
    recycle();
    this.links = links;
    if(thumbs != null)
      this.thumbs = thumbs;
    if(data != null)
      this.data = data;
    notifyDataSetChanged();
  }
  
  private GalleryImageView makeImageView(int position) {
    GalleryImageView container = new GalleryImageView(context, scaleType);
    // thumbs and data must be at least as long as links, since the same position indexes all
    // three.
    if(thumbs != null)
      container.setImageUrl(links.get(position), thumbs.get(position));
    else
      container.setImageUrl(links.get(position));
    
    if(data != null && data.get(position) != null) {
      String caption = data.get(position).getValue("caption");
      if(!Utils.isEmpty(caption))
        container.setCaption(caption);
    }
    return container;
    
  }
  
  public void setScaleType(ImageView.ScaleType val) {
    scaleType = val;
  }
  
  
  /**
   * Synchronized so that clearing cannot overlap another recycle call on this adapter.
   */
  private synchronized void recycle() {
    try {
      views.clear();
    } catch (Exception e) {}
  }
  
}
