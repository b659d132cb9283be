/*
 * Shows a pushed message. onCreate themes the window, cancels the status-bar notification by the
 * id NotificationService used, reads the message extra, and then opens dialog 0. onCreateDialog
 * builds that dialog as an alert with the app name and the message, and its OK button finishes the
 * activity.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class NotificationServicePopup extends MoroActivity {

	public static final String TAG = NotificationServicePopup.class.getName();
	
	private NotificationManager noteMan;
	private ConfigurationManager confMan;
	private String message;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_service_popup);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        LinearLayout windowContainer = (LinearLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		noteMan = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Computed the same way as in NotificationService.showNotification, so opening the popup
		// clears the notification.
		noteMan.cancel(NotificationService.TAG.hashCode());
		
		message = (String) getIntent().getExtras().getString("com.zalralor.application.message");
        
		// message must already be set here, because onCreateDialog reads it when the dialog is
		// first built.
		showDialog(0);
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(confMan.getAppName())
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
	    		})
				.create();
    }


	/**
	 * Both data callbacks are empty; this screen loads no data.
	 */
	public void onDataError(Exception e) {
		
	}


	public void onDataReady(Object data) {
		
	}
    
    
}
