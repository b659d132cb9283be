/*
 * A strip of action buttons (share, favorite, add comment, add contact) for one item, identified
 * by the guid, parent id and comment type given to configure. The host must call the button and
 * option setters, then configure. configure builds the buttons once from those flags and needs the
 * context to be an Activity. Each button opens a dialog through the activity. Slow work runs on
 * plain threads: login, logout, comment posting, Twitter sharing, favorites and image saving.
 * Their results go into fields and come back through Runnables posted to a Handler made when the
 * view is constructed. Saving an image continues through the media scanner, and onScanCompleted
 * either reports the save or opens the sharing chooser.
 */
package com.zalralor.userActions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalralor.DrakeApp.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Bar of user action buttons (share, favorites, comment, contact).  Listens for button
 * clicks and asks the parent activity to show the matching dialogs, which are built in
 * createDialog.  Calls removeDialog on the activity where a dialog must be rebuilt the
 * next time it is shown.
 */
public class UserActionsTabs extends LinearLayout {

	public static final String COMMENTS = "Comments";

	public static final String LYRICS = "Lyrics";

	public static final String NOTES = "Notes";
	
	/**
	 * Its hashCode becomes this view's id in init, so the host can find the strip with
	 * findViewById(TAG.hashCode()).
	 */
	public static final String TAG = UserActionsTabs.class.getName();

	/**
	 * Dialog ids are passed to activity.showDialog, dismissDialog and removeDialog and matched in
	 * createDialog, so each must stay distinct from the others.
	 */
	private static final int DIALOG_CHOOSE_LOGIN_TYPE = 1;
	
	private static final int DIALOG_LOGIN_TWITTER = 2;
	
	private static final int DIALOG_AUTHENTICATING = 4;
	
	private static final int DIALOG_POST_COMMENT = 3;
	
	private static final int DIALOG_CHOOSE_SHARING_TYPE = 6;
	
	private static final int DIALOG_CHOOSE_SAVE_OR_SHARE = 7;
	
	/**
	 * Built by createDialog as an indeterminate, non-cancelable progress dialog. It is public so
	 * code outside this class can pass the id to showDialog.
	 */
	public static final int DIALOG_LOADING = 12;
	
	private static final int DIALOG_POSTING = 5;
	
	private static final int DIALOG_SAVING = 8;
	
	/**
	 * startGalleryIntent uses this request code. The picked image comes back to the activity's
	 * onActivityResult, not to this view. It only affects a post once the host passes it in
	 * through setUploadPictureUri.
	 */
	public static final int RESULT_PHOTO_PICKED = 1001;
	
	private static final int DIALOG_SCANNING = 9;
	
	private static final int DIALOG_APPENDING_IMAGE = 11;
	
	private static final int DIALOG_CONFIRM_SAVE_FAVORITE = 10;

	/**
	 * PNG is lossless, so the quality of 100 given to compress has no effect.
	 * SAVED_IMAGE_EXTENSION must match this format so the media scanner sees the right type.
	 */
	private static final Bitmap.CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = 
		Bitmap.CompressFormat.PNG;
	
    private static final String SAVED_IMAGE_EXTENSION = ".png";
    
    private String sharingTitle;
    
    /**
     * Created in configure. It is connected after every successful save and disconnected in
     * onScanCompleted, so each save uses a fresh connection.
     */
    private MediaScannerConnection mediaScannerConnection;
	
	/**
	 * Set only after a bitmap has been written successfully. Until then it is null. The media
	 * scanner scans it, and email attaches it.
	 */
	private String savedImageFilename;
	
	/**
	 * Its hashCode names the saved PNG file, and email copies this file to savedImageFilename
	 * before attaching it.
	 */
	private String pathToImageToAttach;
	
	/**
	 * When non-null, postComment sends a multipart request with this picture as the "image" part
	 * instead of a plain form post.
	 */
	private String uploadPictureUri;
	
	public static final String BUTTON_SHARE = "button_share";
	
	public static final String BUTTON_NEW_POST = "button_new_post";
	
	public static final String BUTTON_FAVORITES = "button_favorites";
	
	private static final String MODE_COMMENT = "comment";
	
	private static final String MODE_SHARE = "share";
	
	/**
	 * Set to MODE_COMMENT or MODE_SHARE by the button listeners and autoStartPostComment.
	 * twitterLoginResultReady reads it to decide whether to open the comment dialog or start
	 * sharing after login, so it must be set before a login completes.
	 */
	private String selectedMode;
	
	/**
	 * Read from TelephonyManager in init. It goes with every login, logout, comment, favorite and
	 * share request and into each listener callback.
	 */
	private String deviceId;
	
	/**
	 * Raw body of the login request. Only the exact string "true" counts as success.
	 */
	private String twitterLoginResult;
	
	private String twitterResetResult;
	
	/**
	 * Trimmed and URL-encoded in the login dialog before loginTwitter runs. On success the encoded
	 * values are stored in preferences.
	 */
	private String username; 
	
	private String password;
	
	private String postCommentTitle;
	
	/**
	 * Trimmed text from the comment dialog. The posting thread reads it after the dialog has been
	 * cleared.
	 */
	private String postCommentBody;
	
	private String pathToImageToSave;
	
	private LinearLayout addContactButton;
	
	private Activity activity;
	
	private LinearLayout shareButton;
	
	private LinearLayout postCommentButton;
	
	private LinearLayout favoritesButton;
	
	private LayoutInflater mInflater;
	
	private EditText postCommentTxt;
	
	private Context context;
	
	private PreferenceManager prefMan;
	
	private ConfigurationManager confMan;
	
	/**
	 * Loaded from the cache on the worker thread in saveImage or shareImage and compressed on that
	 * same thread.
	 */
	private Bitmap bitmap;
	
