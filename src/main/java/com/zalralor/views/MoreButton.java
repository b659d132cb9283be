/*
 * Builds a labelled button on demand: the constructors only fetch the layout inflater, and init
 * inflates the more_button layout, styles its text and icon, wraps it in a fill-parent container
 * and adds that container to this layout.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;

public class MoreButton extends LinearLayout {
	
	public static final String TAG = MoreButton.class.getName();
	
	private Context context;
	private LayoutInflater mInflater;

	public MoreButton(Context context) {
		super(context);
		this.context = context;	
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public MoreButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void init(Drawable drawable, String title) {
		
		// Each call to init appends another container, so calling it twice shows two buttons.
		LayoutParams containerLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(containerLayout);	
		// Inflated with attachToRoot false so the row goes into the wrapper container rather than
		// straight into this view.
		LinearLayout buttonView = (LinearLayout)mInflater.inflate(R.layout.more_button, this, false);	
		TextView tv = (TextView) buttonView.findViewById(R.id.text);
		
		tv.setTextColor(Color.parseColor("#FFDDDDDD"));
		tv.setTextSize(12);
		tv.setText(title);
		tv.setLines(1);
		tv.setSingleLine(true);
		// Single-line marquee ellipsizing keeps long titles on one 12sp line.
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		ImageView iv = (ImageView) buttonView.findViewById(R.id.icon);
		LinearLayout.LayoutParams arrowIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(arrowIconLayoutParams);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setImageDrawable(drawable);
		
		
		container.addView(buttonView);
		
		this.addView(container);
	}
}
