/*
 * Lets the user write one message and send it to the server as a form post, then closes. onCreate
 * reads the device, user and parent message ids from the intent extras and opens the compose
 * dialog at once. The Send button passes the trimmed text to postMessage, which posts it on a
 * background thread and stores the reply in serverResponse. The thread then posts messagePosted to
 * the handler, which shows a success or failure toast and finishes. Each dialog button path (send,
 * empty text, cancel) ends by finishing the activity.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DirectMessaging extends MoroActivity {
	
	public static final String TAG = DirectMessaging.class.getName();
	
	EditText postMessage;
	private MediaPlayerLayout mediaPlayer;
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	private String deviceId;
	private String userId;
	/**
	 * Set on the UI thread before the worker thread starts and read inside that thread;
	 * Thread.start makes the write visible to it.
	 */
	private String postMessageBody;
	private String parentMessageId;
	/**
	 * Written by the worker thread, and read only by messagePosted, which the worker posts after
	 * the write.
	 */
	private String serverResponse;
	/**
	 * Created while the activity is built on the main thread, so runnables the worker posts here
	 * run on the UI thread, where toasts and finish belong.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Dialogs
	 */
	private static final int DIALOG_POST_MESSAGE = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_accounts);
		prefMan = new PreferenceManager(this);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		setTitle(getString(R.string.messages));
		
		Bundle extras = getIntent().getExtras();
		// These three ids feed confMan.getMessagesPostUrl; getExtras must be non-null here or the
		// first lookup throws.
		deviceId = extras.getString("com.zalralor.application.deviceId");
		userId = extras.getString("com.zalralor.application.userId");
		parentMessageId = extras.getString("com.zalralor.application.parentId");
		
		showDialog(DIALOG_POST_MESSAGE);
	}
	
	
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		LayoutInflater factory = LayoutInflater.from(this);
		switch (id) {
		case DIALOG_POST_MESSAGE:
			final View dialogPostMessage = factory.inflate(R.layout.dialog_post_comment, null);
			postMessage = (EditText) dialogPostMessage.findViewById(R.id.post_comment_text);
			Button clearText = (Button) dialogPostMessage.findViewById(R.id.clear_comment_text);
			clearText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postMessage.setText("");
				}
			});
			
			dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.post_message)
	        .setView(dialogPostMessage)
	        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int whichButton) {
	        					// Whitespace-only text such as "   " trims to "" and takes the
	        					// empty branch, which shows a toast and finishes without sending a
	        					// request.
	        					postMessageBody = postMessage.getText().toString().trim();
	        					if (postMessageBody.length() > 0) {
	        						// showDialog caches the dialog, so clearing the field means
	        						// any reuse of it starts blank.
	        						postMessage.setText("");
	        						postMessage();	
	        					}
	        					else {
	        						Toast.makeText(getApplicationContext(), getString(R.string.error_msg_empty), Toast.LENGTH_SHORT).show();
	        						finish();
	        					}
	        				}
				})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// User clicked Cancel
							removeDialog(DIALOG_POST_MESSAGE);
							finish();
						}
					})
			.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	private void postMessage() {
		// Nothing turns the indicator off; it stays on until the activity finishes.
		setProgressBarIndeterminateVisibility(true);	
		Thread thread =  new Thread() {
			public void run() {
				String url = confMan.getMessagesPostUrl(deviceId, userId, parentMessageId);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// The subject is always sent empty; only the body carries the user's text.
				params.add(new BasicNameValuePair("subject", ""));
				params.add(new BasicNameValuePair("body", postMessageBody));
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				serverResponse = httpClient.postRequest(url, params);
				handler.post(messagePosted);
			}
		};
		thread.start();
	}
	private Runnable messagePosted = new Runnable() {
		public void run() {
			// Only the exact reply "true" counts as success; any other text, such as "false" or an
			// error page, shows the failure toast.
			if (serverResponse.equals("true")) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_sent_successfully), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_sending_message), Toast.LENGTH_SHORT).show();
			}
			// Finishes after either toast, so one send closes the screen.
			finish();
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
}