	private String sharingBody;

	private String sharingType;
	
	private String sharingSection;

	private OnUserActionCommentPost commentsCallback;
	
	private OnUserActionSharing sharingCallback;
	
	private OnUserActionSavingImage imageSavingCallback;
	
	private OnUserActionFavorite favoritesCallback;
	
	private DataRow calendarItem;
	
	private String controller;
	

	private DataRow contactItem;
	

	private String emailMessage;
	
	private String serverResponse;
	
    private String commentType;
	
	/**
	 * The four button flags are read only by init, so they only matter when set before configure.
	 */
	private boolean isShareButton = false;
	
	private boolean isAddContactButton = false;
	
	private boolean isAddCommentButton = false;
	
	private boolean isFavoriteButton = false;
	
	private boolean isUploadPhoto = false;
	
	private boolean isSaveOption = false;
	
	private boolean isEmailOnlyOption = false;
	
    private String parentId;

	private String guid;

	private boolean isCalendarOption = false;
	
	private boolean isContactOption = false;

	
    private int selectedSharingOption;
	
    /**
     * Created with the view, so posted Runnables run on the looper of the thread that built the
     * view. Worker threads use it to return results.
     */
    private Handler handler = new Handler();    
    
    /**
     * Set by saveImageForShare. It tells onScanCompleted to open the sharing chooser instead of
     * showing the saved-to-card toast, and it is reset only on that successful share path.
     */
    boolean isSaveForShare = false;
    
