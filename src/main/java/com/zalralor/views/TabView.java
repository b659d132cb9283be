/*
 * Builds a tab whose caption and backgrounds come from ThemeManager for a numeric style, and shows
 * a pressed look while a finger is down. The constructors only keep the context. init must run
 * once before use, since it inflates the layout, fills the fields and registers the touch listener
 * last. onTouch and setCurrentStyle share currStyle, which picks the background restored when a
 * touch ends.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class TabView extends LinearLayout implements View.OnTouchListener {
    public static final String TAG = TabView.class.getName();

    private TextView caption;
    private TextView bottomStroke;
    private LayoutInflater mInflater;
    private ConfigurationManager confMan;
    private int currStyle;
    private RelativeLayout tabLayout;
    private Context context;
    
    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public TabView(Context context) {
        super(context);
        this.context = context;
    }
    
    
    public void init(CharSequence captionText, int style) {
        mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        currStyle = style;
        confMan = ConfigurationManager.getConfig(context);
        // The id comes from the caption text alone, so two tabs with the same caption text get the
        // same id.
        int id = Math.abs(captionText.hashCode());
        setId(id);
        // Inflated with this view as parent but not attached, so layout params come from this
        // view; addView attaches it at the end of init.
        tabLayout = (RelativeLayout)mInflater.inflate(R.layout.tab_view, this, false);
        tabLayout.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));
        caption = (TextView)tabLayout.findViewById(R.id.caption);
        String c = StringHelper.capitalize(captionText.toString());
        caption.setText(c);
        if(style == 0) {
            caption.setTextColor(ThemeManager.getListTextColorBody(confMan));
        } else {
            caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
        }
        caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));

        bottomStroke = (TextView)tabLayout.findViewById(R.id.tab_bottom_stroke);
        // Style -1 is passed here instead of currStyle, so the stroke keeps one look whatever the
        // tab's style.
        bottomStroke.setBackgroundDrawable(ThemeManager.getMainTabBackground(-1, confMan, false, false));

        addView(tabLayout);
        setOnTouchListener(this);
    }
    
    
    /**
     * ACTION_DOWN paints both views with style 0 and the pressed flag set; ACTION_UP repaints them
     * with currStyle; any other action changes nothing.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tabLayout.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, true, false));
            caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, true, false));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            tabLayout.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));
            caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));
        }
        // Returning false leaves the event unconsumed, so click and other touch handling still
        // receive it.
        return false;
    }


    public void setCurrentStyle(int style) {
        // Only stores the style: the tab is repainted with it on the next ACTION_UP, not now, and
        // the caption color chosen in init stays the same.
        currStyle = style;
    }
    
}
