/*
 * Defines the two callbacks of a map tap: one receives the popup view with the tapped marker's
 * data, and the other receives the popup view alone.
 */
package com.norlador.map;

import android.content.Context;
import android.view.View;

/** Told by ImageNavigateMapManager when a marker is tapped, and when the map is tapped elsewhere. */
public interface onTapOverlayListener {

	void onTapOn(Context context, View popView, Object overlayData);

	void onTapOff(Context context, View popView);
}
