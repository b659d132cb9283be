/*
 * Turns a growing list of DataRow items into news rows and opens NewsPreview when a row or its
 * comment bubble is tapped. setItems appends each page's rows. Before the first page, it adds one
 * synthetic row that holds only a featured_image value, if the model supplies one. getView
 * recognizes that row by the key and shows only the image wrapper. Row views are recycled through
 * a ViewHolder kept in the view tag. Both branches of getView therefore set the visibility of the
 * avatar and all four wrappers again, since a recycled view may have shown the other kind of row.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class NewsListAdapter extends MoroBaseListAdapter2
implements AdapterView.OnItemClickListener {
    public static final String TAG = NewsListAdapter.class.getName();

    public NewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        //UI view holder pattern.
        //holds references for the ui elements in each row. Saves expensive lookup time
        ViewHolder holder;
       
        if (rowView == null) {
            // Inflated with attachToRoot false because the ListView adds the row itself.
            rowView = mInflater.inflate(R.layout.news_item_row, parent, false);
     
            holder = new ViewHolder();
            holder.commentBodyTxt = (TextView) rowView.findViewById(R.id.comment_body);
            holder.commentTitle = (TextView) rowView.findViewById(R.id.comment_title);
            holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
            holder.avatar = (ThreadedImageView2) rowView.findViewById(R.id.avatar);
            // The image views are set up once per inflated row; recycled rows keep this setup.
            holder.avatar.init(null, null, 72, 72);
            
            holder.featuredImage = (ThreadedImageView2) rowView.findViewById(R.id.featuredImage);
            holder.featuredImage.initFill(null, null);
            holder.featuredImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.featuredWrapper = (LinearLayout) rowView.findViewById(R.id.featuredImageWrapper);
            holder.newsItemWrapper = (RelativeLayout) rowView.findViewById(R.id.news_item_wrapper);
            holder.replyBubble = (TextView) rowView.findViewById(R.id.comment_reply_bubble);
            holder.bubbleWrapper = (LinearLayout) rowView.findViewById(R.id.bubble_wrapper);
            holder.textWrapper = (LinearLayout) rowView.findViewById(R.id.text_wrapper);
            
            
            // The holder travels with the view, so a recycled convertView skips every findViewById
            // call.
            rowView.setTag(holder);
        } else {
            //This rowView has already had its View already created
            //Reference the holder
            holder = (ViewHolder) rowView.getTag();
        }
        
        //data for this view
        DataRow row = (DataRow) items.get(position);
        
        // The synthetic row built in setItems carries this key, and such a row shows the image
        // alone.
        if (row.getValue("featured_image") != null) {
            holder.featuredImage.setImageUrl(row.getValue("featured_image"));
            holder.avatar.setVisibility(View.GONE);
            holder.bubbleWrapper.setVisibility(View.GONE);
            holder.textWrapper.setVisibility(View.GONE);
            holder.newsItemWrapper.setVisibility(View.GONE);
            holder.featuredWrapper.setVisibility(View.VISIBLE);
            holder.featuredWrapper = (LinearLayout) rowView.findViewById(R.id.featuredImageWrapper);   
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.bubbleWrapper.setVisibility(View.VISIBLE);
            holder.textWrapper.setVisibility(View.VISIBLE);
            holder.newsItemWrapper.setVisibility(View.VISIBLE);
            holder.featuredWrapper.setVisibility(View.GONE);
            
            // A positive total_comments shows the count on a bubble of type 1, while an empty or
            // zero value shows "+" with type 0. The same type is passed to ThemeManager.getBubble
            // when the bubble is pressed and released.
            holder.replyBubble.setTextColor(buttonTextColor);
            String val = row.getValue("total_comments");
            if (!Utils.isEmpty(val) && Integer.valueOf(val) > 0) {
                holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
                holder.replyBubble.setText(row.getValue("total_comments"));
                // A new listener on every bind replaces the one from the row's previous position,
                // so a tap opens the row now shown.
                holder.replyBubble.setOnTouchListener (
                        new CommentBubbleTouchListener(position, 1));
            } else {
                holder.replyBubble.setText("+");
                holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
                holder.replyBubble.setOnTouchListener(
                        new CommentBubbleTouchListener(position, 0));
            }
            holder.commentBodyTxt.setText(row.getValue("description"));
            holder.commentBodyTxt.setTextColor(listTextColorInfo);

            holder.commentTitle.setText(row.getValue("title"));
            holder.commentTitle.setTextColor(listTextColorTitle);

            holder.timeago.setText(row.getValue("timeago"));
            holder.timeago.setTextColor(listTextColorInfo);
            holder.timeago.setTypeface(usernameTypeface);

            holder.avatar.setRoundedCorner(7.0F);
           
            holder.avatar.setImageUrl(row.getValue("thumbnail"));
            if (position == 0) {
                holder.avatar.setImageUrl(row.getValue("thumbnail"));
            }
        }
        
        // Alternate Background
        boolean hasCustomBgImage = 
            ((NewsList) context).hasCustomBackgroundImage();
        if (hasCustomBgImage) {
            rowView.setBackgroundDrawable(
                    ThemeManager.getListColorStates(position, context, 
                            170));
        } else {
            rowView.setBackgroundDrawable(
                    ThemeManager.getListColorStates(position, context));
        }
    
        return rowView;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> adapter, 
                            final View view,
                            final int position, 
                            final long itemId) {
        showPreview(position);
    }

    public void setItems(NewsDataModel data, String newsType) {
        
        // items is empty only before the first page, so the featured row is added at most once and
        // sits at position 0, ahead of the news rows.
        if (items.size() == 0 && data.getFeaturedImageUrl() != null) {
            DataRow featuredImageDataRow = new DataRow();
            featuredImageDataRow.keys = new String[1];
            featuredImageDataRow.values = new String[1];
            featuredImageDataRow.keys[0] = "featured_image";
            featuredImageDataRow.values[0] = data.getFeaturedImageUrl();
            items.add(featuredImageDataRow);
        }
        
        // Appends rather than replaces, which is how NewsList accumulates pages.
        ArrayList<DataRow> i = data.getNewsType(newsType);
        for (DataRow item : i) {
            items.add(item);
        }
        
        // Makes the ListView recount and rebind its rows.
        notifyDataSetChanged();
    
    }

    public void showPreview(int position) {
        DataRow row = (DataRow) items.get(position);
        
        // Rows without a guid open nothing. Otherwise the row's id, guid and type go to
        // NewsPreview as extras.
        if (row.getValue("guid") != null) {
            Intent i = new Intent(context, NewsPreview.class);
            
            i.putExtra("com.zalralor.application.id", row.getValue("id"));
            i.putExtra("com.zalralor.application.guid", row.getValue("guid"));
            i.putExtra("com.zalralor.application.newsType", row.getValue("type"));
    
            ((Activity) context).startActivityForResult(i, -1);
        }
    
    }
    
    /**
     * Treats the comment bubble as a button. It switches to the pressed background on touch and
     * opens the preview only if the finger stays inside the bubble until release.
     */
    private class CommentBubbleTouchListener implements View.OnTouchListener {

        private int position, type;
        private boolean isMoving = false;
        
        public CommentBubbleTouchListener(int position, int type) {
            this.position = position;
            this.type = type;
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN resets the flag left over from a previous gesture, so each new touch
            // starts as a tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isMoving = false;
                v.setBackgroundDrawable(
                        ThemeManager.getBubble(type, confMan, true));
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only a finger that leaves the bubble cancels the tap.
                isMoving = isMoving || event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
                if (!isMoving) {
                    showPreview(position); 
                } 
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));   
            } 
            // Consuming every event, ACTION_DOWN included, keeps the later MOVE and UP events
            // coming to this listener.
            return true;
        }
        
    }

    /**
     * Per-row cache of child views, stored in the row's tag by getView.
     */
    private class ViewHolder {
        public TextView commentBodyTxt;
        public TextView commentTitle;
        public TextView timeago;
        public ThreadedImageView2 avatar;
        public ThreadedImageView2 featuredImage;
        public RelativeLayout newsItemWrapper;
        public LinearLayout featuredWrapper;
        public TextView replyBubble;
        public LinearLayout bubbleWrapper;
        public LinearLayout textWrapper;
    }
}
