/*
 * Shows a pop-up balloon for one map location. It is built the same way as the avatar balloon: an
 * inflated inner layout holds title, snippet and an image view, and a close image hides that
 * layout. setData shows the row's icon_imgurl in the image when it is usable, then fills title and
 * snippet from the OverlayItem. Tapping the icon or the balloon body calls showPreview, which
 * opens LocationsPreview for the row's id using the context kept at construction.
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
import com.zalralor.DrakeApp.LocationsPreview;
import com.zalralor.DrakeApp.R;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

public class LocationsBalloonOverlayView extends FrameLayout {
	public static final String TAG = LocationsBalloonOverlayView.class
			.getName();
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ThreadedImageView2 icon;
	private Context context;

	/**
	 * Create a new LocationsBalloonOverlayView.
	 * 
	 * @param context
	 *            - The activity context.
	 * @param balloonBottomOffset
	 *            - The bottom padding (in pixels) to be applied when rendering
	 *            this view.
	 */
	public LocationsBalloonOverlayView(Context context, int balloonBottomOffset) {

		super(context);
		this.context = context;
		// Left and right padding are fixed at 10 pixels, and the bottom padding comes from the
		// caller's offset.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);

		layout.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With layout as the non-null root, the inflated views are added to layout and v is
		// layout, so findViewById looks inside it.
		View v = layoutInflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		icon = (ThreadedImageView2) v.findViewById(R.id.avatar);
		icon.init(10, null, 40, 40);
		ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the inner layout is hidden. setData sets it VISIBLE again when the balloon
				// is reused.
				layout.setVisibility(View.GONE);
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item
	 *            - The overlay item containing the relevant view data (title
	 *            and snippet).
	 * @param data
	 *            - The location row backing the icon and preview.
	 */
	public void setData(OverlayItem item, DataRow data) {
		final DataRow d = data;

		layout.setVisibility(View.VISIBLE);
		final String i = data.getValue("icon_imgurl");
		// The icon is shown only when the URL is non-null, is not blank after trimming, and is not
		// "0". For example, "  " or "0" takes the else branch and hides the icon.
		if (i != null && i.trim().length() > 0 && !i.equals("0")) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageUrl(i);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPreview(d);
				}
			});
		} else {
			// GONE removes the icon from the layout, so a listener left from an earlier call
			// cannot be tapped.
			icon.setVisibility(View.GONE);
		}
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

		// A body tap leads to the same preview as an icon tap, so the location can be opened even
		// when the icon is hidden.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreview(d);
			}
		});
	}

	/**
	 * Only the row's id is passed, and it is null if the row has no "id" key.
	 */
	private void showPreview(DataRow data) {
		Intent intent = new Intent(context, LocationsPreview.class);
		intent.putExtra("com.zalralor.application.id", data.getValue("id"));
		context.startActivity(intent);
	}
}