    /**
     * Only stores the context and inflater. activity, prefMan and the buttons stay null until
     * configure runs init, so no other method may be called before configure.
     */
    public UserActionsTabs(Context context) {
    	super(context);
    	this.context = context;
    	mInflater = (LayoutInflater) context.getSystemService(
    			Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public UserActionsTabs(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
    }


	/**
	 * The context must be an Activity because init casts it. Each call runs init again and adds
	 * another set of buttons.
	 */
	public void configure(String commentType_, String guid_, String parentId_) {
		guid = guid_;
		parentId = parentId_;
		commentType = commentType_;
		mediaScannerConnection = new MediaScannerConnection(context, mediaScanConnClient);
		sharingHelper = new SharingHelper(context);
		init();
	}

	/**
	 * This flag, like the sharing, contact and favorite button flags, only takes effect when set
	 * before configure, as init reads them once.
	 */
	public void setCommentButton(boolean option) {
		isAddCommentButton = option;
	}

	/**
	 * Read only when createDialog builds the comment dialog. A null or empty title keeps the
	 * default post_comment string.
	 */
	public void setCommentDialogTitle(String title) {
		postCommentTitle = title;
	}
	
	public void setSharingButton(boolean option) {
		isShareButton = option;
	}
	
	public void setContactButton(boolean option) {
		isAddContactButton = option;
	}
	
	public void setFavoriteButton(boolean option) {
		isFavoriteButton = option;
	}
	
	/**
	 * Makes the comment dialog show a photo button that opens the gallery picker.
	 */
	public void setUploadOption(boolean option) {
		isUploadPhoto = option;
	}
	
	/**
	 * When true, the share button opens the save-or-share chooser instead of the sharing list.
	 */
	public void setSaveOption(boolean option) {
		isSaveOption = option;
	}
	
	/**
	 * Picks the messaging-only sharing list, but only when neither the calendar nor the contact
	 * option is set.
	 */
	public void setEmailOnlyOption(boolean option) {
		isEmailOnlyOption = option;
	}
	
	public void setCommentPostingListener(OnUserActionCommentPost listener) {
		commentsCallback = listener;
	}
	
	public void setSharingListener(OnUserActionSharing listener) {
		sharingCallback = listener;
	}
	
	public void setImageSavingListener(OnUserActionSavingImage listener) {
		imageSavingCallback = listener;
	}
	
	public void setFavoritesListener(OnUserActionFavorite listener) {
		favoritesCallback = listener;
	}
	
	/**
	 * Sent as the "controller" field when a favorite is saved and handed back to the favorites
	 * listener.
	 */
	public void setController(String controller) {
		this.controller = controller;
	}
	
	/**
	 * In the sharing chooser this outranks the contact and email-only options. Item 2 then creates
	 * a calendar event from calendarItem, unless the contact option is also set.
	 */
	public void setCalendarOption(boolean option) {
		isCalendarOption = option;
	}
	
	public void setCalendarItem(DataRow item) {
		calendarItem = item;
	}
	
	public void setContactOption(boolean option) {
		isContactOption = option;
	}
	
	public void setContactItem(DataRow item) {
		contactItem = item;
	}
	
	/**
	 * Passed to SharingHelper.email as the message of the email share.
	 */
	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}
	
	/**
	 * Builds a new dialog for one of the ids above, or returns null for an unknown id. Click
	 * handlers read fields such as selectedMode and the sharing params when clicked, not when the
	 * dialog is built.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;  
		View loginChooserView;
	    final View loginView;
		LayoutInflater factory = LayoutInflater.from(context);
		View postCommentView;

		switch(id) {
       	 case DIALOG_CHOOSE_LOGIN_TYPE:
       		 	loginChooserView = factory.inflate(R.layout.dialog_select_login_type, null);
       		 	Button facebookBtn = (Button) loginChooserView.findViewById(R.id.facebook_button);
       		 	// The Facebook button is always hidden, so Twitter is the only login choice
       		 	// offered.
       		 	facebookBtn.setVisibility(View.GONE);
       		 	Button twitterBtn = (Button) loginChooserView.findViewById(R.id.twitter_button);
	    	    TextView screenMessage = (TextView) loginChooserView.findViewById(R.id.message);
       		 	// When already logged in, the Twitter button becomes a logout button and the
       		 	// explanatory message is shown.
       		 	if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
    	    		twitterBtn.setText(context.getString(R.string.logout_twitter));
    	    		screenMessage.setVisibility(View.VISIBLE);
	    	    } else {
	    	    	screenMessage.setVisibility(View.GONE);
	    	    }  
	    	    facebookBtn.setOnClickListener(new OnChooseLoginListener());
	    	    twitterBtn.setOnClickListener(new OnChooseLoginListener());

	    	    dialog = new AlertDialog.Builder(context)
            	.setIcon(R.drawable.icon)
            	.setTitle(R.string.login_chooser_header_text)
            	.setView(loginChooserView)
            	.setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		// Removing the dialog, rather than dismissing it, forces createDialog to
                		// rebuild it, so the next display reflects the new login state. A user who
                		// is logged in continues straight to the comment dialog.
                		activity.removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
                		if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
                    		activity.showDialog(DIALOG_POST_COMMENT);
                		}
                    }
               })
               .create();

	    	    break;
	    	    
       	 case DIALOG_LOGIN_TWITTER:

       		loginView = (View) factory.inflate(R.layout.dialog_login_twitter, null);

       		 dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.twittericon)
                .setTitle(R.string.login_btn)
                .setView(loginView)
                .setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
                	
                    public void onClick(DialogInterface dialog, int whichButton) {

                    	EditText usernameTxt = (EditText) loginView.findViewById(R.id.username_edit);
                	    EditText passTxt = (EditText) loginView.findViewById(R.id.password_edit);
                	    ToggleButton  keepSignedBtn = (ToggleButton) loginView.findViewById(R.id.keep_loggedin_button);
                	    // URL-encoded with the single-argument URLEncoder.encode, which uses the
                	    // platform default charset, before being handed to the login URL builder.
                	    username = usernameTxt.getText().toString().trim();
                	    password = passTxt.getText().toString().trim();
                	    
                	    // The keep-logged-in choice is saved even when the fields are empty and no
                	    // login happens.
                	    prefMan.setBooleanPreference("isKeepLoggedIn", 
                	    			keepSignedBtn.isChecked());
                	    
                	    // If either field is empty, nothing is sent and the dialog simply closes.
                	    // Clearing the fields means a reopened, cached dialog does not show the
                	    // old credentials.
                	    if (username.length() > 0 && password.length() > 0) {
                	    	username = URLEncoder.encode(username);
                	    	password = URLEncoder.encode(password);
                	    	usernameTxt.setText("");
                	    	passTxt.setText("");
                	    	loginTwitter();
                	    	// The thread's result is posted to the handler and runs only after
                	    	// this click handler returns. The authenticating dialog is therefore
                	    	// already showing when twitterLoginResultReady dismisses it.
                	    	activity.showDialog(DIALOG_AUTHENTICATING);
                	    }

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Removed so that the next time it opens, the layout is inflated again
                    	// with empty fields.
                    	activity.removeDialog(DIALOG_LOGIN_TWITTER);
                    }
                })
                .create();

       		 break;
       		 
         case DIALOG_POST_COMMENT:

        	postCommentView = (View) factory.inflate(R.layout.dialog_post_comment, null);
	       	// Stored in a field because the post and cancel handlers, and any later rebuild, work
	       	// on whichever text box was inflated last.
	       	postCommentTxt = (EditText) postCommentView.findViewById(R.id.post_comment_text);
	    	Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
	    	ImageButton photo = (ImageButton) postCommentView.findViewById(R.id.photo);
	    	if (isUploadPhoto) {
	    		photo.setVisibility(View.VISIBLE);
	    		photo.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			startGalleryIntent();
		    		}
				});
	    	}
	    	clearText.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			postCommentTxt.setText("");
				}
			});

	    	String title = context.getString(R.string.post_comment);
	    	if (!Utils.isEmpty(postCommentTitle)) {
	    		title = postCommentTitle;
	    	}

	    	   dialog = new AlertDialog.Builder(context)
	              .setIcon(R.drawable.twittericon)
	              .setTitle(title)
	              .setView(postCommentView)
	              .setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {

	                	  postCommentBody = postCommentTxt.getText().toString().trim();
	                	  	// An empty or blank comment is ignored. The text is cleared only when
	                	  	// something is actually posted.
	                	  	if (postCommentBody.length() > 0) {
	                	  		postCommentTxt.setText("");
	                	  		postComment();
	                	  	}
	                  }
	              })
	              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                	  postCommentTxt.setText("");
	                	  // Dismissed, not removed, so the same dialog instance is reused next
	                	  // time.
	                	  activity.dismissDialog(DIALOG_POST_COMMENT);
	                  }
	              })
	              .create();

	    	    break;
	    	    
     case DIALOG_AUTHENTICATING:
		 
		 ProgressDialog authenticatingDialog = new ProgressDialog(context);
			
		 authenticatingDialog.setMessage(getResources().getString(R.string.authenticating));
		 authenticatingDialog.setIndeterminate(true);
		 // The progress dialogs are non-cancelable, so each stays up until code dismisses it. The
		 // appending-image dialog is the only cancelable one.
		 authenticatingDialog.setCancelable(false);
		 dialog = authenticatingDialog;
		 break;
		 
     case DIALOG_POSTING:
		 
		 ProgressDialog dialogPosting = new ProgressDialog(context);
			
		 dialogPosting.setMessage(getResources().getString(R.string.connecting));
		 dialogPosting.setIndeterminate(true);
		 dialogPosting.setCancelable(false);
		 dialog = dialogPosting;
		 break;
		 
     case DIALOG_CHOOSE_SHARING_TYPE:
    	 
    	    int sharingTypeResource;
    	    // Chooses which list to show. The calendar option takes precedence, then contact, then
    	    // email-only; otherwise the full sharing list is used.
    	    if (isCalendarOption) {
    	    	sharingTypeResource = R.array.sharing_types_with_calendar;
    	    } else if (isContactOption) {
    	    	sharingTypeResource = R.array.sharing_types_with_contacts;
    	    } else if (isEmailOnlyOption) {
    	    	sharingTypeResource = R.array.sharing_types_messaging;
    	    } else {
    	    	sharingTypeResource = R.array.sharing_types;
    	    }
    	    
		 dialog = new AlertDialog.Builder(context)
    	    .setIcon(R.drawable.icon)
            .setTitle(R.string.select_sharing_type)
            .setSingleChoiceItems(sharingTypeResource, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Maps item positions to actions, so it depends on the order of the
                            // array resources: 0 is Twitter (login first if needed), 1 is email,
                            // and 2 is a contact when the contact option is set, otherwise a
                            // calendar event. After login, share resumes because the share button
                            // set selectedMode to MODE_SHARE.
                            if (whichButton == 0) {
	                           if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
	                        	   share();
	                           } else {
	                        	   activity.showDialog(DIALOG_LOGIN_TWITTER);
	                        	   
	                           }
                            } else if (whichButton == 1){
                            	email();
                            } else if (whichButton == 2 && isContactOption) {
                            	addContactEvent();
                            } else if (whichButton == 2) {
                            	makeCalendarEvent();
                            }
                            // An index of -1 means no item starts selected. Any tap runs its
                            // action and closes the list.
                            activity.dismissDialog(DIALOG_CHOOSE_SHARING_TYPE);
                        }
                    })
            .create();

		 break;
		 
     case DIALOG_CHOOSE_SAVE_OR_SHARE:
    	    dialog = new AlertDialog.Builder(context)
    	        .setIcon(R.drawable.icon)
    	        .setTitle(R.string.save_or_share)
    	        .setSingleChoiceItems(R.array.save_or_share, -1,
    	                new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int whichButton) {
    	                        // 0 saves the image to external storage; 1 writes it and then
    	                        // opens the sharing chooser.
    	                        if (whichButton == 0) {
    	                           saveImage();
    	                        } else if (whichButton == 1){
			                           shareImage();
    	                        }
    	                        activity.dismissDialog(DIALOG_CHOOSE_SAVE_OR_SHARE);
    	                    }
    	                })
    	        .create();
     
    	    break;
    	    
     case DIALOG_SAVING:
		 
		 ProgressDialog dialogSaving = new ProgressDialog(context);
			
		 dialogSaving.setMessage(getResources().getString(R.string.saving));
		 dialogSaving.setIndeterminate(true);
		 dialogSaving.setCancelable(false);
		 dialog = dialogSaving;
		 break;
		 
     case DIALOG_SCANNING:
		 
		 ProgressDialog dialogScanning = new ProgressDialog(context);
			
		 dialogScanning.setMessage(getResources().getString(R.string.scanning));
		 dialogScanning.setIndeterminate(true);
		 dialogScanning.setCancelable(false);
		 dialog = dialogScanning;
		 break;
		 
     case DIALOG_CONFIRM_SAVE_FAVORITE:
		 
		 dialog = new AlertDialog.Builder(activity)
		 .setIcon(R.drawable.icon)
		 .setTitle(R.string.save_favorite_dialog_title)
		 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		
		 public void onClick(DialogInterface dialog, int whichButton) {
			 // Closed first so that the posting progress dialog shown by saveFavorite replaces it.
			 activity.dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
		 	 saveFavorite();
		 }
		 }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
		 
		 public void onClick(DialogInterface dialog, int whichButton) {
		 	activity.dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
		 }
		 })
		 .setMessage(context.getString(R.string.save_favorite_dialog_text)).create();
		 break;
		 
     case DIALOG_APPENDING_IMAGE:
		 
		 ProgressDialog dialogAppending = new ProgressDialog(context);
			
		 dialogAppending.setMessage("Appending Image to Attachment");
		 dialogAppending.setIndeterminate(true);
		 dialogAppending.setCancelable(true);
		 dialog = dialogAppending;
		 break;
		 
     case DIALOG_LOADING:
    	 ProgressDialog loading = new ProgressDialog(context);
    	 loading.setMessage(getResources().getString(R.string.loading));
    	 loading.setIndeterminate(true);
    	 loading.setCancelable(false);
    	 dialog = loading;
    	 break;
		 
       }
		
		
		return dialog;
	}
	
	private class OnChooseLoginListener implements View.OnClickListener {

		public void onClick(View v) {

			// Only the Twitter button does anything. When logged in it logs out; otherwise it
			// opens the login form and removes the chooser so it is rebuilt later.
			if (v.getId() == R.id.twitter_button) {  	
    			if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
    				logoutTwitter();
    				
    			} else {
    				activity.showDialog(DIALOG_LOGIN_TWITTER);
    				activity.removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
    			}

    		}
			
		}
    }
	
    /**
     * body, title, type and the guid are sent for a Twitter share. Title, type and section go into
     * the email share.
     */
    public void setSharingParams(String body, String title, String type, String section) {
		sharingType = type;
		sharingBody = body;
		sharingTitle = title;
		sharingSection = section;
	}
    
    /**
     * Does the same as tapping the add-comment button, so the host can open the comment flow
     * directly. It needs configure to have run, because it uses prefMan and activity.
     */
    public void autoStartPostComment() {

		if (!prefMan.getBooleanPreference("isLoggedInTwitter")) {
			activity.showDialog(DIALOG_CHOOSE_LOGIN_TYPE);
		} else {
			activity.showDialog(DIALOG_POST_COMMENT);
		}
				
        selectedMode = MODE_COMMENT;
	}
    
    public void setUploadPictureUri(String uri) {
    	uploadPictureUri = uri;
    }
    
    /**
     * The cache key handed to Cache.getImage and Cache.getImagePath when an image is saved or
     * shared.
     */
    public void setImageToSave(String pathToImage) {
		pathToImageToSave = pathToImage;
	}
	
	public void setImageToAttach(String pathToImage) {
		pathToImageToAttach = pathToImage;
	}

	public LinearLayout getPostCommentButton() {
		return postCommentButton;
	}
	
	private void init() {
		
		// Fails with ClassCastException unless the context is an Activity.
		activity = (Activity) context;	
		prefMan = new PreferenceManager(context);
		confMan = ConfigurationManager.getConfig(context);

	    TelephonyManager tm = (TelephonyManager) activity.getSystemService(
	    		Context.TELEPHONY_SERVICE);
	    // getDeviceId needs the phone-state permission and can return null on devices without
	    // telephony. The result is sent as is with every request.
	    deviceId = tm.getDeviceId();	
	    
		// Fixed view ids come from string hashCodes, so the host and tests can look the strip and
		// its buttons up by name.
		setId(TAG.hashCode());
        LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, 
        		LayoutParams.WRAP_CONTENT);
        setLayoutParams(layout);
        setPadding(10, 5, 10, 0);
        setBackgroundDrawable(ThemeManager.getNavigationBarTilePlain(confMan));
        
		// Each button shares one layout with weight 0.5, so two visible buttons split the width
		// evenly.
		LayoutParams buttonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, 
	      		LayoutParams.WRAP_CONTENT, 0.5f);
		
