/*
 * Shows and edits the user's account preferences: an email address plus switches for direct
 * messaging, saving location and email updates. onCreate colours every view from
 * ConfigurationManager, then asks Cache2 for the account feed keyed by the telephony device id.
 * Cache2 answers through onDataReady or onDataError, and both hand off to the main thread through
 * the shared Handler. The dataReady runnable fills the form, and only then are click listeners
 * attached to Save, Cancel and the privacy link. Save posts the values from a worker thread, and
 * accountUpdated reports the result and closes the screen.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.UserProfileDataModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSettings extends MoroActivity{
	
	public static final String TAG = UserSettings.class.getName();
    
    private LinearLayout bottomContainer;
    private TextView saveButton, cancelButton;
    private TextView emailUpdatesLabel, directMessagingLabel, saveLocationLabel;
    private ToggleButton emailUpdates, directMessaging, saveLocation;
    private EditText emailEdit;
    private ScrollView contentScroller;
    private ProgressBar progress;
    private TableLayout directMessaginTable, saveLocationTable, emailUpdatesTable;
    private RelativeLayout settingsWindow;
    private ConfigurationManager confMan;
    /**
     * serverResponse is written by the worker thread in updateAccount and read by accountUpdated
     * after the Handler post. deviceId is part of both the profile URL and the update URL.
     */
    private String serverResponse, deviceId;
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity. Posting through it moves Cache2 callbacks and the network result onto that thread
     * before any view is touched.
     */
    private Handler handler = new Handler();
    
    TextView privacyLink;
    // ****************************************
    // *              Lifecycle               *
    // ****************************************
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, otherwise Android throws.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.user_settings);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        buildUi();
        // Called after buildUi because the result runnables use views that buildUi looks up.
        getUserProfile();
    }
    
    // ****************************************
    // *              Build UI                *
    // ****************************************
    
    private void buildUi() {
	    settingsWindow = (RelativeLayout) findViewById(R.id.window);
	    contentScroller = (ScrollView) findViewById(R.id.content_scroller);
	    bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
	    //Themable background for root portrait
	    settingsWindow = (RelativeLayout)findViewById(R.id.window);
	    settingsWindow.setBackgroundColor(confMan.getListColorOdd());
	    directMessaginTable = (TableLayout)findViewById(R.id.direct_messaging_table);
	    directMessaginTable.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(
				confMan.getListColorEven(), confMan.getListColorEven(), 7
				, confMan.getListSeparatorColor(), 1));
	    directMessagingLabel = (TextView) findViewById(R.id.direct_messaging_label);
	    directMessagingLabel.setTextColor(confMan.getListColorTextTitle());
	    directMessaging = (ToggleButton) findViewById(R.id.direct_messaging);
	    directMessaging.setTextColor(0xFF000000);
	    saveLocationTable = (TableLayout)findViewById(R.id.save_location_table);
	    saveLocationTable.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(
				confMan.getListColorEven(), confMan.getListColorEven(), 7
				, confMan.getListSeparatorColor(), 1));
	    saveLocationLabel = (TextView) findViewById(R.id.save_location_label);
	    saveLocationLabel.setTextColor(confMan.getListColorTextTitle());
	    saveLocation = (ToggleButton) findViewById(R.id.save_location);
	    saveLocation.setTextColor(0xFF000000);
	    emailUpdatesTable = (TableLayout)findViewById(R.id.email_updates_table);
	    emailUpdatesTable.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(
				confMan.getListColorEven(), confMan.getListColorEven(), 7
				, confMan.getListSeparatorColor(), 1));
	    emailUpdatesLabel = (TextView) findViewById(R.id.email_updates_label);
	    emailUpdatesLabel.setTextColor(confMan.getListColorTextTitle());
	    emailUpdates = (ToggleButton) findViewById(R.id.email_updates);
	    emailUpdates.setTextColor(0xFF000000);
	    emailEdit = (EditText) findViewById(R.id.email_edit);
	    emailEdit.setTextColor(confMan.getListColorTextTitle());
	    // A transparent background lets the rounded drawable of the enclosing row show behind the
	    // field.
	    emailEdit.setBackgroundColor(0x00000000);
	    TableRow emailRow = (TableRow) findViewById(R.id.email_edit_row);
	    emailRow.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(
				confMan.getListColorOdd(), confMan.getListColorOdd(), new float[]{0,0,0,0,5,5,5,5}
				, confMan.getListSeparatorColor(), 1));
	    // One drawable instance is shared by both the Save and Cancel buttons.
	    GradientDrawable gd = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 5, confMan.getListColorEven(), 1);
	    saveButton = (TextView) findViewById(R.id.save_button);
	    saveButton.setBackgroundDrawable(gd);
	    saveButton.setTextColor(confMan.getListColorTextTitle());
	    cancelButton = (TextView) findViewById(R.id.cancel_button);
	    cancelButton.setBackgroundDrawable(gd);
	    cancelButton.setTextColor(confMan.getListColorTextTitle());

	    privacyLink = (TextView) findViewById(R.id.moro_privacy_link);
	    privacyLink.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 7, confMan.getListSeparatorColor(), 1));
	    privacyLink.setTextColor(confMan.getListColorTextTitle());
	    TextView tv = (TextView) findViewById(R.id.save_location_copy);
	    tv.setTextColor(confMan.getListColorTextInfo());
	    // The same italic asset font is loaded separately for each of the three description texts.
	    tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-Italic.ttf"));
	    tv = (TextView) findViewById(R.id.direct_messaging_copy);
	    tv.setTextColor(confMan.getListColorTextInfo());
	    tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-Italic.ttf"));
	    tv = (TextView) findViewById(R.id.email_updates_copy);
	    tv.setTextColor(confMan.getListColorTextInfo());
	    tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-Italic.ttf"));
	    progress = (ProgressBar)findViewById(R.id.progress);
    }
    
    private void getUserProfile(){
    	String url = confMan.getUserAccountUrl(deviceId);
    	// Passing this activity as the listener means the result comes back through onDataReady or
    	// onDataError rather than as a return value.
    	Cache2.getInstance().getFeed(url, getApplicationContext(), false, "UserAccount", this);
    }
    
    @Override
	public void onDataError(Exception e) {
    	// Posted rather than run directly, so the view changes happen on the Handler's thread
    	// whatever thread Cache2 calls from.
    	handler.post(onError);
	}
    
    @Override
    public void onDataReady(Object data){
    	UserProfileDataModel dataModel = (UserProfileDataModel)data;
    	// Kept in a field because dataReady fills the form from it, and updateAccount compares the
    	// edited email against it.
    	item = dataModel.getItem();
    	handler.post(dataReady);
    }
    private DataRow item;
    private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			emailEdit.setText(item.getValue("email"));
		    // A switch is turned on only when its value is exactly "1". A missing key or any other
		    // value, such as "0", leaves the switch in its layout state.
		    if(item.getValue("direct_messaging") != null){
				if(item.getValue("direct_messaging").equals("1")){
					directMessaging.setChecked(true);
				}
			}
			if(item.getValue("email_updates") != null){
				if(item.getValue("email_updates").equals("1")){
					emailUpdates.setChecked(true);
				}
			}
			if(item.getValue("save_location") != null){
				if(item.getValue("save_location").equals("1")){
					saveLocation.setChecked(true);
				}
			}
			// Labels and button captions are set only once data has arrived. Until then the
			// layout's own text shows.
			emailUpdatesLabel.setText(R.string.get_email_updates);
		    directMessagingLabel.setText(R.string.direct_messaging);
		    saveLocationLabel.setText(R.string.save_location);
		    
		    saveButton.setText(getString(R.string.save).toUpperCase());
		    saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateAccount();
				}
			});
		    cancelButton.setText(getString(R.string.cancel).toUpperCase());
		    cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getUserProfile();
					finish();
				}
			});
		    privacyLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/home/privacy"));
		   			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   			// Because the activity is started from the application context rather than
		   			// from this activity, the new-task flag is required.
		   			getApplicationContext().startActivity(i);
				}
			});
		    // The form and the buttons become visible only on this success path. On error they
		    // stay hidden.
		    contentScroller.setVisibility(View.VISIBLE);
		    bottomContainer.setVisibility(View.VISIBLE);
		    progress.setVisibility(View.GONE);
		    setProgressBarIndeterminateVisibility(false);
		}
	};
	private Runnable onError = new Runnable() {
		@Override
		public void run() {
			// The settings cannot be shown without the profile, so the spinner stops and the user
			// is told.
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(getApplicationContext(), R.string.error_msg_no_app_data, Toast.LENGTH_SHORT).show();
		}
	};

	
	// ****************************************
    // *             Logic                    *
    // ****************************************
	private void updateAccount(){
		// The title-bar spinner stays on until accountUpdated closes the screen.
		setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread() {
			@Override
			public void run() {
				String url = confMan.getUserProfileUpdateUrl(deviceId);
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				String emailText = emailEdit.getText().toString().trim();
			    if(emailText != null && emailText.length() > 0){
			    	if(!emailText.equals(item.getValue("email"))){
			    		nvps.add(new BasicNameValuePair("email", emailText));
			    	}
			    }
			    // The three switches are always sent, as "true" or "false" from Boolean.toString,
			    // whether or not they changed.
			    nvps.add(new BasicNameValuePair("direct_messaging", Boolean.toString(directMessaging.isChecked())));
			    nvps.add(new BasicNameValuePair("save_location", Boolean.toString(saveLocation.isChecked())));
			    nvps.add(new BasicNameValuePair("email_updates", Boolean.toString(emailUpdates.isChecked())));
			    HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				// This call blocks this worker thread, not the UI. The response text is handed to
				// accountUpdated through the field.
				serverResponse = httpClient.postRequest(url, nvps);
				handler.post(accountUpdated);
			}
		};
		t.start();
	}
	
	private Runnable accountUpdated = new Runnable() {
		@Override
		public void run() {
			getUserProfile();
			// Only a response body of exactly "true" counts as success. Any other text shows the
			// error toast, and the screen closes in both cases.
			if(serverResponse.equals("true")){
				Toast.makeText(getApplicationContext(), getString(R.string.account_updated_successfully), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_updating_account), Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};
	
}
