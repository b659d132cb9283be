/*
 * Collects a mailing-list sign-up form and posts it as form parameters to a URL taken from the
 * configuration. onCreate themes the views, shows or hides optional fields according to
 * ConfigurationManager settings, and attaches listeners. Text fields use placeholder strings that
 * are cleared on touch and put back when a field is left empty. Releasing the submit button runs
 * setStringParams, then validateInput, and only on success starts a background thread that calls
 * post. Spinner listeners and the date dialog write into shared fields that setStringParams and
 * post read later, and results return to the UI thread through the handler's error and formPosted
 * runnables.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form state lives in instance fields so that the listeners, the validation step and the posting
 * thread can all read the same values.
 */
public class MailingList extends MoroActivity {
    public static final String TAG = MailingList.class.getName();

    /**
     * Ids passed to showDialog, onCreateDialog and dismissDialog; the activity creates one managed
     * dialog per id.
     */
    private static final int DIALOG_DATE = 0;
    private static final int DIALOG_POSTING = 1;
    
    private ConfigurationManager confMan;
    
    private LinearLayout mozesContainer;
	private EditText nameTxt, emailTxt, birthdayTxt, zipTxt, phoneTxt, commentTxt, radioTxt;
	private Spinner genreSpn, genderSpn, countrySpn;
	private CheckBox mozesTermsChk, customTermsChk;
	private TextView submitBtn, mozesTermsLink, customFieldValueTxt;
	private ImageView background;
	
	/**
	 * genre starts as an empty string, while the other values stay null until setStringParams or a
	 * spinner listener assigns them.
	 */
	private String deviceId, genre = "", gender, comment, country, zip, birthday,
	name, email, phone, radio, errMsg, phoneAgreeChk, customFieldValue;
	private ProgressDialog dialogPosting;
	