		if (isShareButton) {
			shareButton = (LinearLayout) mInflater.inflate(R.layout.comment_tab_button, this, false);
			ImageView image = (ImageView) shareButton.findViewById(R.id.image);
			shareButton.setId(BUTTON_SHARE.hashCode());
			shareButton.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
	        image.setImageResource(R.drawable.share);
	        shareButton.setLayoutParams(buttonLayout);
	        shareButton.setOnClickListener(new ShareCommentListener());
	        addView(shareButton);
		}
		if (isFavoriteButton) {
			favoritesButton = (LinearLayout) mInflater.inflate(R.layout.comment_tab_button, this, false);
			ImageView image = (ImageView) favoritesButton.findViewById(R.id.image);
			favoritesButton.setId(BUTTON_FAVORITES.hashCode());
			favoritesButton.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
	        image.setImageResource(R.drawable.favorites_icon);
	        favoritesButton.setLayoutParams(buttonLayout);
	        favoritesButton.setOnClickListener(new FavoritesCommentsListener());
	        addView(favoritesButton);
		}
		if (isAddCommentButton) {
			postCommentButton = (LinearLayout) mInflater.inflate(R.layout.comment_tab_button, this, false);
			ImageView image = (ImageView) postCommentButton.findViewById(R.id.image);
			postCommentButton.setId(BUTTON_NEW_POST.hashCode());
		    postCommentButton.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
		    image.setImageResource(R.drawable.add);
	        postCommentButton.setLayoutParams(buttonLayout);
	        // A touch listener, not a click listener, runs on each MotionEvent delivered to the
	        // button. Returning false lets the button's own touch handling continue.
	        postCommentButton.setOnTouchListener(new AddNewCommentListener());
	        addView(postCommentButton);
		}
		
