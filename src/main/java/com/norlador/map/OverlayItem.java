/*
 * Bundles one map marker's drawable, position, title and caller payload into fields fixed at
 * construction and readable within the package.
 */
package com.norlador.map;

import android.graphics.drawable.Drawable;

/** A marker on the map at a GeoPoint (none yet when null), with a label and the caller's data. */
public class OverlayItem {

	final Drawable marker;
	final GeoPoint point;
	final String title;
	final Object data;

	public OverlayItem(Drawable marker, GeoPoint point, String title, Object data) {
		this.marker = marker;
		this.point = point;
		this.title = title;
		this.data = data;
	}
}
