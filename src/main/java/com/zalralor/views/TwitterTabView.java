/*
 * Builds a tab in which the caption, its layout and this view all take the theme's window
 * background, with the caption colored as a title when the tab is active and dimmed otherwise.
 * init must run once after construction, since it inflates the layout and fills the fields.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class TwitterTabView extends LinearLayout {
    public static final String TAG = TwitterTabView.class.getName();

    private TextView caption;
    private LayoutInflater mInflater;
    private ConfigurationManager confMan;
    private LinearLayout tabLayout;
    private Context context;

    public TwitterTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public TwitterTabView(Context context) {
        super(context);
        this.context = context;
    }
    
	public void init(CharSequence captionText, boolean activeTab) {
		// These padding values are raw pixels, with no density scaling.
		setPadding(8,4,5,10);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		confMan = ConfigurationManager.getConfig(context);
		// The id depends only on the caption text, so two tabs with the same caption get the same
		// id.
		int id = Math.abs(captionText.hashCode());

		setId(id);
		// Inflated with this view as parent but not attached; addView attaches it at the end of
		// init.
		tabLayout = (LinearLayout)mInflater.inflate(R.layout.twitter_tab_view, this, false);
		tabLayout.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		this.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		caption = (TextView)tabLayout.findViewById(R.id.caption);
		caption.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		String c = StringHelper.capitalize(captionText.toString());
		caption.setText(c);

		if(activeTab) {
			caption.setTextColor(ThemeManager.getListTextColorTitle(confMan));
		} else {
			caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
		}
		
		addView(tabLayout);
	}
    
}
