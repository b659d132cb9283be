package com.zalralor.map;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * This item overlay shows one reused balloon above the tapped marker and hides the balloons of
 * other overlays of this type on the same map. userData must be indexed the same way as the
 * overlay's items.
 */
public abstract class LocationsBalloonItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
  public static final String TAG = LocationsBalloonItemizedOverlay.class.getName();

  private MapView mapView;
  private LocationsBalloonOverlayView balloonView;
  private int viewOffset;
  final MapController mc;
  private ArrayList<DataRow> userData;

  /**
   * Create a new LocationsBalloonItemizedOverlay
   * 
   * @param defaultMarker
   *            - A bounded Drawable to be drawn on the map for each item in the overlay.
   * @param mapView
   *            - The view upon which the overlay items are to be drawn.
   */
  public LocationsBalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
    super(defaultMarker);
    this.mapView = mapView;
    viewOffset = 0;
    mc = mapView.getController();
  }

  public void setUserData(ArrayList<DataRow> userData) {
	  this.userData = userData;
  }
  /**
   * Set the bottom padding (in pixels) of balloon views created afterwards. The default is 0.
   */
  public void setBalloonBottomOffset(int pixels) {
    viewOffset = pixels;
  }

  /*
   * Hook for balloon taps. By default, does nothing and returns false.
   */
  protected boolean onBalloonTap(int index) {
    return false;
  }

  @Override
  final protected boolean onTap(int index) {
    boolean isRecycled;
    GeoPoint point = createItem(index).getPoint();
    // The balloon is created on the first tap, using viewOffset as it is at that moment. Later
    // setBalloonBottomOffset calls do not change it.
    if (balloonView == null)
    {
      balloonView = new LocationsBalloonOverlayView(mapView.getContext(), viewOffset);
      isRecycled = false;
    } else
    {
      isRecycled = true;
    }

    // The balloon is kept hidden while its content and position change.
    balloonView.setVisibility(View.GONE);

    List<Overlay> mapOverlays = mapView.getOverlays();
    if (mapOverlays.size() > 1)
    {
      hideOtherBalloons(mapOverlays);
    }

    // userData must be set and must hold an entry at index, or this line throws.
    balloonView.setData(createItem(index), userData.get(index));

    MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
        MapView.LayoutParams.BOTTOM_CENTER);
    // MODE_MAP pins the balloon's bottom centre to the geo point, so it pans with the map.
    params.mode = MapView.LayoutParams.MODE_MAP;

    balloonView.setVisibility(View.VISIBLE);

    // A recycled balloon is already a child of mapView, and adding it again would throw. Only its
    // layout params are updated.
    if (isRecycled)
    {
      balloonView.setLayoutParams(params);
    } else
    {
      mapView.addView(balloonView, params);
    }
    // This centres the map on the tapped marker. Returning true marks the tap as handled.
    mc.animateTo(point);
    return true;
  }

  /**
   * Close this overlay's balloon view.
   */
  private void hideBalloon() {
    if (balloonView != null)
    {
      balloonView.setVisibility(View.GONE);
    }
  }

  /**
   * Hide all balloon views except that of the current overlay.
   */
  private void hideOtherBalloons(List<Overlay> overlays) {

    for (Overlay overlay : overlays)
    {
      if (overlay instanceof LocationsBalloonItemizedOverlay<?> && overlay != this)
      {
        ((LocationsBalloonItemizedOverlay<?>) overlay).hideBalloon();
      }
    }

  }

}
