/*
 * Shows a pop-up balloon for one map item. The constructor inflates the balloon layout into an
 * inner LinearLayout, keeps the title, snippet and avatar views, and wires a close image that
 * hides the inner layout. setData fills the title and snippet from the OverlayItem and uses the
 * DataRow to load the avatar and build intents. Tapping the avatar opens TwitterProfile with the
 * row's nickname, and tapping the balloon body opens CommentsReplies with the row's fields. Both
 * activities are started from the context kept by the constructor.
 */
package com.zalralor.map;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.zalralor.DrakeApp.CommentsReplies;
import com.zalralor.DrakeApp.R;
import com.zalralor.DrakeApp.TwitterProfile;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

public class BalloonOverlayView extends FrameLayout {
  public static final String TAG = BalloonOverlayView.class.getName();
  private LinearLayout layout;
  private TextView     title;
  private TextView     snippet;
  private ThreadedImageView2 avatar;
  private Context context;

  /**
   * Create a new BalloonOverlayView.
   * 
   * @param context
   *            - The activity context.
   * @param balloonBottomOffset
   *            - The bottom padding (in pixels) to be applied when rendering this view.
   */
  public BalloonOverlayView(Context context, int balloonBottomOffset) {

    super(context);
    this.context = context;
    // Left and right padding are fixed at 10 pixels and the bottom padding is the caller's offset,
    // so a larger offset leaves more space under the balloon content.
    setPadding(10, 0, 10, balloonBottomOffset);

    layout = new LinearLayout(context);

    layout.setVisibility(View.VISIBLE);

    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Because a non-null root is passed, the inflated views are attached to layout and v is layout
    // itself, so the findViewById calls below search its children.
    View v = layoutInflater.inflate(R.layout.map_balloon_overlay, layout);
    title = (TextView) v.findViewById(R.id.balloon_item_title);
    snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
    avatar = (ThreadedImageView2) v.findViewById(R.id.avatar);
    avatar.init(10, null, 40, 40);
    ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
    close.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Close hides only the inner layout and leaves this FrameLayout in place. The next
			// setData call makes the layout visible again, so a closed balloon can be reused.
			layout.setVisibility(View.GONE);
		}
    });

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.NO_GRAVITY;

    addView(layout, params);
  }

  /**
   * Sets the view data from a given overlay item.
   * 
   * @param item
   *            - The overlay item containing the relevant view data (title and snippet).
   * @param data
   *            - The row backing the avatar and comment actions.
   */
  public void setData(OverlayItem item, DataRow data) {
	// A final copy of the row is needed so the anonymous click listeners below can read it after
	// setData returns.
	final DataRow d = data;
		  
    layout.setVisibility(View.VISIBLE);
    // The avatar is updated only when the row has a profile_image value. getValue returns null
    // both for a missing key and for a null value.
    if(data.getValue("profile_image") != null) {	
	avatar.setImageUrl(data.getValue("profile_image"));
	avatar.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, TwitterProfile.class);
		
			intent.putExtra("com.zalralor.application.userName", d.getValue("nickname"));
			context.startActivity(intent);
		}
		
	});
    }
    // A null title or snippet is set to GONE rather than left empty, so it takes no space in the
    // balloon.
    if (item.getTitle() != null) {
      title.setVisibility(View.VISIBLE);
      title.setText(item.getTitle());
    } else {
      title.setVisibility(View.GONE);
    }

    if (item.getSnippet() != null) {
      snippet.setVisibility(View.VISIBLE);
      snippet.setText(item.getSnippet());
    } else {
      snippet.setVisibility(View.GONE);
    }
    
    // Each call replaces the body's listener, so a tap always uses the row from the latest
    // setData.
    layout.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(context, CommentsReplies.class);
		
			intent.putExtra("com.zalralor.application.itemId", d.getValue("item_id"));
			intent.putExtra("com.zalralor.application.thisId",  d.getValue("id"));
			// The comment type is always "fanwall". Every other extra is copied straight from the
			// row and is null when that key is absent.
			intent.putExtra("com.zalralor.application.commentType", "fanwall");
			intent.putExtra("com.zalralor.application.userId", d.getValue("user_id"));
			intent.putExtra("com.zalralor.application.body", d.getValue("body"));
			intent.putExtra("com.zalralor.application.nickname", d.getValue("nickname"));
			intent.putExtra("com.zalralor.application.created", d.getValue("created"));
			intent.putExtra("com.zalralor.application.profileImage", d.getValue("profile_image"));
			context.startActivity(intent);
		}
    });
  }

}
