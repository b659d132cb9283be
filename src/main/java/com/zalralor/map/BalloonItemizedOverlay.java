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
 * Fan wall item overlay. A tap on a marker shows one reused BalloonOverlayView above it and hides
 * the balloons of the other overlays of this type on the same map. userData must be indexed the
 * same way as the overlay's items.
 */
public abstract class BalloonItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
  public static final String TAG = BalloonItemizedOverlay.class.getName();

  private MapView mapView;
  private BalloonOverlayView balloonView;
  final MapController mc;
  private ArrayList<DataRow> userData;

  /**
   * Create a new BalloonItemizedOverlay
   * 
   * @param defaultMarker
   *            - A bounded Drawable to be drawn on the map for each item in the overlay.
   * @param mapView
   *            - The view upon which the overlay items are to be drawn.
   */
  public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
    super(defaultMarker);
    this.mapView = mapView;
    mc = mapView.getController();
  }

  public void setUserData(ArrayList<DataRow> userData) {
	  this.userData = userData;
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
    // The balloon is made on the first tap, with no bottom offset, and reused for every later one.
    if (balloonView == null)
    {
      balloonView = new BalloonOverlayView(mapView.getContext(), 0);
      isRecycled = false;
    } else
    {
      isRecycled = true;
    }

    // Hidden while its content and position change.
    balloonView.setVisibility(View.GONE);

    List<Overlay> mapOverlays = mapView.getOverlays();
    if (mapOverlays.size() > 1)
    {
      hideOtherBalloons(mapOverlays);
    }

    // The row at the same index as the tapped item fills the balloon.
    balloonView.setData(createItem(index), userData.get(index));

    MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
        MapView.LayoutParams.BOTTOM_CENTER);
    // MODE_MAP pins the balloon's bottom centre to the geo point.
    params.mode = MapView.LayoutParams.MODE_MAP;

    balloonView.setVisibility(View.VISIBLE);

    // A reused balloon is already a child of mapView; only its layout params change.
    if (isRecycled)
    {
      balloonView.setLayoutParams(params);
    } else
    {
      mapView.addView(balloonView, params);
    }
    // Centres the map on the tapped marker; the tap is handled.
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
      if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this)
      {
        ((BalloonItemizedOverlay<?>) overlay).hideBalloon();
      }
    }

  }

}
