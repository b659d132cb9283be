/*
 * Loads recent updates and shows them through UpdatesListAdapter, which also handles item clicks.
 * onCreate sets up the list with the progress bar as its empty view and calls getUpdates.
 * getUpdates builds an UpdatesDataModel on a new thread and hands the rows, or a failure, back
 * through a Handler.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.UpdatesDataModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/*
 * List of recent updates, loaded on a background thread and shown in the "Recent" tab.
 */
public class UpdatesList extends MoroListActivity {
    public final static String TAG = UpdatesList.class.getName();	
	
    private ConfigurationManager confMan;
	private UpdatesListAdapter listAdapter;
	
    private String deviceId;
    private ProgressBar progress;
    
	private Handler handler = new Handler();
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.list);
		setProgressBarIndeterminateVisibility(true); 
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The device id goes into the updates URL built on the worker thread.
        deviceId = tm.getDeviceId(); 
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        progress = (ProgressBar) findViewById(R.id.progress);
        
		listAdapter = new UpdatesListAdapter(this);  
		// While the adapter is empty, the list shows the progress bar in its place.
		getListView().setEmptyView(progress);
		getListView().setOnItemClickListener(listAdapter);
	    getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
	    getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());	
		getListView().setDrawingCacheEnabled(true);
        setListAdapter(listAdapter);        

		getUpdates();        
    }	

	private Runnable updatesReady = new Runnable(){
		public void run(){
			// Runs on the thread that created the handler, so the adapter and views change there
			// and not on the worker thread.
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false); 			
		}
	};
	
	private Runnable error = new Runnable(){
		public void run(){
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false); 
		}
	};	
	
	/**
	 * Both progress indicators are turned on here and off by whichever runnable the worker posts.
	 */
	private void getUpdates() {
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true); 
		
		Thread t = new Thread(){
			public void run(){				
				try {
					String url = confMan.getUpdatesUrl(deviceId);			
					UpdatesDataModel dataModel = new UpdatesDataModel(url, UpdatesList.this);	
					// The worker replaces the items field before posting updatesReady, so the
					// runnable reads the new list.
					items = dataModel.getUpdates(null);	
					handler.post(updatesReady);
				} catch(PlistReaderException e){
					handler.post(error);
				} catch (IOException e) {
					handler.post(error);
				} catch (SAXException e) {
					handler.post(error);
				} catch (EmptyPlistException e) {
					handler.post(error);
				}
			}	
		};
		t.start();	
	}
}
