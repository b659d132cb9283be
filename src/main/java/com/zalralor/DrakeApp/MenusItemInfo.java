/*
 * Shows the Info tab for one menu item: its name, formatted price and caption. The item is rebuilt
 * from two parallel string lists passed as intent extras, the keys and values that
 * MenusItemPreview.createTabs puts there. Text colours come from the configuration. When a menus
 * background URL is configured, that image is drawn behind the scroll view and the scroll view
 * gets a list-style background. Otherwise the scroll view uses the theme's window background.
 */
package com.zalralor.DrakeApp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class MenusItemInfo extends MoroActivity {
    public static final String TAG = MenusItemInfo.class.getName();
    private ConfigurationManager confMan;
    private TextView nameView;
    private TextView priceView;
    private TextView captionView;
    private DataRow item;
    private ArrayList<String> keys;
    private ArrayList<String> vals;
    private ImageView background;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menus_item_info);
        setTitle(Utils.getTitle("MenusViewController", getApplicationContext()));
        confMan = ConfigurationManager.getConfig(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // Both lists must be present and in the same order, with position i in keys naming
        // position i in vals; missing extras make getExtras() return null and the calls here fail.
        keys = extras.getStringArrayList("com.zalralor.application.keys");
        vals = extras.getStringArrayList("com.zalralor.application.vals");
        item = new DataRow(keys, vals);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setTextColor(confMan.getListColorTextTitle());
        nameView.setText(item.getValue("name"));

        priceView = (TextView) findViewById(R.id.price);
        priceView.setTextColor(confMan.getListColorTextTitle());
        // The raw price string is passed through Utils.getCurrencyDisplay before display; name and
        // caption are shown as stored.
        priceView.setText(Utils.getCurrencyDisplay(item.getValue("price")));

        captionView = (TextView) findViewById(R.id.caption);
        captionView.setTextColor(confMan.getListColorTextBody());
        captionView.setText(item.getValue("caption"));
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);

        background = (ImageView) findViewById(R.id.background_image);
        String menusBgUrl = confMan.getMenusBackgroundUrl();
        if ( !Utils.isEmpty(menusBgUrl) ) {
            // The bitmap is fetched by this call directly during onCreate, and the result is
            // wrapped in a BitmapDrawable for the background view.
            Bitmap bitmap = Cache.getImage(menusBgUrl, getApplicationContext(), false);
            background.setImageDrawable( new BitmapDrawable(bitmap) );
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            background.setVisibility(View.VISIBLE);
            // With an image behind it, the scroll view gets the list colour-state drawable rather
            // than the window background.
            scrollView.setBackgroundDrawable(ThemeManager.getListColorStates(0, getApplicationContext(), 130));
        } else {
            scrollView.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        }
    }

    public boolean hasCustomBackgroundImage() {
        // isShown is true only when this view is visible, attached and every ancestor is visible
        // too, so it reflects the visibility set in onCreate only as long as the view's parents
        // are visible as well.
        return background.isShown();
    }
}
