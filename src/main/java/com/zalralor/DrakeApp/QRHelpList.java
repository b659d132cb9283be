/*
 * Lists five fixed QR help lines. buildHelpItems wraps each string resource in a DataRow with the
 * single key QRHelpListAdapter.KEY_HELP_TEXT. The adapter numbers and displays these rows, and
 * clicks on them do nothing.
 */
package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class QRHelpList extends MoroListActivity {
	
	public static final String TAG = QRHelpList.class.getName();
	
	private QRHelpListAdapter listAdapter;
	private ConfigurationManager confMan;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setContentView(R.layout.help_list_generic);
		
        // The adapter gets the application context, which it uses for inflation and row
        // backgrounds.
        listAdapter = new QRHelpListAdapter(getApplicationContext());
        listAdapter.setItems(buildHelpItems());
		setListAdapter(listAdapter);        
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
    	getListView().setDividerHeight(1);
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
	
	
	/**
	 * Each row holds one key and value pair, and the key must be KEY_HELP_TEXT because that is the
	 * key the adapter's getView looks up.
	 */
	private ArrayList<DataRow> buildHelpItems() {
		ArrayList<DataRow> items = new ArrayList<DataRow>();
		
		DataRow row = new DataRow();
		row.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row.values = new String[] { getString(R.string.qr_help_line1) };
		items.add(row);
		
		DataRow row2 = new DataRow();
		row2.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row2.values = new String[] { getString(R.string.qr_help_line2) };
		items.add(row2);
		
		DataRow row3 = new DataRow();
		row3.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row3.values = new String[] { getString(R.string.qr_help_line3) };
		items.add(row3);
		
		DataRow row4 = new DataRow();
		row4.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row4.values = new String[] { getString(R.string.qr_help_line4) };
		items.add(row4);
		
		DataRow row5 = new DataRow();
		row5.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row5.values = new String[] { getString(R.string.qr_help_line5) };
		items.add(row5);
		
		return items;
	}

}
