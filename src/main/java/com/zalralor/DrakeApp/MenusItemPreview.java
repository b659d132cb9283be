/*
 * Shows one menu item identified by the guid in the launching intent. onCreate sets up the views
 * and bottom action bar, then requests the item detail feed with this activity as listener.
 * onDataReady picks the row for the guid and posts itemReady to the UI thread. itemReady loads the
 * image, builds an Info tab and a Comments tab, and configures and attaches the sharing, comment
 * and favourite bar. After a comment is posted the tabs are cleared and rebuilt with the Comments
 * tab selected and its activity restarted.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusItemDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

/**
 * Implements OnUserActionCommentPost so the bottom bar can call onCommentPostedSuccessfully after
 * a comment is posted.
 */
public class MenusItemPreview extends MoroTabActivity implements OnUserActionCommentPost {
    public static final String TAG = MenusItemPreview.class.getName();
    private UserActionsTabs bottomTabs;
    private ConfigurationManager confMan;
    private TabHost mTabHost;
    private MenusItemDataModel dataModel;
    private DataRow item;
    private String title;
    private String guid;
    private LinearLayout commentsBottomTabsContainer;
    private ProgressBar progress;
    /**
     * Made on the UI thread with the activity; feed callbacks post itemReady and error through it
     * so view changes happen on that thread.
     */
    private Handler handler = new Handler();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menus_item_preview);

        setTitle(Utils.getTitle("MenusViewController", getApplicationContext()));
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        mTabHost = getTabHost();

        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

        progress = (ProgressBar) findViewById(R.id.progress);

        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        Bundle getExtras = getIntent().getExtras();
        // The guid is used to build the feed URL and pick the row from the model. It is also
        // passed to the Comments tab and the bottom bar.
        guid = getExtras.getString("com.zalralor.application.guid");

        commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
        // Created here but configured and added to the layout only in itemReady; onCreateDialog
        // relies on it existing from onCreate on.
        bottomTabs = new UserActionsTabs(this);

        getItem();
    }

    private void getItem() {
        // The spinner stays visible until itemReady or error hides it.
        progress.setVisibility(View.VISIBLE);
        String url = confMan.getMenusUrl("itemDetail", guid);
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "MenusSectionList", this);
    }

    @Override
    public void onDataError(Exception e) {
        // On failure only the spinner is hidden; no tabs or bottom bar are created.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        dataModel = (MenusItemDataModel) data;
        // The whole feed model is kept, but only the row matching the guid is shown.
        item = dataModel.getItem(guid);
        handler.post(itemReady);
    }

    private Runnable itemReady = new Runnable() {
        public void run() {
            title = item.getValue("name");

            ThreadedImageView2 imageView = (ThreadedImageView2) findViewById(R.id.image);
            LinearLayout imageContainer = (LinearLayout) findViewById(R.id.image_container);
            imageView.init(null, null, null, 150);
            String imageUrl = item.getValue("fullsize");
            // With no fullsize URL the image container is removed from the layout instead of
            // showing an empty frame.
            if ( !Utils.isEmpty(imageUrl) ) {
                imageView.setRoundedCorner(7);
                imageView.setImageUrl(imageUrl);
            } else {
                imageContainer.setVisibility(View.GONE);
            }

            // Passing false builds the tabs without CLEAR_TOP on the Comments intent and selects
            // the Info tab.
            createTabs(false);

            mTabHost.setCurrentTab(0);

            //Bottom bar setup
            bottomTabs.setSharingButton(true);
            bottomTabs.setCommentButton(true);
            bottomTabs.setFavoriteButton(true);
            // The comment type is looked up under "menus" and paired with this item's guid and
            // "0".
            bottomTabs.configure( confMan.getCommentType("menus"), guid, "0");
            // The item name is used for both of the first two sharing parameters.
            bottomTabs.setSharingParams(title, title, "text/html", "Menus");
            bottomTabs.setController("MenusViewController");
            bottomTabs.setContactOption(false);
            // The contact button is turned off, but the item is still handed to the bar.
            bottomTabs.setContactItem(item);
            bottomTabs.setCommentPostingListener( MenusItemPreview.this );

            // Added once per itemReady run, after every setter above, so the bar is attached
            // already configured.
            commentsBottomTabsContainer.addView(bottomTabs);
            progress.setVisibility(View.GONE);
        }
    };

    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids are handled by the bottom bar, which builds the dialogs for its own buttons.
        return bottomTabs.createDialog(id);
    }

    /**
     * Builds two tabs in a fixed order, Info at index 0 and Comments at index 1, and the index
     * selected at the end relies on that order.
     */
    private void createTabs(boolean reloadComments) {
        Intent info = new Intent(getApplicationContext(), MenusItemInfo.class);
        // Keys and values go as two parallel lists that MenusItemInfo pairs back into a DataRow by
        // position.
        info.putExtra("com.zalralor.application.keys", item.getArrayListKeys());
        info.putExtra("com.zalralor.application.vals", item.getArrayListValues());

        TabView infoTabView = new TabView(this);
        infoTabView.init(getString(R.string.info), 0);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.info))
                .setIndicator(infoTabView)
                .setContent(info));

        Intent comments = new Intent(getApplicationContext(), Comments.class);
        if ( reloadComments ) {
            // When reloading after a post, CLEAR_TOP makes the tab host start a new Comments
            // activity instead of reusing the existing one.
            comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        comments.putExtra("com.zalralor.application.commentType", confMan.getCommentType("menus"));
        comments.putExtra("com.zalralor.application.guid", guid);
        comments.putExtra("com.zalralor.application.id", confMan.getBandId());
        TabView commentsTabView = new TabView(this);
        commentsTabView.init(getString(R.string.comments), 1);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.comments))
                .setIndicator(commentsTabView)
                .setContent(comments));

        // After a post the Comments tab is shown; on first load the Info tab is shown.
        if ( reloadComments ) {
            mTabHost.setCurrentTab(1);
        } else {
            mTabHost.setCurrentTab(0);
        }

        progress.setVisibility(View.GONE);
    }

    @Override
    public void onCommentPostedSuccessfully(String deviceId, String itemGuid, String parentId, String commentType) {
        mTabHost.setCurrentTab(0);
        // Selecting tab 0 first, then removing every tab, lets createTabs(true) rebuild both tabs
        // from scratch and select the restarted Comments tab.
        mTabHost.clearAllTabs();
        createTabs(true);
    }
}
