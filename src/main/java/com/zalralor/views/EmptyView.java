/*
 * Shows a themed placeholder with a title, body text, icon and an optional post button. The
 * setters only store values; nothing appears until init loads the configuration, inflates
 * empty_view, applies ConfigurationManager colours and ThemeManager backgrounds, fills in the
 * stored values and adds the result as a child. Each init call adds another copy.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class EmptyView extends RelativeLayout {
	
	public static final String TAG = EmptyView.class.getName();


	private ConfigurationManager confMan;
	private Context context;
	private LayoutInflater mInflater;
	private String title;
	private String body;
	private int icon;
	/**
	 * Defaults to false, so the post_photo button is hidden unless this is set before init.
	 */
	private boolean isPostCommentButton = false;

	public EmptyView(Context context, AttributeSet attrs) {

		super(context, attrs);	
		this.context = context;
	}

	public EmptyView(Context context) {
		super(context);
		this.context = context;
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setPostCommentButton(boolean isPostCommentButton) {
		this.isPostCommentButton = isPostCommentButton;
	}

	public void init() {		
		confMan = ConfigurationManager.getConfig(context);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root params are not applied; addView below
		// supplies this view's default params.
		RelativeLayout emptyView = (RelativeLayout)mInflater.inflate(
				R.layout.empty_view, 
				null,
				false);
		emptyView.setBackgroundDrawable(ThemeManager.getListBackgroundSelected(0, confMan));
		TextView emptyTitle = (TextView)emptyView.findViewById(R.id.title);
		emptyTitle.setTextColor(confMan.getListColorTextBody());		
		emptyTitle.setText(title);
		TextView emptyBody = (TextView)emptyView.findViewById(R.id.body);
		emptyBody.setTextColor(confMan.getListColorTextBody());
		emptyBody.setText(body);	
		ImageView iv = (ImageView)emptyView.findViewById(R.id.icon);
		iv.setImageResource(icon);

		TextView postPhoto = (TextView)emptyView.findViewById(R.id.post_photo);
		if (isPostCommentButton) {
			postPhoto.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		} else {
			postPhoto.setVisibility(GONE);
		}

		addView(emptyView);
	}	
}
