/*
 * Plots fan wall comments as markers on a map, fetched with the sort value given in the
 * sortingType extra. getComments requests the feed from Cache2. onDataReady keeps the unique
 * comments and, only when there is at least one, posts commentsReady, which replaces the marker
 * overlay, adds a marker for each row with usable coordinates and pans to the first one. Both
 * commentsReady and the error runnable register this activity as the comment post listener of the
 * enclosing FanWall, and a successful post reloads the feed after one second.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;

import java.util.ArrayList;
import java.util.List;

public class FanWallMap extends MoroMapActivity implements OnUserActionCommentPost{
	
	public static final String TAG = FanWallMap.class.getName();
	
	private Handler handler = new Handler();
	private ArrayList<DataRow> comments = new ArrayList<DataRow>();
	private ConfigurationManager confMan;
	private CommentsDataModel dataModel;
	private Drawable drawable;
	private MapController mapController;
	private MapView mapView;
	private List<Overlay> mapOverlays;
	private int sortingType;
	private String deviceId;
	private FanWallMapItemizedOverlay itemizedOverlay;
	
	private Runnable commentPosted = new Runnable(){
		public void run() {
			getComments();
		}	
	};	
	
	private Runnable commentsReady = new Runnable(){
		public void run() {
			drawable = getResources().getDrawable(R.drawable.marker);
			// Removing the previous overlay keeps a reload from stacking a second set of markers.
			if(itemizedOverlay != null)
				mapView.getOverlays().remove(itemizedOverlay);
			itemizedOverlay = new FanWallMapItemizedOverlay(drawable, mapView);
			hookCommentListener();
			GeoPoint  thisPoint=null;
			for (DataRow item:comments) {
				try{
					// degrees to microdegrees
					int lon = (int) (Double.parseDouble(item.getValue("lon")) * 1000000);
					int lat = (int) (Double.parseDouble(item.getValue("lat")) * 1000000);
					
					// Rows whose coordinates both come out as 0 are left off the map.
					if(lon==0 && lat==0)
						continue;
					
					GeoPoint point = new GeoPoint(lat, lon);
					// The first plotted row is where the map pans after the loop.
					if(thisPoint==null){
						thisPoint = new GeoPoint(lat, lon);
					}
					
					OverlayItem overlayitem = new OverlayItem(point, item.getValue("nickname"), item.getValue("body"));
					itemizedOverlay.addOverlay(overlayitem, item);
					mapOverlays = mapView.getOverlays();
					// The overlay joins the map only on the first usable row; if no row is usable,
					// the old overlay is gone and nothing replaces it.
					if(!mapOverlays.contains(itemizedOverlay))
						mapOverlays.add(itemizedOverlay);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			mapController = mapView.getController();
			if(thisPoint!=null){
				mapController.animateTo(thisPoint);
				if(sortingType == FanWallMaps.SORTING_BY_LOCATION){
				}
			}
			

		}
	};
	
	private Runnable error = new Runnable(){
		public void run() {	
			hookCommentListener();
		}	
	};




    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.fanwall_map);
        confMan=ConfigurationManager.getConfig(getApplicationContext());
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		//get IMEI
        deviceId  = tm.getDeviceId();
        
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        
        
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        sortingType=getIntent().getExtras().getInt("com.zalralor.application.sortingType");
        getComments();
    }
  
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; false means the map shows no route.
		return false;
	}
    

	
	private void getComments(){
		
		// sortingType goes in the slot where FanWallList passes its page value.
		String url=confMan.getCommentsUrl(confMan.getCommentType("fanwall"),
				String.valueOf(confMan.getBandId()),
				"0",	//pullDate
				sortingType,
				deviceId);		
    	
        Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Fan Wall", this);   
    }  

	
	@Override
	public void onDataError(Exception ex) {
		handler.post(error);

	}
	
	@Override
	public void onDataReady(Object o) {
		dataModel=(CommentsDataModel) o;
		comments = dataModel.getCommentsUnique();			//grab new rows
		// An empty result posts nothing, so the current markers stay and the listener is not
		// registered again.
		if(comments.size() > 0){
			handler.post(commentsReady);
		}
	}


	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		
		// comment posted -> wait 1 second and reload the comments
		handler.postDelayed(commentPosted, 1000);
	}
	
	private void hookCommentListener(){
        // Works only when FanWallMaps hosts this activity as a tab and FanWall hosts FanWallMaps;
        // otherwise a cast or the call fails.
        FanWallMaps fanwallmaps = (FanWallMaps) getParent();
        FanWall fanwall = (FanWall) fanwallmaps.getParent();
        
        fanwall.getUserActionTabs().setCommentPostingListener(this);
	}


}
