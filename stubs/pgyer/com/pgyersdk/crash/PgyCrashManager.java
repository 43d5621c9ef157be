package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Pgyer crash-report SDK, which no registry serves: register only notes the
 * call; no crash report is collected or sent.
 */
public class PgyCrashManager {

	/**
	 * Only logs an info line, unlike the Pgyer SDK, whose register installs crash capture and
	 * uploads reports.
	 */
	public static void register(Context context) {
		Log.i("PgyCrashManager", "stand-in: crash reporting registered for " + context.getPackageName());
	}
}
