/*
 * Loads a message feed from the URL in the Intent extras and shows it through a
 * MessageListAdapter. getMessages asks Cache2 for the feed with this activity as listener.
 * onDataReady or onDataError then stores the result in a field and posts a Runnable to handler.
 * That Runnable either fills the adapter or shows a toast, and in both cases hides the progress
 * bar. A successful comment post runs getMessages again to refresh the list.
 */
package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.MessagesDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView2;

public class MessageReplies extends MoroListActivity implements AdapterView.OnItemClickListener, OnUserActionCommentPost
{
    public static final String TAG = MessageReplies.class.getName();
    private ConfigurationManager confMan;
    private MediaPlayerLayout mediaPlayer;
    private MessageListAdapter messageListAdapter;
	private String url;
	private ProgressBar progress;
	private MessagesDataModel messagesDataModel;
    private MessagesDataModel repliesModel;
    private ThreadedImageView2 avatarImageView;
	/**
	 * Created together with the activity, so posted Runnables run on the UI thread whichever
	 * thread delivers the data callbacks.
	 */
	private Handler handler = new Handler();
	private String itemId;
	private String profileImage; 
	private String thisId; 
	private String createdAt;
	private String nickname;
	private String body;
	private String userId;
	private String errMsg;
	private String commentType;
	private int rowsCount = 0;
	private boolean isFetching = false;
	private String deviceId;
    private static final int MENU_FLAG = 0;
    private static final int MENU_VIEW = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		// The extras must be present, because getExtras returning null would throw on this line.
		// MessageListAdapter.showMessages supplies url, deviceId and title.
		url = extras.getString("com.zalralor.application.url");
		deviceId = extras.getString("com.zalralor.application.deviceId");
		String title = extras.getString("com.zalralor.application.title");
		if (title == null)
			setTitle("Messages");
		else
			setTitle(title);
		progress = (ProgressBar) findViewById(R.id.progress);
		messageListAdapter = new MessageListAdapter(this);
	    setListAdapter(messageListAdapter);
        getListView().setOnItemClickListener(messageListAdapter);
        // The progress bar doubles as the empty view, so it shows whenever the adapter has no
        // rows.
        getListView().setEmptyView(findViewById(R.id.progress));
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		getMessages();
    }

    private void getMessages()
    {
        // Shown before every fetch, including the reload after a comment is posted. Whichever
        // Runnable handles the result hides it.
        progress.setVisibility(View.VISIBLE);
    	Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Messages", this);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null)
            mediaPlayer.reattach();
    }

	@Override
	public void onDataError(Exception errMsg)
	{
		// Stored in a field for the error Runnable to read. A second error that arrives before the
		// Runnable runs overwrites the message.
		this.errMsg = errMsg.getMessage();
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data)
	{
		// Handed over through a field in the same way. The Runnable reads whatever model was
		// stored last.
		messagesDataModel = (MessagesDataModel) data;
        handler.post(messagesReady);
	}

    private Runnable messagesReady = new Runnable()
	{
		public void run()
		{
			messageListAdapter.setItems(messagesDataModel);
			progress.setVisibility(View.GONE);
		}
	};

    private Runnable error = new Runnable()
	{
		public void run()
		{
			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
			// Also turns off the title-bar progress spinner along with the in-layout progress bar.
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
		}
	};

    @Override
    public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType)
    {
    	getMessages();
    }
}
