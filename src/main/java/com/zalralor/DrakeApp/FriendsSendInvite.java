/*
 * Shows a themed invitation screen between top and bottom bars: the app icon, the app name and a
 * description formatted with the app name. The send button is themed with the send_invitation
 * label and a null action, and onCreateDialog can supply a progress dialog that cannot be
 * cancelled for INVITING_FRIENDS_PROGRESS.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewConfigurer;

public class FriendsSendInvite extends MoroActivity {
	
	public static final String TAG = FriendsSendInvite.class.getName();
	public static final int INVITING_FRIENDS_PROGRESS = 0;

	private ConfigurationManager confMan;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_send_invite);
		// The intent must carry extras that include the title.
		setTitle(getIntent().getExtras().getString("com.zalralor.application.title"));
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		RelativeLayout topContainer = (RelativeLayout)findViewById(R.id.top_container);
		topContainer.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));

		RelativeLayout bottomContainer = (RelativeLayout)findViewById(R.id.bottom_container);
		bottomContainer.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));

		ViewConfigurer.configureThemedButton((TextView)findViewById(R.id.send_invite_button), confMan, getString(R.string.send_invitation), null);
		
		((ImageView)findViewById(R.id.app_icon)).setBackgroundResource(R.drawable.icon);
		
		TextView appName = (TextView)findViewById(R.id.app_name);
		appName.setTextColor(confMan.getListColorTextTitle());
		appName.setText(R.string.app_name);

		TextView desc = (TextView)findViewById(R.id.invite_desc);
		desc.setTextColor(confMan.getListColorTextBody());
		// invite_desc is a format string whose placeholder receives app_name.
		String s = String.format(getString(R.string.invite_desc), getString(R.string.app_name));
		desc.setText(s);
	}
	
	/**
	 * Returns null for any id other than INVITING_FRIENDS_PROGRESS.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case INVITING_FRIENDS_PROGRESS:
	        ProgressDialog prog = new ProgressDialog(this);
	        prog.setMessage(getString(R.string.sending_invitations));
	        prog.setIndeterminate(true);
	        prog.setCancelable(false);
	        dialog = prog;
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
}
