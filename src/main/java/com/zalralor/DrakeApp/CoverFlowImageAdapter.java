package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalralor.coverflow.CoverFlow;
import com.zalralor.events.IThreadedImageListener;
import com.zalralor.events.ThreadedImageEvent;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageViewReflection;

import java.util.ArrayList;

/**
 * For use with the coverflow view. This adapter utilizes a threaded
 * image view to load the images in the background, then stores the
 * image views in a sparse array for performance on consequent calls.
 * @uses	<code>ThreadedImageViewReflection</code>, <code>DataRow</code>,
 * 			<code>MoroBaseListAdapter</code>
 */
public class CoverFlowImageAdapter extends MoroBaseListAdapter {
	/**
	 * Caches views by position. The cache is rebuilt in setItems and cleared once it holds more
	 * than 20 views.
	 */
	private SparseArray<ThreadedImageViewReflection> imageViews;
	private ArrayList<DataRow> items;
	private String dataKey;
	private Context context;
	public static final String TAG = CoverFlowImageAdapter.class.getName();
	/**
	 * SQUARE gives a base of 175 x 275. REQT and any other value give 175 x 350. Both are scaled
	 * for density later.
	 */
	public static final int DIMENTIONS_SQUARE = 0, DIMENTIONS_REQT = 1;
	private int imgWidth, imgHeight;
		
	public CoverFlowImageAdapter(Context context, int dimentionType, String dataKey) {		
		super(context);
		this.dataKey = dataKey;
		switch (dimentionType) {
			case DIMENTIONS_REQT:
				// 1:2 D
				imgWidth = 175;
				imgHeight = 350;				
				break;
			case DIMENTIONS_SQUARE:
				imgWidth = 175;
				imgHeight = 275;
				break;
			default:
				// 1:2 D 
				imgWidth = 175;
				imgHeight = 350;
		}
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// items is null until setItems runs, and the caught exception then yields 0.
		int count = 0;
		try {
			count = items.size();
		}
		catch (Exception e) {
			// no images loaded
		}
		return count;
	}
	@Override
	public Object getItem(int position) {
		// Returns null for an out-of-range position or before setItems.
		Object object = null;
		try {
			object = items.get(position);
		}
		catch(Exception e){
			//do nothing
		}
		return object;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		try {
			// drop the cached views once there are too many
			if(imageViews.size() > 20){
				recycle();
			}
			if(imageViews.get(position) == null){
				imageViews.put(position, makeImageView(position));
			}
			view = imageViews.get(position);
		}
		catch(Exception e){
			// Reached if imageViews is still null. The view is then built without caching.
			view = makeImageView(position);
		}		
		return view;
	}
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ offset) */
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}
	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		try{
			// A new cache keeps views made for the old list from being shown for the new one.
			imageViews = new SparseArray<ThreadedImageViewReflection>();
			notifyDataSetChanged();
		}catch(Exception e){
		}
		
	}
	
	/*
	 * Custom image dimensions
	 * Once the bitmap is loaded, take its original width and height
	 * and scale the height to our custom width, plus half again.
	 */
	private ThreadedImageViewReflection makeImageView(int position){
		final ThreadedImageViewReflection imageView = new ThreadedImageViewReflection(this.context);
		imageView.setImageUrl(items.get(position).getValue(dataKey));
		imageView.addListener(new IThreadedImageListener() {
			// Stores the bitmap's aspect-scaled height plus half in the shared imgHeight. For
			// example, a 350 x 500 bitmap gives 175 * 500 / 350 = 250, then 375. This affects
			// views created afterwards, because layout params read imgHeight when makeImageView
			// runs.
			public void imageReady(ThreadedImageEvent evt) {
				Bitmap bitmap = imageView.getBitmap();
				if (bitmap != null) {
					int ogWidth = bitmap.getWidth();
					imgHeight = bitmap.getHeight();
					imgHeight = (imgWidth * imgHeight) / ogWidth;
					imgHeight = imgHeight + (imgHeight / 2);
				}
			}
		});
		imageView.setLayoutParams(new CoverFlow.LayoutParams(
								GraphicsHelper.getScaledSizeBasedOnDensity(imgWidth, context),
								GraphicsHelper.getScaledSizeBasedOnDensity(imgHeight, context)));
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		return imageView;
	}
	private void recycle(){
		try{
			imageViews.clear();
		}catch(Exception e){
			//do nothing
		}
	}	
}
