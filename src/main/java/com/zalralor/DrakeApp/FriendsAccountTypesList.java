/*
 * Shows the selectable account types in a themed list. The adapter is both the data source and the
 * item click listener. Its rows come from FriendsDataModel and are loaded by a runnable posted at
 * the end of onCreate.
 */
package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

/*
 * Represents the list of account types available to allow you to follow on.
 *
 */
public class FriendsAccountTypesList extends MoroListActivity {
	public static final String TAG=FriendsAccountTypesList.class.getName();

	private ConfigurationManager confMan;
	private Handler handler=new Handler();
    private FriendsAccountTypesListAdapter friendsAccountTypesListAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		confMan=ConfigurationManager.getConfig(this.getApplicationContext());

        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        // The rows come from a local model, so the loading spinner is hidden right away.
        findViewById(R.id.progress).setVisibility(View.GONE);

        // The adapter gets this activity's intent so it can forward the title and device id when a
        // row is chosen.
        friendsAccountTypesListAdapter=new FriendsAccountTypesListAdapter(this, getIntent());
		setListAdapter(friendsAccountTypesListAdapter);

    	ListView lv=getListView();
    	// Taps go straight to the adapter, which opens the invite screen.
    	lv.setOnItemClickListener(friendsAccountTypesListAdapter);
        lv.setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        lv.setDividerHeight(1);
        lv.setSelector(ThemeManager.getTransparentDrawable());
        lv.setDrawingCacheEnabled(true);

        // Posting defers loading until after onCreate returns and the handler runs the queued
        // runnable.
        handler.post(accountTypesReady);
	}

    private Runnable accountTypesReady=new Runnable() {
        public void run() {
        	friendsAccountTypesListAdapter.setItems();
        }
    };
	
}
