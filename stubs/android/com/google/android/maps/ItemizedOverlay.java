// Stand-in for com.google.android.maps.ItemizedOverlay of the Google Maps API v1 add-on (maps.jar),
// which no registry has. Only what the app calls or overrides; markers are not drawn.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A list of markers sharing one drawable. Subclasses hand out the items through createItem and
 * size, and call populate after changing them.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the drawable's bounds so that its centre sits on the item's point.
	 */
	protected static Drawable boundCenter(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * The real overlay re-reads its items here to draw them; the stand-in draws nothing.
	 */
	protected final void populate() {
	}

	/**
	 * Called when the marker at index is tapped. By default the tap is not handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
