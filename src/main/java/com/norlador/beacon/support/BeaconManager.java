/*
 * The constructor keeps the application context and counts started activities through lifecycle
 * callbacks, so isCurAppRunInForeGroundModel can tell whether any activity is visible. Filters and
 * listeners must be set before startLookBeacons, which starts the platform scan and a repeating
 * check on the main looper. Each scan result passes through IBeacon.fromManufacturerData into
 * onSighting, which stamps inRange and lastSeen under one key; lostCheck drops keys older than
 * LOST_AFTER and reports them. Connect only checks that Bluetooth is already on.
 */
package com.norlador.beacon.support;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Watches iBeacons through Android's Bluetooth LE scanner. Each advertisement of a watched UUID
 * (and major, minor where the filter names them) goes to the ring listener; a beacon newly seen
 * goes to the monitor listener as got, and one not seen for LOST_AFTER ms as lost.
 */
public class BeaconManager {

	public interface OnBeaconServiceConnectedListener {
		void onConnected();
	}

	public interface onBeaconMonitorDataChangedListener {
		void onBeaconMonitorDataChanged(IBeacon beacon, boolean isGot);
	}

	public interface onBeaconRingDataChangedListener {
		void onBeaconRingDataChanged(IBeacon beacon);
	}

	/**
	 * Both the age at which a beacon counts as lost and the period of lostCheck, so a beacon is
	 * reported lost between 10 and 20 s after it was last seen.
	 */
	static final long LOST_AFTER = 10000;
	/**
	 * Apple's Bluetooth company identifier, under which iBeacon frames are advertised.
	 */
	private static final int APPLE = 0x004C;

	private Context context;
	private BluetoothAdapter adapter;
	private final List<Filter> filters = new ArrayList<Filter>();
	private onBeaconMonitorDataChangedListener monitorListener;
	private onBeaconRingDataChangedListener ringListener;
	// beacons in range: key uuid:major:minor, value the time last seen
	private final Map<String, Long> inRange = new HashMap<String, Long>();
	/**
	 * Same keys as inRange; keeps the latest sighting so that the lost report can hand over the
	 * beacon itself.
	 */
	private final Map<String, IBeacon> lastSeen = new HashMap<String, IBeacon>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Raised in onActivityStarted and lowered in onActivityStopped, for every activity of the app.
	 */
	private int startedActivities;
	/**
	 * Serves both as the notification id and as the PendingIntent request code and grows after
	 * each notify, so each notification stays separate and keeps its own intent.
	 */
	private int notifyId;