		if (isAddContactButton) {
			addContactButton = (LinearLayout) mInflater.inflate(R.layout.comment_tab_button, this, false);
			ImageView image = (ImageView) addContactButton.findViewById(R.id.image);
			addContactButton.setId(BUTTON_NEW_POST.hashCode());
		    addContactButton.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
		    image.setImageResource(R.drawable.add);
	        addContactButton.setLayoutParams(buttonLayout);
	        addContactButton.setOnTouchListener(new AddNewContactListener());
	        addView(addContactButton);
		}


	}
	
	/**
	 * Feeds an outside touch into the comment button so its listener runs. Only valid when the
	 * comment button was enabled before configure; otherwise the field is null.
	 */
	public void startPostingComment(MotionEvent event) {
		postCommentButton.dispatchTouchEvent(event);
	}
	
	public void startAddContact(MotionEvent event) {
		addContactButton.dispatchTouchEvent(event);
	}
	
	private void loginTwitter() {
		
		// Runs the login GET off the UI thread. The response goes to twitterLoginResult and is
		// handled in twitterLoginResultReady on the handler's thread.
		Thread t = new Thread() {
			
        	public void run() {
        		
        		HttpClient httpClient = HttpClient.getInstance(context);
        		
        		String url = confMan.getCommentsLoginTwitterUrl(
   	   					 username,
   	   					 password,
   	   					 deviceId);
        		
        		twitterLoginResult = httpClient.makeHttpGetRequestGetString(url);
            	
        		handler.post(twitterLoginResultReady);
   	
        	}

        };

        t.start();
        
	}
	
	private void logoutTwitter() {
		
		Thread t = new Thread() {
			
        	public void run() {
        		
        		// The local login flags are cleared before the server reset, so the app treats the
        		// user as logged out whatever the server answers.
        		prefMan.setBooleanPreference("isLoggedInTwitter", false);
        		prefMan.setBooleanPreference("isKeepLoggedIn", false);
        		activity.removeDialog(DIALOG_CHOOSE_LOGIN_TYPE);
        		
        		HttpClient httpClient = HttpClient.getInstance(context);
        		
        		String url = confMan.getCommentsLoginResetTwitterUrl(deviceId);
        		
        		twitterResetResult = httpClient.makeHttpGetRequestGetString(url);
            	
        		handler.post(twitterLogoutResultReady);
   	
        	}

        };

        t.start();
        
	}
	
	private void postComment() {
		
		// Shows the title-bar spinner while the post runs.
		activity.setProgressBarIndeterminateVisibility(true);

		Thread t = new Thread() {
			
        	public void run() {
        		
        		// The same comment type, guid, parent id and device id go both into the URL and
        		// into the form fields.
        		String url = confMan.getCommentsPostUrl(commentType, 
        				guid, parentId, deviceId);

        		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        		
        		params.add(new BasicNameValuePair("type_id", commentType));
        		params.add(new BasicNameValuePair("app_id", confMan.getBandId()));
        		params.add(new BasicNameValuePair("item_id", guid));
        		params.add(new BasicNameValuePair("parent_id", parentId));
        		params.add(new BasicNameValuePair("device_id", deviceId));
            	params.add(new BasicNameValuePair("body", postCommentBody));

            	// With a picture URI set, the request becomes a multipart upload. Otherwise the
            	// form is sent with a plain POST.
            	if (uploadPictureUri != null) {
            		MultipartPostRequest mpr = new MultipartPostRequest(
            	    			url,
            	    			params,
            	    			uploadPictureUri,
            	    			"image");
            		mpr.uploadPicture();
            	} else {
            		HttpClient httpClient = HttpClient.getInstance(context);
            		httpClient.postRequest(url, params);
            	}

            	// commentPosted runs after either request returns, without checking the server
            	// response.
            	handler.post(commentPosted);
   	
        	}

        };

        t.start();
        
	}

	private Runnable twitterLoginResultReady = new Runnable() {
		
        public void run() {
        	
           // A null response counts as failure. On success the URL-encoded credentials are stored,
           // and the flow continues according to selectedMode.
           if (twitterLoginResult != null && twitterLoginResult.equals("true")) {
        	   prefMan.setBooleanPreference("isLoggedInTwitter", true);
        	   prefMan.setStringPreference("twitter_username", username);
        	   prefMan.setStringPreference("twitter_pass", password);
        	   activity.dismissDialog(DIALOG_AUTHENTICATING);
        	   if (selectedMode.equals(MODE_COMMENT)) {
        		   activity.showDialog(DIALOG_POST_COMMENT);
        	   } else if (selectedMode.equals(MODE_SHARE)) {
        		   share();
        	   }
        	   
           } else {
	        	// On failure the login form is shown again. Its fields were cleared when the
	        	// credentials were sent.
	        	Toast.makeText(context, R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG).show();
	        	activity.dismissDialog(DIALOG_AUTHENTICATING);
	        	activity.showDialog(DIALOG_LOGIN_TWITTER);
           }
   
        }

    };
    
    private Runnable twitterLogoutResultReady = new Runnable() {
		
        public void run() {
        	
           if (twitterResetResult != null && twitterResetResult.equals("true")) {
        	   Toast.makeText(context, R.string.logged_out_msg, Toast.LENGTH_SHORT).show();
        	   
           } else {
	        	Toast.makeText(context, R.string.logged_out_error, Toast.LENGTH_SHORT).show();
           }
   
        }

    };
    
    private Runnable commentPosted = new Runnable() {
		
        public void run() {
        	// The listener gets only identifiers, not the server response, and is skipped when
        	// none is set.
        	if (commentsCallback != null) {
        		commentsCallback.onCommentPostedSuccessfully(deviceId, guid, parentId, commentType);
        	}
   
        }

    };
    
	/**
	 * Forwards both scanner callbacks through the handler, so the follow-up scanning, toasts and
	 * dialogs run on the handler's thread.
	 */
	private MediaScannerConnection.MediaScannerConnectionClient mediaScanConnClient = 
		new MediaScannerConnection.MediaScannerConnectionClient() {

		public void onMediaScannerConnected() {

			handler.post(new Runnable() {
			
				public void run() {                
					UserActionsTabs.this.onMediaScannerConnected();                
				}
                
			});

		}
		
		public void onScanCompleted(final String path, final Uri uri) {

			handler.post(new Runnable() {
			
				public void run() {                
					UserActionsTabs.this.onScanCompleted(uri);                
				}
                
			});

		}
        
    };
    

    
    
    /**
     * Shows the posting dialog, then sends the share through SharingHelper.shareTwitter on a
     * worker thread. The response is kept in serverResponse and handled by the shared Runnable.
     */
    private void share() {

    	activity.showDialog(DIALOG_POSTING);
		selectedSharingOption = 0;
		if (selectedSharingOption == 0) {
			
			Thread thread = new Thread() {
				
	        	public void run() {
	        			
	        		serverResponse = sharingHelper.shareTwitter(deviceId, 
	        				sharingType, sharingBody,
							sharingTitle, guid);
	            	
	        		handler.post(shared);
	   	
	        	}

	        };

	        thread.start();
			         
        } else if (selectedSharingOption == 1) {
        	email();
        }

    }
    

    
    private void saveImage() {

    	activity.showDialog(DIALOG_SAVING);

		Thread t = new Thread() {
			
        	public void run() {
        		
        		// The bitmap and the image path are read on this worker thread. If the bitmap is
        		// null, compress throws NullPointerException, which saveImageInternal reports as
        		// error_save_failed.
        		bitmap = Cache.getImage(pathToImageToSave , context, false);
        		readImagePathIfMissing();

        		saveImageInternal();
               	
        	}

        };

        t.start();
        
	}
    
    /** Reads the image's cache path again if the screen got none (its image was still being written then). */
    private void readImagePathIfMissing() {
    	// A path already given through setImageToAttach is kept; the cache is asked only when none
    	// was set.
    	if (pathToImageToAttach == null)
    		pathToImageToAttach = Cache.getImagePath(pathToImageToSave, context);
    }

    /**
     * Works like saveImage, but writes through saveImageForShare. On success, onScanCompleted then
     * opens the sharing chooser.
     */
    private void shareImage() {

    	activity.showDialog(DIALOG_APPENDING_IMAGE);

		Thread t = new Thread() {
			
        	public void run() {
        		
        		bitmap = Cache.getImage(pathToImageToSave , context, false);
        		readImagePathIfMissing();
               
        		saveImageForShare();
               	
        	}

        };

        t.start();
        
	}
    
    
	private void email() {
		selectedSharingOption = 1;
		
		Thread t = new Thread() {
			
        	public void run() {
		
        		if (pathToImageToAttach != null) {
        			// The file at pathToImageToAttach is copied over savedImageFilename, and that
        			// path is what gets attached.
        			Utils.copyFile(pathToImageToAttach, savedImageFilename);
        		}
        	
        		sharingHelper.email(confMan.getAppName(), sharingTitle, sharingType,
        				sharingSection, savedImageFilename, emailMessage);
        		
        		// Unlike the Twitter path, this listener call runs on the worker thread. It passes
        		// the attachment path where the Twitter path passes the server response.
        		if (sharingCallback != null) {
        			sharingCallback.onItemShared(deviceId, guid, parentId, commentType, savedImageFilename);
        		}
        		
        	}
			
		};
		t.start();

    }
    
    private void saveFavorite() {
    	
    	activity.showDialog(DIALOG_POSTING);

		Thread t = new Thread() {
			
        	public void run() {
        		
        		// Adds the item as a favorite. The guid, controller and device id go both into the
        		// URL and into the form fields.
        		String url = confMan.getFavoritesUrl("add", deviceId, guid);

        		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        		
            	params.add(new BasicNameValuePair("guid", guid));
            	params.add(new BasicNameValuePair("controller", controller));
        		params.add(new BasicNameValuePair("device", deviceId));
 
    	        HttpClient httpClient = HttpClient.getInstance(context);
        		String response = httpClient.postRequest(url, params);
        		
        		if (favoritesCallback != null) {
        			// Called on the worker thread with the raw response, which may be null if the
        			// request failed.
        			favoritesCallback.onFavoriteSuccess(deviceId, guid, controller, response);
            	}
            	activity.dismissDialog(DIALOG_POSTING);
   
        	}

        };

        t.start();
        
        // Shown as soon as the thread starts, before any response arrives.
        Toast.makeText(context, context.getString(R.string.favorite_success), Toast.LENGTH_SHORT).show();
    	
    }
    
