/*
 * Handles a click on an avatar by opening a profile screen in a new task: the app's own user
 * profile when a user id is given, otherwise a Twitter profile.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class OnAvatarClickListener implements View.OnClickListener {

	private Context context;
	private String userId;
	private String twitterProfileId;

	public OnAvatarClickListener(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public OnAvatarClickListener(Context context, String userId, String twitterProfileId) {
		this.context = context;
		this.userId = userId;
		this.twitterProfileId = twitterProfileId;
	}

	public void onClick(View v) {
		Intent intent = null;
		// userId takes precedence when both ids are set; when both are null, the click does
		// nothing.
		if(userId != null){
			intent = new Intent(context, UserProfile.class);
			// startActivity from a context that is not an Activity requires this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.zalralor.application.userId", userId);
		}else if(twitterProfileId != null){
			intent = new Intent(context, TwitterProfile.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
				// A numeric value such as "12345" is sent as a user id; anything else, such as
				// "someone", is sent as a user name.
				Long.parseLong(twitterProfileId);
				intent.putExtra("com.zalralor.application.userId", twitterProfileId);
			}catch(NumberFormatException e){
				intent.putExtra("com.zalralor.application.userName", twitterProfileId);
			}
		}
		if(intent != null){
			context.startActivity(intent);			
		}
	}

}
