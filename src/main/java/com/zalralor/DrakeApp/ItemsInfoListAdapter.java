/*
 * Adapts a list of string maps into rows for the item detail list. A row with a "description"
 * value is rendered in a WebView from an HTML template in the app assets; otherwise a row with a
 * "title" value is shown as plain text. setItems stores the caller's list and refreshes the list
 * view, and onItemClick opens ExtrasProxy for rows that carry an "id". getView reuses row views
 * through a ViewHolder stored as the view's tag.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class ItemsInfoListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {

    public static final String TAG = ItemsInfoListAdapter.class.getName();

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Hashtable<String, String>> items;
    private ConfigurationManager confMan;

    public ItemsInfoListAdapter(Context context) {

        super(context);

        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        confMan = ConfigurationManager.getConfig( context );

    }

    /**
     * Before setItems is called items is null; the exception is caught and the count stays 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        try {
            count = items.size();
        } catch (Exception e) {}
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Null is returned for an out-of-range position or while items is null.
        Object item = null;
        try {
            item = items.get(position);
        } catch (Exception e) {}
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; its child views are cached
        // in the tag.
        if (convertView == null) {

            convertView = (LinearLayout) mInflater.inflate(R.layout.items_info_item_row, parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.webview = (WebView) convertView.findViewById(R.id.webview);
            holder.textContainer = (LinearLayout) convertView.findViewById(R.id.text_container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String description = items.get( position ).get("description");
        if(!Utils.isEmpty(description))
        {
            // This page is loaded first and then replaced by the template page loaded at the end
            // of this branch.
            String data = StringHelper.getHtmlPage(items.get( position ).get("description"), confMan);
            holder.webview.loadDataWithBaseURL("http://www.app.example", data, "text/html", "UTF-8", null);
            //Render html webview
            AssetManager am =   context.getResources().getAssets();
            StringBuilder sb = new StringBuilder();
            try {
                // readLine drops line breaks, so the template is joined into one line; if reading
                // fails the error is logged and the template stays empty.
                BufferedReader br = new BufferedReader(new InputStreamReader(am.open("htmltemplates/items_detail.html")));
                String str;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
            }
            catch (Exception e)
            {
                Logger.logd(TAG, "Error forming webview: " + e.getMessage());
            }
            String template = sb.toString();
            String descrHTML = "";

            String textColor = "#000000";
            // The configured colour has its first three characters dropped: for a value such as
            // #FF1A2B3C, substring(3) gives 1A2B3C and the text colour becomes #1A2B3C; a value of
            // three characters or fewer falls back to black.
            if ( Utils.isEmpty( confMan.getListcolorTextBodyString() ) || ( confMan.getListcolorTextBodyString().length() <= 3 )  ) {
                textColor = "#000000";
            } else {
                textColor = "#" + confMan.getListcolorTextBodyString().substring(3);
            }
            descrHTML = StringHelper.constructItemsDetail( template, description, textColor);
            // The cache is cleared before the template page is loaded into a recycled WebView.
            holder.webview.clearCache(true);
            // The asset base URL lets the template reference files under the app's assets.
            holder.webview.loadDataWithBaseURL("file:///android_asset/", descrHTML, "text/html", "UTF-8", null);
            holder.textContainer.setVisibility( View.GONE );
            holder.webview.setVisibility( View.VISIBLE );
            holder.webview.setBackgroundColor(confMan.getTabBackground());
        } else if(items.get( position ).get("title") != null){

            // hide the webview and show the title text
            holder.webview.setVisibility( View.GONE );
            // A title-only row shows its text in the text container at size 20, and the WebView is
            // hidden.
            holder.textContainer.setVisibility( View.VISIBLE );
            holder.title.setText( items.get( position ).get("title") );
            holder.title.setTextSize( 20 );

        }

        // set the title text color
        holder.title.setTextColor( listTextColor );

        // set row color based on alternating colors
        if (items.get( position ).get("description") != null) {
            // Description rows get a plain background; other rows take per-position backgrounds
            // from ThemeManager.
            convertView.setBackgroundColor( confMan.getListColorEven() );
        } else {
            convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        WebView webview;
        LinearLayout textContainer;
    }

    public void setItems(ArrayList<Hashtable<String, String>> items) {
        // The list is stored, not copied, so later changes by the caller show up after the next
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {

        // open the extra only if there is an id
        if ( items.get(position).get("id") != null ) {
            Intent intent = new Intent(context, ExtrasProxy.class);
            intent.putExtra("com.zalralor.application.extraId", items.get(position).get("id") );
            context.startActivity(intent);
        }

    }

}
