/*
 * Shows Android dialogs that let the user connect or disconnect a Twitter or Foursquare account,
 * with the first dialog chosen from intent extras read in onCreate. The account dialogs read the
 * stored login flags from PreferenceManager, and the login dialogs collect credentials, URL-encode
 * them into fields and start a worker thread that calls the server through HttpClient. Each worker
 * stores the raw response in a field and posts a Runnable to the UI-thread Handler. That Runnable
 * treats exactly "true" as success, then saves credentials and flags, notifies the optional
 * OnUserActionLogin listener and finishes with RESULT_OK. Logout clears preferences first and only
 * reports the server reply in a toast.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.userActions.OnUserActionLogin;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that renders a dialog with the user's login/logout
 * options for Twitter and Foursquare.
 */
public class UserAccounts extends MoroActivity {

	/**
	 * Ids passed to showDialog, dismissDialog and removeDialog; onCreateDialog switches on them,
	 * and Android caches each built dialog per id until removeDialog discards it.
	 */
	private static final int DIALOG_TWITTER_ACCOUNT = 1;
	private static final int DIALOG_LOGIN_TWITTER = 2;
	private static final int DIALOG_CHOOSE_LOGIN_TYPE = 3;
	private static final int DIALOG_AUTHENTICATING = 4;
	private static final int DIALOG_FOURSQUARE_ACCOUNT = 5;
	private static final int DIALOG_LOGIN_FOURSQUARE = 6;
	