	private Handler handler = new Handler();
	/**
	 * Filled by post and handed whole to HttpClient.postRequest.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
    /**
     * mYear, mMonth and mDay hold the birthday shown in the field, with the month zero-based as
     * Calendar gives it; the this* fields keep today's date so an untouched birthday can be
     * recognised later.
     */
    private int mYear, mMonth, mDay, thisYear, thisMonth, thisDay;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailing_list);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        setTitle(Utils.getTitle("FeedbackViewController", getApplicationContext()));
         
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is later passed to getMailingListPostUrl to build the post address.
		deviceId = tm.getDeviceId();
        
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        
        background = (ImageView) findViewById(R.id.background_image);
        String mailingListBgUrl = confMan.getMailinglistBackgroundUrl();
        // When a background image URL is configured, the cached image is shown behind the form and
        // the content gets a list colour-state background; otherwise the content uses the plain
        // window background.
        if(!Utils.isEmpty(mailingListBgUrl)) {
    		background.setImageBitmap(Cache.getImage(mailingListBgUrl, getApplicationContext(), false));
    		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		background.setVisibility(View.VISIBLE);
    		content.setBackgroundDrawable(ThemeManager.getListColorStates(1, getApplicationContext(), 130));
        } else {
        	content.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        }
        
        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setTextColor(ThemeManager.getListTextColorBody(confMan));
        if (!Utils.isEmpty(confMan.getMailingListCustomMessage()))
        	headerText.setText(confMan.getMailingListCustomMessage());
        
        TextView genreLabel = (TextView) findViewById(R.id.genre_label);
        genreLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
        TextView birthdayLabel = (TextView) findViewById(R.id.birthday_label);
        birthdayLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
        TextView genderLabel = (TextView) findViewById(R.id.gender_label);
        genderLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
        TextView countyLabel = (TextView) findViewById(R.id.country_label);
        countyLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
        TextView commentLabel = (TextView) findViewById(R.id.comment_label);
        commentLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
        
        //EditText submit form
        nameTxt = (EditText) findViewById(R.id.name);
        nameTxt.setOnTouchListener(new EditFieldsTouchListener());
        
        emailTxt = (EditText) findViewById(R.id.email);
        emailTxt.setOnTouchListener(new EditFieldsTouchListener());
        
        zipTxt = (EditText) findViewById(R.id.zip);
        zipTxt.setOnTouchListener(new EditFieldsTouchListener());
        
        radioTxt = (EditText) findViewById(R.id.radio);
        radioTxt.setOnTouchListener(new EditFieldsTouchListener());
        
        // The configured custom-field text also serves as that field's placeholder, which the
        // touch listener restores and setStringParams treats as empty.
        boolean customField = !Utils.isEmpty(confMan.getMailingListCustomField()) ? true : false;
        customFieldValueTxt = (EditText) findViewById(R.id.custom_field);
        if(customField) {
        	customFieldValueTxt.setOnTouchListener(new EditFieldsTouchListener());
        	customFieldValueTxt.setText(confMan.getMailingListCustomField());
        	customFieldValueTxt.setVisibility(View.VISIBLE);
        }
        
        commentTxt = (EditText) findViewById(R.id.comment);
        commentTxt.setOnTouchListener(new EditFieldsTouchListener());
        
        genderSpn = (Spinner) findViewById(R.id.gender);
        
        countrySpn = (Spinner) findViewById(R.id.country);
        
        phoneTxt = (EditText) findViewById(R.id.phone);
        phoneTxt.setOnTouchListener(new EditFieldsTouchListener());
        
        mozesContainer = (LinearLayout) findViewById(R.id.mozes_container);
        // When this option is off, mozesTermsChk is never looked up and stays null, which is why
        // validateInput and setStringParams check it for null before use.
        if(!confMan.isMailingListMozes()){
        	mozesContainer.setVisibility(View.GONE);
        	phoneTxt.setVisibility(View.GONE);
        }
        else {
        	mozesTermsChk = (CheckBox) findViewById(R.id.mozes_agree);
        	
        	mozesTermsLink = (TextView) findViewById(R.id.mozes_terms_link);
        	// Spanning the whole text with a URLSpan makes it draw as a link; the click listener
        	// below does the actual opening.
        	SpannableString ss = new SpannableString(mozesTermsLink.getText());
        	ss.setSpan(new URLSpan(ss.toString()), 0, ss.length(), 0);
        	mozesTermsLink.setText(ss);
        	mozesTermsLink.setOnClickListener( new View.OnClickListener() {
  								
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mozes.com/go/tos"));
		  			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
		  			// application context rather than from this activity.
		  			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  			getApplicationContext().startActivity(intent);
				}
			});
        }
        
        RelativeLayout customAgreeContainer = (RelativeLayout) findViewById(R.id.custom_agreement_container);
        TextView customAgree = (TextView) findViewById(R.id.custom_agree_text);
        customTermsChk = (CheckBox) findViewById(R.id.custom_agree);
        
        // The custom terms row is shown only when terms text is configured; the same condition
        // makes validateInput require customTermsChk to be checked.
        if(!Utils.isEmpty(confMan.getMailingListCustomTerms())) {
        	customAgree.setTextColor(ThemeManager.getListTextColorBody(confMan));
        	customAgree.setText(confMan.getMailingListCustomTerms());
        	customAgreeContainer.setVisibility(View.VISIBLE);
        	Linkify.addLinks(customAgree, Linkify.ALL);
        }
       
        submitBtn = (TextView) findViewById(R.id.submit_button);
        submitBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		submitBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
        // The submit action is driven by a touch listener rather than a click listener so that the
        // pressed background can be swapped on down and up.
        submitBtn.setOnTouchListener(new OnSubmitButtonTouchListener());
    	
    	genderSpn = (Spinner) findViewById(R.id.gender);
    	// The selection listeners look up the chosen value by the reported position directly in
    	// the resource array, not in the adapter.
    	genderSpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.gender,
    													android.R.layout.simple_spinner_item, 2));
    	genderSpn.setOnItemSelectedListener(new GenderSelectedListener());
    	
    	genreSpn = (Spinner) findViewById(R.id.genre);
    	genreSpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.genre,
												android.R.layout.simple_spinner_item, 2));
    	genreSpn.setOnItemSelectedListener(new GenreSelectedListener());
    	
    	final TextView genreLabelView = (TextView) findViewById(R.id.genre_label);
    	
    	countrySpn = (Spinner) findViewById(R.id.country);
    	countrySpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.country,
													android.R.layout.simple_spinner_item, 2));
    	countrySpn.setOnItemSelectedListener(new CountrySelectedListener());
    	// Preselects position 230; CountrySelectedListener then reads index 230 of R.array.country
    	// as the country value.
    	countrySpn.setSelection(230);
    	final TextView countryLabelView = (TextView) findViewById(R.id.country_label);
    	
    	
    	birthdayTxt = (EditText) findViewById(R.id.birthday);
    	birthdayTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE);
			}
		});
    	
    	// Returning true consumes the touch, so the EditText's own touch handling does not run and
    	// the date dialog is opened in its place.
    	birthdayTxt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				showDialog(DIALOG_DATE);
				return true;
			}
		});
    	
    	// Both the picked date and today's date start as today, so updateBirthday first fills the
    	// field with today's date, which setStringParams then treats as no birthday.
    	final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        thisYear = c.get(Calendar.YEAR);
        thisMonth = c.get(Calendar.MONTH);
        thisDay = c.get(Calendar.DAY_OF_MONTH);
        
        updateBirthday();
        
        // Hiding the genre spinner does not reset genre; whatever value it holds is still sent.
        if(!confMan.isMaillingListGenreField()) {
        	genreSpn.setVisibility(View.GONE);
        	genreLabelView.setVisibility(View.GONE);
        }
        if(!confMan.isMailingListRadioField()) {
        	radioTxt.setVisibility(View.GONE);
        }
    }
    
    /**
     * Stores the date chosen in the picker and rewrites the birthday field from it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateBirthday();
            }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog = null;
        switch (id) {
        case DIALOG_DATE:
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
            
        case DIALOG_POSTING:
			dialogPosting = new ProgressDialog(this);
			dialogPosting.setMessage(getResources().getString(R.string.submitting_form));
			dialogPosting.setIndeterminate(true);
			// Not cancelable, so the user cannot leave the dialog while the request thread is
			// still running.
			dialogPosting.setCancelable(false); //can't cancel
			dialog = dialogPosting;
            break;
        }
        return dialog;
    }
    
    private void updateBirthday() {
        birthdayTxt.setText(constructDate());
    }
    
    /**
     * Formats the picked date as month-day-year with dashes and a trailing space, adding 1 to the
     * zero-based month, so month 0 and day 5 give "1-5-" followed by the year and a space.
     */
    private StringBuilder constructDate() {
        return new StringBuilder()
        .append(mMonth + 1).append("-")
        .append(mDay).append("-")
        .append(mYear).append(" ");
    }
    
    /**
     * Same format as constructDate but built from today's fields; setStringParams compares the
     * trimmed result with the birthday field.
     */
    private StringBuilder constructToday() {
        return new StringBuilder()
        .append(thisMonth + 1).append("-")
        .append(thisDay).append("-")
        .append(thisYear).append(" ");
    }
    
    /**
     * Checks the values set by setStringParams, which must run first because the strings are read
     * without null checks. The first failing rule sets errMsg and stops the chain; on any failure
     * the error runnable is posted and false is returned.
     */
    private boolean validateInput() {
    	
    	boolean forceBirthday = confMan.isMailingListForceBirthdayCheck();
    	boolean customTermsRequired = !Utils.isEmpty(confMan.getMailingListCustomTerms()) ? true : false;
    	
    	if (name.length() == 0) {
    		errMsg = getString(R.string.error_name_required);
    		nameTxt.requestFocus();
    	} else if (email.length() != 0 && !Validator.validateEmailAddress(emailTxt.getText().toString())) {
    		errMsg = getString(R.string.error_invalid_email);
    		emailTxt.requestFocus();
    	} else if (confMan.isMailingListMozes() && mozesTermsChk != null && mozesTermsChk.isChecked() && phone.length() == 0) {
    		errMsg = getString(R.string.error_mozes_phone_number);
    	} else if(confMan.isMailingListMozes() && mozesTermsChk != null && mozesTermsChk.isChecked() && Utils.isEmpty(birthday) || (forceBirthday && Utils.isEmpty(birthday))){
			errMsg = getString(R.string.error_mailing_list_birthday);
		} else if(customTermsRequired && !customTermsChk.isChecked()) {
			errMsg = getString(R.string.error_mailing_list_terms_required);
		} else
    		return true;
    	
    	handler.post(error);
    	return false;
    }
    
	/**
	 * Runs on the background thread started by the submit listener. postRequest is called
	 * synchronously here, and only after it returns is formPosted posted back to the UI thread.
	 */
	private void post(){
		showDialog(DIALOG_POSTING);
		HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
		
		String url = confMan.getMailingListPostUrl(deviceId);
		
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("birthday", birthday));
		params.add(new BasicNameValuePair("zip", zip));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("genre", genre));
		params.add(new BasicNameValuePair("sex", gender));
		params.add(new BasicNameValuePair("body", comment));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("radio", radio));
		// Values that were never assigned, such as gender before any selection, are added as they
		// are.
		params.add(new BasicNameValuePair("custom_field_value", customFieldValue));
		params.add(new BasicNameValuePair("phoneagree", phoneAgreeChk));
		
		httpClient.postRequest(url, params);
        
        handler.post(formPosted);
	}
    
	/**
	 * Dismisses the posting dialog only if it exists and is showing, then shows errMsg as a short
	 * toast.
	 */
	private Runnable error = new Runnable() {
		public void run () {
			if(dialogPosting != null && dialogPosting.isShowing())
				dismissDialog(DIALOG_POSTING);
			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Runs after post has sent the request: closes the progress dialog, confirms with a toast and
	 * finishes the activity.
	 */
	private Runnable formPosted = new Runnable() {
		public void run () {
			dismissDialog(DIALOG_POSTING);
			Toast.makeText(getApplicationContext(), R.string.feedback_submitted, Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	
	/**
	 * Implements placeholder text by hand: on ACTION_DOWN the touched field is emptied whatever it
	 * holds, except the comment field, and on ACTION_UP every other empty field gets its
	 * placeholder back. Returning false lets the EditText still take focus and place the cursor.
	 */
	private class EditFieldsTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
	    	
			if(event.getAction() == MotionEvent.ACTION_DOWN && v != commentTxt) {
	    		EditText text = (EditText) v;
	    		text.setText("");
	    	}
			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(nameTxt.getText().length() == 0 && v != nameTxt)
					nameTxt.setText(getString(R.string.name));
				if(emailTxt.getText().length() == 0 && v != emailTxt)
					emailTxt.setText(getString(R.string.email));
				if(zipTxt.getText().length() == 0 && v != zipTxt)
					zipTxt.setText(getString(R.string.postal_code));
				if(radioTxt.getText().length() == 0 && v != radioTxt)
					radioTxt.setText(getString(R.string.favorite_radio_station));
				if(phoneTxt.getText().length() == 0 && v != phoneTxt)
					phoneTxt.setText(getString(R.string.mobile_phone));
				// The custom field's placeholder is the configured custom-field text, matching
				// what onCreate put there.
				if(customFieldValueTxt.getText().length() == 0 && v != customFieldValueTxt)
					customFieldValueTxt.setText(confMan.getMailingListCustomField());
			}
	    	return false;
		}
	}
	
	/**
	 * Reads the form fields into the param strings, treating placeholder text as empty
	 */
	private void setStringParams() {
		//name is required and must not be empty
    	name = nameTxt.getText().toString().trim();
    	// Each field that still equals its placeholder string is turned into an empty string, so
    	// validateInput sees it as not entered.
    	if(name.equals(getString(R.string.name))) name = "";
    	email = emailTxt.getText().toString().trim();
    	if(email.equals(getString(R.string.email))) email = "";
    	
    	radio = radioTxt.getText().toString().trim();
    	if(radio.equals(getString(R.string.favorite_radio_station))) radio = "";
    	zip = zipTxt.getText().toString().trim();
    	if(zip.equals(getString(R.string.postal_code))) zip = "";
    	birthday = birthdayTxt.getText().toString().trim();
    	// A birthday equal to today's date is treated as empty, so picking today gives the same
    	// result as never opening the picker.
    	if(birthday.equals(constructToday().toString().trim())) birthday = "";
    	// The comment field has no placeholder check because the touch listener never writes a
    	// placeholder into it.
    	comment = commentTxt.getText().toString().trim();
    	phone = phoneTxt.getText().toString().trim();
    	if(phone.equals(getString(R.string.mobile_phone))) phone = "";
    	
    	// Sent as the phoneagree parameter: "1" only when the option is on and its box is checked,
    	// "0" otherwise.
    	if(confMan.isMailingListMozes() && mozesTermsChk != null && mozesTermsChk.isChecked())
    		phoneAgreeChk = "1";
    	else
    		phoneAgreeChk = "0";
    		
    	customFieldValue = customFieldValueTxt.getText().toString().trim();
    	// Equal to the configured text means the user left the placeholder untouched.
    	if(customFieldValue.equals(confMan.getMailingListCustomField())) customFieldValue = "";
	}
    
    private class GenderSelectedListener extends OnItemSelectedAdapter {
    	@Override
        public void onItemSelected(AdapterView<?> parent,
                View view, int position, long id) {
    		// Stores the label at the selected position of the gender array, which post sends as
    		// the sex parameter.
    		gender = getResources().getStringArray(R.array.gender)[position];
        }
    }
    
    private class GenreSelectedListener extends OnItemSelectedAdapter {
    	@Override
        public void onItemSelected(AdapterView<?> parent,
                View view, int position, long id) {
    		genre = getResources().getStringArray(R.array.genre)[position];
        }
    }
    
    private class CountrySelectedListener extends OnItemSelectedAdapter {
    	@Override
        public void onItemSelected(AdapterView<?> parent,
                View view, int position, long id) {
    		country = getResources().getStringArray(R.array.country)[position];
        }
    }
    
    /**
     * Handles the switching of the background image when touched.
     * Allowing user to feel like they press a button 
     */
    private class OnSubmitButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean isMoving = false;
			
			// The pressed background is shown on ACTION_DOWN and restored on ACTION_UP or
			// ACTION_CANCEL.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			}
			 else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			 }
			
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				if (!isMoving) {	
					
					// Values are read and checked on the UI thread before any network work starts,
					// so a failed check only shows a toast.
					setStringParams();
					if(validateInput()) {
						
						showDialog(DIALOG_POSTING);
						
						// Fork a thread to post need to run on non UI thread
						Thread t = new Thread() {
							public void run() {
								post();
							}
						};
						t.start();
					}
				}
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
				
			// Returning true claims the whole gesture, so this listener receives the matching
			// ACTION_UP and ACTION_CANCEL events.
			return true;
		}
	}
}