private Runnable shared = new Runnable() {
		
        public void run() {

        	activity.dismissDialog(DIALOG_POSTING);
        	
        	if (sharingCallback != null) {
        		sharingCallback.onItemShared(deviceId, guid, parentId, commentType, serverResponse);
        	}
        	
        	Toast.makeText(context, 
				context.getString(R.string.twitter_share_posted), 
				Toast.LENGTH_SHORT).show();
   
        }

    };
    
    /**
     * Shows the favorite-saving error toast. Must run on the UI thread, for example when posted
     * through a Handler.
     */
    public Runnable errorSavingFavorite = new Runnable() {
		
        public void run() {
        	
        	Toast.makeText(context, 
				context.getString(R.string.error_saving_favorite),
				Toast.LENGTH_SHORT).show();
 
        }

    };

    
    private void saveImageForShare() {
    	
    	try {
    		isSaveForShare = true;

    		// The file is named external storage / band name / non-negative hash of the attach
    		// path + ".png". The same source path always maps to the same file, which each save
    		// overwrites. A null path throws NullPointerException here, which the last catch
    		// reports.
    		String filename = Environment.getExternalStorageDirectory() + 
    			"/" + confMan.getBandName() + "/" + 
    			Utils.nonNegative(pathToImageToAttach.hashCode()) + SAVED_IMAGE_EXTENSION;
    		
    		// If the file cannot be created, or compression reports false, the failure shows the
    		// sdcard error.
    		if (Utils.ensureFileExists(filename)) {
    			OutputStream outstream = new FileOutputStream(filename);
		    	boolean success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream);
		    	outstream.close();
		    	if (success) {
		    		savedImageFilename = filename;
		    		// Once connected, the scanner calls onMediaScannerConnected, which scans
		    		// savedImageFilename; onScanCompleted then finishes the flow.
		    		mediaScannerConnection.connect();
		    	} else {
		    		handler.post(new Runnable() {
		    			public void run() {
		    				onSaveFailed(R.string.error_save_failed_sdcard);
		    			}
		    		});
		    	}
    		} else {
    			handler.post(new Runnable() {
	    			public void run() {
	    				onSaveFailed(R.string.error_save_failed_sdcard);
	    			}
    			});
    		}
    	} 
    	catch (FileNotFoundException e) {
    		handler.post(new Runnable() {
    			public void run() {
    				onSaveFailed(R.string.error_save_failed_sdcard);					    			}
    		});
    	}
    	catch (IOException e) {
    		handler.post(new Runnable() {
    			public void run() {
    				onSaveFailed(R.string.error_save_failed_sdcard);					    			}
    		});
    	}
    	catch (NullPointerException e) {
    		handler.post(new Runnable() {
    			public void run() {
    				onSaveFailed(R.string.error_save_failed);
    			}
    		});
    	}
		
	}
    
  /**
   * Uses the same naming as saveImageForShare, so saving and sharing one image write the same
   * file. It leaves isSaveForShare unchanged, so onScanCompleted takes the save branch only while
   * that flag is false.
   */
  private void saveImageInternal() {
    	
		String filename = Environment.getExternalStorageDirectory() + 
			"/" + confMan.getBandName() + "/" + 
			Utils.nonNegative(pathToImageToAttach.hashCode()) + SAVED_IMAGE_EXTENSION;
		
		if (Utils.ensureFileExists(filename)) {
			
	    	try {
				OutputStream outstream = new FileOutputStream(filename);
		    	boolean success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream);
		    	outstream.close();
		    	if (success) {
		    		savedImageFilename = filename;
		    		mediaScannerConnection.connect();
		    	} else {
		    		handler.post(new Runnable() {
		    			public void run() {
		    				onSaveFailed(R.string.error_save_failed_sdcard);
		    			}
		    		});
		    	}
			}
	    	catch (FileNotFoundException e) {
	    		handler.post(new Runnable() {
	    			public void run() {
	    				onSaveFailed(R.string.error_save_failed_sdcard);					    			}
	    		});
	    	}
	    	catch (IOException e) {
	    		handler.post(new Runnable() {
	    			public void run() {
	    				onSaveFailed(R.string.error_save_failed_sdcard);					    			}
	    		});
	    	}
	    	catch (NullPointerException e) {
	    		handler.post(new Runnable() {
	    			public void run() {
	    				onSaveFailed(R.string.error_save_failed);
	    			}
	    		});
	    	}
		} else {
			handler.post(new Runnable() {
    			public void run() {
    				onSaveFailed(R.string.error_save_failed_sdcard);
    			}
    		});
		}

	}
	
	/**
	 * Called once the media scanner is connected after the file has been saved.
	 */
	private void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		mediaScannerConnection.scanFile(savedImageFilename, null);
	}
	
	private void onScanCompleted(Uri uri) {

		// Disconnecting after each scan lets the next save call connect again.
		mediaScannerConnection.disconnect();
		
		// A null URI means the scan failed. The message depends on whether the save was for
		// sharing.
		if (uri == null) {
			if (isSaveForShare) {
				onSaveFailed(R.string.error_append_failed);
			} else {
				onSaveFailed(R.string.error_save_failed);
			}
		} else {
			
			if (!isSaveForShare) {
				
				// The image_saved_on_sd format string receives the band name, which is also the
				// folder the image was written to.
				String msg = String.format(context.getString(R.string.image_saved_on_sd), 
						confMan.getBandName());

				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				activity.dismissDialog(DIALOG_SAVING);
			} else {
				activity.dismissDialog(DIALOG_APPENDING_IMAGE);
				// The image is now on disk, so the sharing chooser opens and email can attach it.
				activity.showDialog(DIALOG_CHOOSE_SHARING_TYPE);
				isSaveForShare = false;
			}

		}
	}
    
    /**
     * Called when a save operation fails.
     */
    private void onSaveFailed(int errorMessageResId) {
		try {
			activity.dismissDialog(DIALOG_SAVING);
		}
		catch (IllegalArgumentException e) {
			// the saving dialog was not shown
		}
		Toast.makeText(context, errorMessageResId, Toast.LENGTH_SHORT).show();
	}

	private class FavoritesCommentsListener implements View.OnClickListener {
    	
        public void onClick(View v) {
        	
           // A favorite is saved only after the user confirms in this dialog.
           activity.showDialog(DIALOG_CONFIRM_SAVE_FAVORITE); 
        	
        }

    }

    
    private class ShareCommentListener implements View.OnClickListener {
    	
        public void onClick(View v) {
        	// The save option takes precedence. Both other branches open the same sharing list,
        	// and the email-only branch also records option 1.
        	if (isSaveOption) {
        		activity.showDialog(DIALOG_CHOOSE_SAVE_OR_SHARE);
        	} else {
        		if (isEmailOnlyOption) {
        			selectedSharingOption = 1;
        			activity.showDialog(DIALOG_CHOOSE_SHARING_TYPE);
        		} else {
        			activity.showDialog(DIALOG_CHOOSE_SHARING_TYPE);
        		}
        	
        	}
       	
           // Set after showDialog but before any choice is made, so a login started from the
           // sharing list resumes into share.
           selectedMode = MODE_SHARE;
        	
        }

    }
    
    private class AddNewCommentListener implements View.OnTouchListener {
    	
		public boolean onTouch(View v, MotionEvent event) {

			// Sends logged-out users to the login chooser first. The chooser's Done button later
			// opens the comment dialog once they are logged in.
			if (!prefMan.getBooleanPreference("isLoggedInTwitter")) {
				activity.showDialog(DIALOG_CHOOSE_LOGIN_TYPE);
			} else {
				activity.showDialog(DIALOG_POST_COMMENT);
			}
					
	        selectedMode = MODE_COMMENT;
	        
			return false;
		}
    	
    }
    
    private class AddNewContactListener implements View.OnTouchListener {
    	
		public boolean onTouch(View v, MotionEvent event) {

			// Starts contact creation directly, with no dialog.
			addContactEvent();
					
	        selectedMode = MODE_COMMENT;
	        
			return false;
		}
    	
    }
    
    /**
     * Asks any app that can pick content for an image of any type.
     */
    private void startGalleryIntent() {
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, RESULT_PHOTO_PICKED);
    }
    
    private void makeCalendarEvent() {
    	// Uses whatever setCalendarItem last stored.
    	sharingHelper.createCalendarEvent(calendarItem, context);
    }
    
    private void addContactEvent() {
    	sharingHelper.createContactEvent(contactItem, context);
    }
    
	/**
	 * Created in configure and used for Twitter sharing, email, calendar events and contacts.
	 */
	private SharingHelper sharingHelper;

}
