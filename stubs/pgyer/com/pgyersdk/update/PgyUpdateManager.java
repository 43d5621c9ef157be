package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Pgyer update SDK, which no registry serves: register only notes the call; no
 * update is looked for, so none is ever offered.
 */
public class PgyUpdateManager {

	/**
	 * Only logs an info line, unlike the Pgyer SDK, whose register checks for a newer build and
	 * can offer it.
	 */
	public static void register(Activity activity) {
		Log.i("PgyUpdateManager", "stand-in: update check registered for " + activity.getPackageName());
	}
}
