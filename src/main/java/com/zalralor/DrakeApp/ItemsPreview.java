/*
 * Shows the detail screen for one item. onCreate reads the item id and type from the launching
 * intent, puts up a single loading tab and asks Cache2 for the item detail feed, with this
 * activity as the listener. The data callbacks post runnables to a Handler so that view changes
 * run on the UI thread. itemReady fills the header, builds the info and comments tabs, and
 * attaches the share, comment and favorite bar. After a comment is posted, the tabs are rebuilt
 * and the comments tab is selected again.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

/**
 * Controller - leaf (details)
 */
public class ItemsPreview extends MoroTabActivity implements OnUserActionCommentPost
{
    public static final String TAG = ItemsPreview.class.getName();

    // Vars for current menu item extracted from intent
    private String itemId;
    private int itemType;
    // Current menu item UIs and textual content
    private String image;
    private String title;
    private String author;
    private String likes;
    private String description;
    private TextView titleTxt;
    private TextView authorTxt;
    private TabHost mTabHost;
    private ProgressBar progress;
    private ThreadedImageView2 imageView;
    private LinearLayout commentsBottomTabsContainer;

    private ConfigurationManager confMan;
    /**
     * Created along with the activity, so it is tied to the UI thread's looper; the feed callbacks
     * post here instead of touching views directly.
     */
    private Handler handler = new Handler();
    private DataRow item;
    private ItemsDataModel dataModel;
    private String deviceId;
    private UserActionsTabs bottomTabs;

   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.items_preview);

        confMan = ConfigurationManager.getConfig(getApplicationContext());
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
        deviceId = tm.getDeviceId();
        
        progress = (ProgressBar) findViewById(R.id.progress);
        RelativeLayout windowContainer = (RelativeLayout) findViewById (R.id.window_container);
        
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        imageView = (ThreadedImageView2) findViewById(R.id.image);
        imageView.init(3, Color.WHITE, 80, 80);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Extract user selected item data from intent
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; this guid is the key for the detail URL, the
        // item lookup, the comments tab and the action bar.
        itemId = extras.getString("com.zalralor.application.guid");
        // A missing itemType reads as 0, which the controller switch in itemReady maps to
        // ItemsViewController.
        itemType = extras.getInt("com.zalralor.application.itemType");
        
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

		// Placeholder tab whose content is the progress view, so the TabHost has a tab before data
		// arrives; createTabs clears it away.
		TabView loadingTabView = new TabView(this);
		loadingTabView.init(getString(R.string.loading), 0);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
            .setIndicator(loadingTabView)
            .setContent(R.id.progress));
        
		
        commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
        // Created now but only configured and added to the layout once the item data is ready.
        bottomTabs = new UserActionsTabs (this);
        
        getItem();
    }

    private void getItem()
    {
        // Shown while the feed loads; the error runnable is what hides it again.
        progress.setVisibility(View.VISIBLE);
        
        // fetches latest item data for selected item
        String url = confMan.getItemsDetailUrl(deviceId, itemId);
        // Passing this activity as listener means the answer comes back through onDataReady or
        // onDataError below.
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Items", this);
    }

    @Override
    public void onDataError(Exception e)
    {
        // Only hides the progress bar; the loading tab stays and nothing is retried.
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data)
    {
        // Assumes the feed delivers an ItemsDataModel; the row for this item is looked up here, so
        // the runnable only reads the field.
        dataModel = (ItemsDataModel)data;
        item = dataModel.getItem(itemId);
        
        handler.post(itemReady);
    }
    
    
    
    private Runnable itemReady = new Runnable()
	{
		@Override
		public void run()
		{
            image = item.getValue("img");
            title = item.getValue("title");
            author = item.getValue("subtext");
            likes = item.getValue("likes");
            description = item.getValue("description");
            
            // A null title leaves the window title unchanged, but the title TextView below is
            // still set.
            if( title != null )
            {
                setTitle(title);
            }
          
            imageView.setImageUrl(image);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The full-screen preview gets only the image URL; id and title are passed as
                    // empty strings.
                    Intent preview = new Intent(getApplicationContext(), ImagePreview.class);
                    preview.putExtra ("com.zalralor.application.thumbnail", image);
                    preview.putExtra ("com.zalralor.application.id", "");
                    preview.putExtra ("com.zalralor.application.title", "");
                    startActivity(preview);
                }
            });

            titleTxt = (TextView) findViewById(R.id.title);
            titleTxt.setText(title);
            
            authorTxt = ((TextView)findViewById(R.id.subtitle));
            authorTxt.setText (author);
            authorTxt.setTextColor(Color.GRAY);
            
            // Hides the subtitle row when there is no author text, so it takes no space.
            if( Utils.isEmpty(author) )
            {
                authorTxt.setVisibility(View.GONE);
            }            
            
            // Passing false leaves the comments intent without CLEAR_TOP on this first build;
            // index 0 is the info tab.
            createTabs(false);
            mTabHost.setCurrentTab(0);
            
            bottomTabs.setSharingButton(true);
            bottomTabs.setCommentButton(true);
            bottomTabs.setFavoriteButton(true);
            // The comment type comes from the config key "item", the same value createTabs gives
            // the comments tab.
            bottomTabs.configure(confMan.getCommentType("item"), itemId, "0");
            bottomTabs.setSharingParams(author, title, "text/html", "Items");
            bottomTabs.setCommentPostingListener(ItemsPreview.this);
            String controller;
            // Example: itemType 5 selects SpeakersViewController and 6 selects
            // DirectoryViewController, while 1 and every other value, including the default 0,
            // select ItemsViewController.
            switch (itemType)
            {
                case 1:
                    controller = "ItemsViewController";
                    break;
                case 5:
                    controller = "SpeakersViewController";
                    break;
                case 6:
                    controller = "DirectoryViewController";
                    break; 
                default:
                    controller = "ItemsViewController";
                    break;
            }
            bottomTabs.setController(controller);                
            commentsBottomTabsContainer.addView(bottomTabs);            
		}
	};
    
	private Runnable error = new Runnable(){
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog ids are handed to the action bar, which builds the dialogs it requests.
        return bottomTabs.createDialog(id);
    }
    
    
    private void createTabs(boolean reload)
    {
        // Removes the loading tab or the previous pair, so info is always index 0 and comments
        // index 1, the indices onCommentPostedSuccessfully relies on.
        mTabHost.clearAllTabs();
        
        // Create intent for menu item info tab and add to tab
        Intent info = new Intent (getApplicationContext(), ItemsInfo.class);
        info.putExtra("com.zalralor.application.itemId", itemId);
        info.putExtra("com.zalralor.application.description", description);
        info.putExtra("com.zalralor.application.itemType",itemType);
        
        TabView infoTabView = new TabView (this);
        infoTabView.init(getString(R.string.info), 0 );
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.info))
                               .setIndicator(infoTabView)
                               .setContent(info));

        // Create intent for menu item comments tab and add to tab
        Intent comments = new Intent (getApplicationContext(), Comments.class);
        // On a rebuild, the flag asks the tab host to restart the comments activity instead of
        // reusing it, so its list is loaded again.
        if (reload) comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        comments.putExtra("com.zalralor.application.commentType", confMan.getCommentType("item"));
        comments.putExtra("com.zalralor.application.guid", itemId);
        comments.putExtra("com.zalralor.application.initiator", "Items");
        comments.putExtra("com.zalralor.application.likes", likes);
      
        TabView commentsTabView = new TabView (this);
        commentsTabView.init(getString(R.string.comments), 1 );
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.comments))
                               .setIndicator(commentsTabView)
                               .setContent(comments));
        
    }

	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid,
											String parentId, String commentType)
	{
	    // Leaves the comments tab before the tabs are cleared and rebuilt with reload, then
	    // selects index 1 again so the user lands on the refreshed comments.
	    mTabHost.setCurrentTab(0);
		createTabs(true);
		mTabHost.setCurrentTab(1);		
	}
}
