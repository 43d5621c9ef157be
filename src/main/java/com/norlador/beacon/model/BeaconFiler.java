/*
 * Filled by VSightDataManager.LoadData from the filter lines of beacons.txt; all three parts are
 * kept as text.
 */
package com.norlador.beacon.model;

/** A beacon UUID to watch, narrowed by major, or by major and minor, where they are not empty. */
class BeaconFiler {
	String uuid;
	String major;
	String minor;
}