	/**
	 * Credentials from the last submitted login form, held URL-encoded; worker threads read them
	 * to build requests and the login result runnables save them to preferences.
	 */
	private String username;
	private String password;
	/**
	 * Raw response strings written by worker threads and read by the result runnables after
	 * handler.post; only the exact text "true" counts as success, so null or any other reply is
	 * treated as failure.
	 */
	private String twitterLoginResult;
	private String twitterResetResult;
	private String foursquareLoginResult;
	private String foursquareResetResult;
	/**
	 * Read from intent extras in onCreate; deviceId goes into every server URL and every listener
	 * callback.
	 */
	private String deviceId;
	private String accountType;
	private String accountAction;
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted from
	 * a worker thread runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private PreferenceManager prefMan;
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	public static final String TAG = UserAccounts.class.getName();
	/**
	 * Optional listener, checked for null before each callback.
	 */
	private OnUserActionLogin loginCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_accounts);
	
		prefMan = new PreferenceManager(this);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
	
		final RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		setTitle(getString(R.string.my_account));
		
		// accountType must be present because equals is called on it, while accountAction is
		// compared as "login".equals(...) so a missing action opens the account dialog.
		Bundle extras = getIntent().getExtras();
		deviceId = extras.getString("com.zalralor.application.deviceId");
		accountType = extras.getString("com.zalralor.application.accountType");
		accountAction = extras.getString("com.zalralor.application.accountAction");
		
		// Example: type "foursquare" with action "login" opens the Foursquare login form directly;
		// any other type, including a missing action, falls to the Twitter branch.
		if (accountType.equals("foursquare")) {
			if ("login".equals(accountAction))
				showDialog(DIALOG_LOGIN_FOURSQUARE);	
			else 
				showDialog(DIALOG_FOURSQUARE_ACCOUNT);	
		} else {
			if ("login".equals(accountAction)) 
				showDialog(DIALOG_LOGIN_TWITTER);
			else
				showDialog(DIALOG_TWITTER_ACCOUNT);	
		}	
		
		LinearLayout navContainer = (LinearLayout) findViewById(R.id.navigation_container);
		new NavigationBar(this, "User Accounts", navContainer);
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an id with no matching case.
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		switch(id) {
		case DIALOG_TWITTER_ACCOUNT:
			// Both account screens reuse the same chooser layout and hide the buttons that do not
			// apply.
			final View loginChooserView = factory.inflate(R.layout.dialog_select_login_type, null);
			
			Button fbConnectBtn = (Button)loginChooserView.findViewById(R.id.facebook_button);
			fbConnectBtn.setVisibility(View.GONE);
			
			Button fsBtn = (Button)loginChooserView.findViewById(R.id.foursquare_checkin);
			fsBtn.setVisibility(View.GONE);
			
			final Button twitterConnectBtn = (Button)loginChooserView.findViewById(R.id.twitter_button);
			
			TextView screenMessage = (TextView) loginChooserView.findViewById(R.id.message);
			// Text is chosen when the dialog is first built; since the dialog is cached per id, it
			// only changes after removeDialog forces a rebuild.
			if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
				twitterConnectBtn.setText(getString(R.string.logout_twitter));
				
				screenMessage.setVisibility(View.VISIBLE);
				screenMessage.setText(getString(R.string.loggedin_twitter) + " \""+ prefMan.getStringPreference("twitter_username") + "\"");
			} else {
				screenMessage.setText("");
				screenMessage.setVisibility(View.GONE);
			}
			
			twitterConnectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Reads the flag at click time, not from when the dialog was built.
					if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
						// logoutTwitter returns at once, so the preferences are cleared here and
						// the activity finishes without waiting; twitterLogoutResultReady still
						// runs later through the handler.
						logoutTwitter();
						prefMan.setBooleanPreference("isLoggedInTwitter", false);
						prefMan.setStringPreference("twitter_username", "");
						prefMan.setStringPreference("twitter_pass", "");
						 removeDialog(DIALOG_TWITTER_ACCOUNT);
						 setResult(RESULT_OK, getIntent());
						 finish();
						
					} else {
					
						showDialog(DIALOG_LOGIN_TWITTER);
					}
				}
			});
			
			// Not cancelable, so the back key does not close it; the Done button finishes the
			// whole activity.
			dialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(R.drawable.twittericon)
			.setTitle(R.string.login_chooser_header_text_twitter)
			.setView(loginChooserView)
			
			.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}).create();
			break;

		
		case DIALOG_FOURSQUARE_ACCOUNT:
			final View loginFourSqView = factory.inflate(R.layout.dialog_select_login_type, null);
			
			Button fbConnectBtn1 = (Button)loginFourSqView.findViewById(R.id.facebook_button);
			fbConnectBtn1.setVisibility(View.GONE);
			
			Button fs1 = (Button)loginFourSqView.findViewById(R.id.foursquare_checkin);
			// The twitter_button view is reused as the Foursquare connect button and relabelled.
			final Button foursquareConnectBtn = (Button)loginFourSqView.findViewById(R.id.twitter_button);
			fs1.setVisibility(View.VISIBLE);
			foursquareConnectBtn.setText(R.string.connect_foursquare);
			
			TextView screenMessage1 = (TextView) loginFourSqView.findViewById(R.id.message);
			if (prefMan.getBooleanPreference("isLoggedInFoursquare")) {
				foursquareConnectBtn.setText(getString(R.string.logout_foursquare));
				screenMessage1.setVisibility(View.VISIBLE);
				// Stored usernames are the URL-encoded form, so they are decoded for display; for
				// example "a+b" shows as "a b".
				String fs_username = prefMan.getStringPreference("foursquare_username");
				
				 try {
					 fs_username = URLDecoder.decode(fs_username, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				screenMessage1.setText(getString(R.string.loggedin_foursquare) + " \"" + fs_username + "\"");
				
				// The check-in button is only wired while logged in; otherwise it is hidden below.
				fs1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				
						  // show foursquare checkin list
						  Intent checkinIntent = new Intent(getApplicationContext(), VenueList.class);
						  checkinIntent.putExtra("com.zalralor.application.type", "foursquare");		  
	                      startActivity(checkinIntent);
					}
					
				});
			} else {
				screenMessage1.setText("");
				screenMessage1.setVisibility(View.GONE);
				fs1.setVisibility(View.GONE);
				
			}
			
			
			foursquareConnectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefMan.getBooleanPreference("isLoggedInFoursquare")) {
						logoutFoursquare();
						prefMan.setBooleanPreference("isLoggedInFoursquare", false);
						prefMan.setStringPreference("foursquare_username", "");
						prefMan.setStringPreference("foursquare_pass", "");
						
						 removeDialog(DIALOG_FOURSQUARE_ACCOUNT);
						 setResult(RESULT_OK, getIntent());
						 finish();
						
					} else {
						
					    showDialog(DIALOG_LOGIN_FOURSQUARE);
					}
				}
			});
			
			dialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(R.drawable.foursquareicon)
			.setTitle(R.string.login_chooser_header_text_foursquare)
			.setView(loginFourSqView)
			
			.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}).create();			
			break;


		case DIALOG_LOGIN_TWITTER:
			final View loginTwitterView = factory.inflate(R.layout.dialog_login_twitter, null);
			dialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(R.drawable.twittericon)
			.setTitle(R.string.login_btn)
			.setView(loginTwitterView)
			.setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					EditText usernameTxt = (EditText)loginTwitterView.findViewById(R.id.username_edit);
					EditText passTxt = (EditText)loginTwitterView.findViewById(R.id.password_edit);
					ToggleButton keepSignedBtn = (ToggleButton)loginTwitterView.findViewById(R.id.keep_loggedin_button);

					// Inputs are trimmed; if either is empty, only the keep-logged-in flag is
					// saved, and the AlertDialog still closes as a positive button normally does.
					username = usernameTxt.getText().toString().trim();
					password = passTxt.getText().toString().trim();
					prefMan.setBooleanPreference("isKeepLoggedIn", keepSignedBtn.isChecked());

					if ((username.length() > 0) && (password.length() > 0)) {
						// Single-argument URLEncoder.encode uses the platform default charset; "a
						// b&c" becomes "a+b%26c", and this encoded form is what gets sent and
						// saved.
						username = URLEncoder.encode(username);
						password = URLEncoder.encode(password);
						
						// Clears the fields so the cached dialog opens empty when it is shown
						// again after a failed login.
						usernameTxt.setText("");
						passTxt.setText("");
						// The request thread starts before the progress dialog is shown, but its
						// result runnable can only run after this click handler returns, so
						// dismissDialog finds the progress dialog showing.
						loginTwitter();
						showDialog(DIALOG_AUTHENTICATING);
					}

				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Discards the cached form so the next opening inflates a fresh view.
					removeDialog(DIALOG_LOGIN_TWITTER);
				}
			}).create();
			break;
			
			case DIALOG_LOGIN_FOURSQUARE:
				final View loginFoursquareView = factory.inflate(R.layout.dialog_login_foursquare, null);
				dialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(R.drawable.foursquareicon)
				.setTitle(R.string.login_btn)
				.setView(loginFoursquareView)
				.setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						EditText usernameTxt = (EditText)loginFoursquareView.findViewById(R.id.username_edit);
						EditText passTxt = (EditText)loginFoursquareView.findViewById(R.id.password_edit);
						ToggleButton keepSignedBtn = (ToggleButton)loginFoursquareView.findViewById(R.id.keep_loggedin_button);

						username = usernameTxt.getText().toString().trim();
						password = passTxt.getText().toString().trim();
						prefMan.setBooleanPreference("isKeepLoggedIn", keepSignedBtn.isChecked());

						if ((username.length() > 0) && (password.length() > 0)) {
							
							// Encoded the same way as the Twitter form; loginFoursquare decodes
							// them again for the POST body.
							username = URLEncoder.encode(username);
							password = URLEncoder.encode(password);
							usernameTxt.setText("");
							passTxt.setText("");
							loginFoursquare();
							showDialog(DIALOG_AUTHENTICATING);
						}

					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(DIALOG_LOGIN_FOURSQUARE);
					}
				}).create();
				break;
			
				
			case DIALOG_AUTHENTICATING:
				// Indeterminate and not cancelable, so it closes only when a login result runnable
				// dismisses it.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.authenticating));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				dialog = progressDialog;
				break;
			}
		
		return dialog;
	}
	
	
	/**
	 * Handles the Twitter login result on the UI thread
	 */
	private Runnable twitterLoginResultReady = new Runnable() {
		@Override
		public void run() {
			// On success it saves the flag and the encoded credentials, then dismisses progress,
			// notifies the listener and returns RESULT_OK to the caller.
			if (twitterLoginResult != null && twitterLoginResult.equals("true")) {
				prefMan.setBooleanPreference("isLoggedInTwitter", true);
				prefMan.setStringPreference("twitter_username", username);
				prefMan.setStringPreference("twitter_pass", password);
				dismissDialog(DIALOG_AUTHENTICATING);
				Toast.makeText(getApplicationContext(), R.string.logged_in_msg, Toast.LENGTH_LONG).show();

				if (loginCallback != null)
					loginCallback.onUserLoginSuccessfully(deviceId);	

				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				// On failure, including a null reply, the cached login form is shown again with
				// its fields already cleared.
				Toast.makeText(getApplicationContext(), R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG).show();
				dismissDialog(DIALOG_AUTHENTICATING);
				showDialog(DIALOG_LOGIN_TWITTER);
			}
		}
	};

	/**
	 * Handles the Twitter logout result on the UI thread
	 */
	private Runnable twitterLogoutResultReady = new Runnable() {
		@Override
		public void run() {
			// Only shows a toast, because the login flags were cleared before the request was
			// sent.
			if (twitterResetResult != null && twitterResetResult.equals("true")) {
				Toast.makeText(getApplicationContext(), R.string.logged_out_msg, Toast.LENGTH_SHORT).show();

				if (loginCallback != null)
					loginCallback.onUserLogoutSuccessfully(deviceId);	
			} else {
				Toast.makeText(getApplicationContext(), R.string.logged_out_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Handles the Foursquare login result on the UI thread
	 */
	private Runnable foursquareLoginResultReady = new Runnable() {
		@Override
		public void run() {
			// Same success path as Twitter, using the Foursquare preference keys.
			if (foursquareLoginResult != null && foursquareLoginResult.equals("true")) {
				prefMan.setBooleanPreference("isLoggedInFoursquare", true);
				prefMan.setStringPreference("foursquare_username", username);
				prefMan.setStringPreference("foursquare_pass", password);
				dismissDialog(DIALOG_AUTHENTICATING);
				Toast.makeText(getApplicationContext(), R.string.logged_in_msg, Toast.LENGTH_LONG).show();

				if (loginCallback != null)
					loginCallback.onUserLoginSuccessfully(deviceId);	

				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG).show();
				dismissDialog(DIALOG_AUTHENTICATING);
				showDialog(DIALOG_LOGIN_FOURSQUARE);
			}
		}
	};

	/**
	 * Handles the Foursquare logout result on the UI thread
	 */
	private Runnable foursquareLogoutResultReady = new Runnable() {
		@Override
		public void run() {
			// Only shows a toast; the Foursquare flags were already cleared before the request.
			if (foursquareResetResult != null && foursquareResetResult.equals("true")) {
				Toast.makeText(getApplicationContext(), R.string.logged_out_msg, Toast.LENGTH_SHORT).show();

				if (loginCallback != null)
					loginCallback.onUserLogoutSuccessfully(deviceId);	
			} else {
				Toast.makeText(getApplicationContext(), R.string.logged_out_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * Login To Twitter
	 */
	private void loginTwitter() {
		Thread t = new Thread() {   
			public void run() {
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				// The encoded credentials go into the URL builder, and the response body becomes
				// the result string.
				String url = confMan.getCommentsLoginTwitterUrl(username, password, deviceId);
				twitterLoginResult = httpClient.makeHttpGetRequestGetString(url);                    				
				handler.post(twitterLoginResultReady);
			}
		};
		t.start();
	}
	
	/**
	 * Login To Foursquare
	 */
	private void loginFoursquare() {
		Thread t = new Thread() {   
			public void run() {
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				String url = confMan.getFoursquareVerifyUrl(username, password, deviceId);
				
				// The POST body carries the decoded credentials, for example "a+b%26c" back to "a
				// b&c", while the URL builder receives the encoded values.
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", URLDecoder.decode(username)));
				params.add(new BasicNameValuePair("password", URLDecoder.decode(password)));
				httpClient = HttpClient.getInstance(getApplicationContext());
				
				// The reply is stored before posting so that foursquareLoginResultReady reads it
				// on the UI thread.
				foursquareLoginResult = httpClient.postRequest(url, params);
				
				handler.post(foursquareLoginResultReady);
			}
		};
		t.start();
	}

	/**
	 * Logout From Twitter
	 */
	private void logoutTwitter() {
		Thread t = new Thread() {
			public void run() {
				// Flags are cleared before the request, so the stored state says logged out even
				// if the server reset fails.
				prefMan.setBooleanPreference("isLoggedInTwitter", false);
				prefMan.setBooleanPreference("isKeepLoggedIn", false);
				removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				String url = confMan.getCommentsLoginResetTwitterUrl(deviceId);
				// The reply is stored before posting so that twitterLogoutResultReady reads it.
				twitterResetResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(twitterLogoutResultReady);
			}
		};
		t.start();
	}
	
	/**
	 * Logout From Foursquare
	 */
	private void logoutFoursquare() {
		Thread t = new Thread() {  
			public void run() {
				// Same order as the Twitter logout: clear the flags, request the reset, then post
				// the result handler.
				prefMan.setBooleanPreference("isLoggedInFoursquare", false);
				prefMan.setBooleanPreference("isKeepLoggedIn", false);
				removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				String url = confMan.getFoursquareResetUrl(deviceId);
				foursquareResetResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(foursquareLogoutResultReady);
			}
		};
		t.start();
	}
	
	/**
	 * Only results that arrive after this call reach the listener; earlier results skip the
	 * callback.
	 */
	public void setUserLoginListener(OnUserActionLogin listener) {
		loginCallback = listener;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches the media player view when one has been set.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
}