	/** Below 0: no Bluetooth LE; 0: Bluetooth is off; above 0: ready to scan. */
	public static int checkAvailability(Context context) {
		BluetoothAdapter adapter = adapterOf(context);
		if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return -1;
		}
		return adapter.isEnabled() ? 1 : 0;
	}

	private static BluetoothAdapter adapterOf(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	public BeaconManager(Context context) {
		// The lifecycle callbacks below are registered on the Application, which is what this cast
		// needs.
		this.context = context.getApplicationContext();
		adapter = adapterOf(context);
		// counts the app's started activities, so that the manager knows whether one is in front
		((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Calls the listener once Bluetooth is on, so that scanning can start. */
	public void Connect(OnBeaconServiceConnectedListener listener) {
		// When the adapter is missing or off, the listener is never called and nothing waits for
		// Bluetooth to come on.
		if (adapter != null && adapter.isEnabled()) {
			listener.onConnected();
		}
	}

	public void addBeaconFiler(String uuid, long major, long minor, boolean notifyEntry, boolean notifyExit) {
		filters.add(new Filter(uuid, major, minor, notifyEntry, notifyExit));
	}

	public void addBeaconFiler(String uuid, long major, boolean notifyEntry, boolean notifyExit) {
		// -1 means any minor; filterOf skips the check for values below 0.
		addBeaconFiler(uuid, major, -1, notifyEntry, notifyExit);
	}

	public void addBeaconFiler(String uuid, boolean notifyEntry, boolean notifyExit) {
		addBeaconFiler(uuid, -1, -1, notifyEntry, notifyExit);
	}

	public void registMonitorDataChangedListener(onBeaconMonitorDataChangedListener listener) {
		monitorListener = listener;
	}

	public void registRingDataChangedListener(onBeaconRingDataChangedListener listener) {
		ringListener = listener;
	}

	public void startLookBeacons() {
		// No scan filter is passed, so every advertisement reaches the callback and the matching
		// happens in onSighting.
		adapter.getBluetoothLeScanner().startScan(scanCallback);
		// The first check runs LOST_AFTER ms after the start; it then reposts itself.
		handler.postDelayed(lostCheck, LOST_AFTER);
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			ScanRecord record = result.getScanRecord();
			if (record != null) {
				// Data from companies other than Apple comes back null, and fromManufacturerData
				// gives null for anything that is not an iBeacon frame; onSighting drops both.
				onSighting(IBeacon.fromManufacturerData(record.getManufacturerSpecificData(APPLE),
						result.getDevice().getAddress(), result.getRssi()));
			}
		}
	};

	private final Runnable lostCheck = new Runnable() {
		public void run() {
			long now = SystemClock.elapsedRealtime();
			Iterator<Map.Entry<String, Long>> it = inRange.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Long> e = it.next();
				// Compared on elapsedRealtime, the same clock onSighting stores, so changes to the
				// wall clock do not matter.
				if (now - e.getValue() >= LOST_AFTER) {
					// Removed through the iterator so that entries can be dropped while the loop
					// runs.
					it.remove();
					IBeacon beacon = lastSeen.remove(e.getKey());
					// Filters are only ever appended, so a beacon that matched once still matches
					// the same first filter and the index is valid.
					if (monitorListener != null && filters.get(filterOf(beacon)).notifyExit) {
						monitorListener.onBeaconMonitorDataChanged(beacon, false);
					}
				}
			}
			handler.postDelayed(this, LOST_AFTER);
		}
	};

	void onSighting(IBeacon beacon) {
		int filter = beacon == null ? -1 : filterOf(beacon);
		if (filter < 0) {
			return;
		}
		// The ring listener hears every sighting of a watched beacon, not only changes.
		if (ringListener != null) {
			ringListener.onBeaconRingDataChanged(beacon);
		}
		String key = beacon.getProximityUuid() + ":" + beacon.getMajor() + ":" + beacon.getMinor();
		// put returns the previous time, which is null only for a key not in range, so entry is
		// reported once until the beacon is lost.
		boolean isNew = inRange.put(key, SystemClock.elapsedRealtime()) == null;
		lastSeen.put(key, beacon);
		if (isNew && monitorListener != null && filters.get(filter).notifyEntry) {
			monitorListener.onBeaconMonitorDataChanged(beacon, true);
		}
	}

	/** The first filter the beacon matches, or -1. */
	int filterOf(IBeacon beacon) {
		// Tried in the order they were added and the first match wins, so a narrow filter must
		// come before a broader one on the same UUID for its notify flags to count.
		for (int i = 0; i < filters.size(); i++) {
			Filter f = filters.get(i);
			if (f.uuid.equalsIgnoreCase(beacon.getProximityUuid())
					&& (f.major < 0 || f.major == beacon.getMajor()) && (f.minor < 0 || f.minor == beacon.getMinor())) {
				return i;
			}
		}
		return -1;
	}

	public boolean isCurAppRunInForeGroundModel() {
		return startedActivities > 0;
	}

	public void sendNotifyMessage(String title, String content, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels, and this Builder constructor, need Android 8.0 (API 26) or later.
		nm.createNotificationChannel(new NotificationChannel("beacon", title, NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, "beacon")
				.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(content)
				.setContentIntent(pi).setAutoCancel(true).build();
		nm.notify(notifyId++, notification);
	}

	/** A watched UUID, with major and minor where not -1, and whether entry and exit are told. */
	private static class Filter {
		final String uuid;
		/**
		 * Any value below 0, as the -1 the overloads pass, means any value.
		 */
		final long major, minor;
		final boolean notifyEntry, notifyExit;

		Filter(String uuid, long major, long minor, boolean notifyEntry, boolean notifyExit) {
			this.uuid = uuid;
			this.major = major;
			this.minor = minor;
			this.notifyEntry = notifyEntry;
			this.notifyExit = notifyExit;
		}
	}
}
