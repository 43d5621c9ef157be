/*
 * VSightDataManager.LoadData builds one action per action line of beacons.txt and passes in its
 * own preferences, so the package-private constructor is the only way one is made. isThisBeacon
 * matches a sighting and can_pop_by_this_time gates it; both setPoped and setCanceled stamp the
 * current time into the field and into the preferences under beacon_id.
 */
package com.norlador.beacon.model;

import android.content.SharedPreferences;

/**
 * What to do when a beacon is entered: action ("intro-info", "info_nanmen") with its parameter
 * (the sight's name). Once it popped or was cancelled it may pop again only after interval ms.
 */
public class BeaconAction {

	public String beacon_id;
	public String uuid;
	public int major;
	public int minor;
	public String action;
	public String parameter;
	public long interval;
	public long last_pop_time;

	private SharedPreferences prefs;

	BeaconAction(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public boolean isThisBeacon(String proximityUuid, int major, int minor) {
		return uuid.equalsIgnoreCase(proximityUuid) && this.major == major && this.minor == minor;
	}

	public boolean can_pop_by_this_time() {
		// While last_pop_time is still 0, the difference is the whole clock value, so an action
		// that has never run can pop at once.
		return System.currentTimeMillis() - last_pop_time >= interval;
	}

	public void setPoped() {
		record();
	}

	public void setCanceled() {
		record();
	}

	// the time is kept in the preferences that VSightDataManager.getActionLastDoTime reads
	private void record() {
		last_pop_time = System.currentTimeMillis();
		prefs.edit().putLong(beacon_id, last_pop_time).apply();
	}
}
