/*
 * Shows a list of messages loaded from the feed URL passed in the intent, with an optional title
 * from the intent. onCreate sets up the adapter, list styling and a hidden empty-state panel, then
 * getMessages starts the Cache2 request with this activity as the listener. Results come back
 * through onDataReady or onDataError, which post runnables to the handler. Success fills the
 * adapter and hides the progress bar and empty panel; an error hides the progress bar and shows
 * the empty panel.
 */
package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.MessagesDataModel;

public class MessageList extends MoroListActivity {
    
    public static final String TAG = MessageList.class.getName();
    
	private ConfigurationManager confMan;
	private Handler handler = new Handler();
	private MessageListAdapter messageListAdapter;
	private MessagesDataModel messagesDataModel;
	
	private RelativeLayout contentWrapper;
	private ProgressBar progress;
	
	private String url;
	
	private RelativeLayout emptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        setContentView(R.layout.message_list);
		
        confMan = ConfigurationManager.getConfig(getApplicationContext()); 
        
		Bundle extras = getIntent().getExtras();
		// The feed URL is taken from the intent as it is and used directly for the request.
		url = extras.getString("com.zalralor.application.url");
		
		String title = extras.getString("com.zalralor.application.title");
		// "Messages" is the default title when the intent carries none.
		if(title == null){
			setTitle("Messages");
		}else{
			setTitle(title); 
		}
        
		contentWrapper = (RelativeLayout) findViewById (R.id.content);
		contentWrapper.setBackgroundColor(confMan.getWindowBackground());
        
		progress = (ProgressBar) findViewById (R.id.progress);
		
        messageListAdapter = new MessageListAdapter(this); 
        setListAdapter(messageListAdapter);
        
        getListView().setOnItemClickListener(messageListAdapter);
        // The progress bar serves as the list's empty view, so it shows while the adapter has no
        // rows.
        getListView().setEmptyView(findViewById(R.id.progress));
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1); 
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        
    	// This separate container is the "no messages" panel; it stays hidden until a load error
    	// occurs.
    	emptyView = (RelativeLayout) findViewById(R.id.container);
    	emptyView.setVisibility(View.GONE);
    	emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
    	
    	TextView title_empty = (TextView) findViewById(R.id.title);
    	title_empty.setText(getString(R.string.no_messages));
    	
    	TextView body_empty = (TextView) findViewById(R.id.body);
    	body_empty.setText(getString(R.string.no_messages_body));
    	
    	// The post_photo view in the shared empty-state layout does not apply here, so it is
    	// hidden.
    	TextView post_photo = (TextView) findViewById(R.id.post_photo);
    	post_photo.setVisibility(View.GONE);
    	
    	ImageView quote_icon = (ImageView) findViewById(R.id.icon);
    	quote_icon.setImageResource(R.drawable.mailing);

        getMessages();
        
	}
	
    private void getMessages () {				
    	progress.setVisibility(View.VISIBLE);				
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Messages", this);
    }
    
    private Runnable messagesReady = new Runnable() {
		public void run () {
			messageListAdapter.setItems(messagesDataModel);
			progress.setVisibility(View.GONE);
			// Hidden again on success in case an earlier error had shown it.
			emptyView.setVisibility(View.GONE);
		}
    };
    
    private Runnable error = new Runnable() {
		public void run () {
			progress.setVisibility(View.GONE);
			// On error the "no messages" panel is shown instead of the list.
			emptyView.setVisibility(View.VISIBLE);
		}
    };

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Stored before posting because messagesReady reads the field.
		messagesDataModel = (MessagesDataModel) data;
		handler.post(messagesReady);
	}
	
}
