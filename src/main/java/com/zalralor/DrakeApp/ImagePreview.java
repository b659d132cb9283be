/*
 * Shows one image from a URL passed in the intent, with a caption built from the title and play
 * count. When the id extra parses as an integer, a UserActionsTabs bar for sharing, saving,
 * favoriting and commenting is added under the image. For Fan Wall items that also carry key and
 * value lists, touching the post-comment button opens a reply screen filled from those lists.
 * Dialogs requested through the activity are created by the tabs.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class ImagePreview extends MoroActivity {
	public static final String TAG = ImagePreview.class.getName();
	
	private LinearLayout commentsBottomTabsContainer;
	private UserActionsTabs bottomTabs;
    private ThreadedImageView2 imageView;
	private TextView caption;
	private String id;
	private String thumbnail;
	private String title;
	private String playCount;
	private String postedBy;
	private DataRow photo;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.image_preview);
        Bundle extras = getIntent().getExtras();
        thumbnail = extras.getString("com.zalralor.application.thumbnail");
        id = extras.getString("com.zalralor.application.id");
        title = extras.getString("com.zalralor.application.title");
        playCount = extras.getString("com.zalralor.application.count");

        //Postedby is a name for fan wall images
        try {
        	postedBy = extras.getString("com.zalralor.application.postedBy");
        	// A non-null posted-by name replaces the activity title.
        	if(postedBy != null) {
        		setTitle("Posted by "+postedBy);
        	}
        } catch(Exception e) {}
        
        imageView = (ThreadedImageView2) findViewById(R.id.preview_image);
        imageView.init(null, null, null, null);
        imageView.setDefaultImageResource(R.drawable.default_photo);
        imageView.setImageUrl(thumbnail);
        
        caption = (TextView) findViewById(R.id.image_caption);
        // The caption stays hidden unless there is a title or a play count; with both, the count
        // goes on a second line.
        if(!Utils.isEmpty(title)) {
	        caption.setText(title);
	        caption.setVisibility(View.VISIBLE);
        }
        
        if(!Utils.isEmpty(playCount)) {
	        caption.append("\n" + String.format(getString(R.string.plays), playCount));
	        caption.setVisibility(View.VISIBLE);
        }
        
        // The id is parsed only as a gate: a null or non-numeric id throws and skips all tab
        // setup, leaving just the image and caption; e.g. "123" passes while "abc" does not.
        try {
        	//check to see if there is an id
        	Integer.parseInt(id);
        
            commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
        	
        	bottomTabs = new UserActionsTabs(this);
        	
        	bottomTabs.setSharingButton(true);
        	
    		bottomTabs.setSaveOption(true);
        	
        	bottomTabs.setSharingButton(true);
        	
        	bottomTabs.setFavoriteButton(true);
        	bottomTabs.setCommentButton(true);

        	bottomTabs.setSharingParams(
    			"",
    			title,
    			"text/html",
    			"comments"
    		);
        	
        	// The share attachment is the locally cached file for the thumbnail URL, while saving
        	// uses the URL itself.
        	bottomTabs.setImageToAttach(Cache.getImagePath(thumbnail, getApplicationContext()));
        	bottomTabs.setImageToSave(thumbnail);
        	
        	bottomTabs.configure("Fan Wall", id, "0");
        
	        String type = extras.getString("com.zalralor.application.type");
	        // The reply screen is wired only for Fan Wall items whose key and value lists were
	        // both passed; together they rebuild the DataRow that ReplyCommentListener reads.
	        if(!Utils.isEmpty(type) && type.equals("Fan Wall")) {
	        	ArrayList<String> keys = extras.getStringArrayList("com.zalralor.application.keys");
	        	ArrayList<String> vals = extras.getStringArrayList("com.zalralor.application.vals");
	        	
	        	if(keys != null && vals != null) {
	        		photo = new DataRow(keys, vals);
	        		bottomTabs.getPostCommentButton().setOnTouchListener(new ReplyCommentListener());
	        	}
	        }
	        
        	// Added last, so an exception in any earlier step leaves the container without tabs.
        	commentsBottomTabsContainer.addView(bottomTabs);
        	
        } catch(Exception e) {}
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
    	// Dialog ids are those the tabs request, so creation is left to the tabs.
    	return bottomTabs.createDialog(dialogId);
    }    
    
    private class ReplyCommentListener implements View.OnTouchListener {
    	public boolean onTouch(View v, MotionEvent event) {
    		// Copies the stored Fan Wall row into CommentsReplies extras; the comment type is "Fan
    		// Wall" with its spaces removed.
    		Intent intent = new Intent(getApplicationContext(), CommentsReplies.class);
			intent.putExtra("com.zalralor.application.commentType", StringHelper.removeSpaces("Fan Wall"));
			intent.putExtra("com.zalralor.application.body", photo.getValue("body"));
			intent.putExtra("com.zalralor.application.nickname", photo.getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", photo.getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId", photo.getValue("id"));
			intent.putExtra("com.zalralor.application.created", photo.getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId", photo.getValue("item_id"));
			
			startActivity(intent);
    		
    		// Returning false leaves the touch unconsumed, so the button's own touch handling
    		// still runs.
    		return false;
    	}
    }    
   
}
