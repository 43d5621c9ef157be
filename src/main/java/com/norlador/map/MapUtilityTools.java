/*
 * Sends the user from the app to the system screen where location sources are switched on, using
 * whatever context the caller holds.
 */
package com.norlador.map;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class MapUtilityTools {

	/** Opens the system's location-source settings, where the user can switch GPS on. */
	public static void switchToSystemLocationSetWindow(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets a context that is not an activity, such as the application, start this
		// screen without an exception.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
