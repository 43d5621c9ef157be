/*
 * The constructor only opens the "vsight" preferences; LoadData must run before the getters, which
 * return null until it has. LoadData reads the lines of beacons.txt and then the sights from
 * FileUtils.initData, and every BeaconAction it builds shares these preferences, so the times it
 * records are the ones getActionLastDoTime reads back.
 */
package com.norlador.beacon.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlador.entity.MarkerPoint;
import com.norlador.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The park's data for the beacons: the actions and filters of assets/beacons.txt, the sights by
 * name, and what is kept in the preferences (when each action last ran, the chosen menu route).
 */
public class VSightDataManager {

	private Context context;
	private SharedPreferences prefs;
	private BeaconAction[] actions;
	private BeaconFiler[] filers;
	private Map<String, MarkerPoint> sights;

	public VSightDataManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("vsight", Context.MODE_PRIVATE);
	}

	public void LoadData() {
		List<BeaconAction> actionList = new ArrayList<BeaconAction>();
		List<BeaconFiler> filerList = new ArrayList<BeaconFiler>();
		// Each line comes as an array of fields: "action" lines need eight (tag, id, uuid, major,
		// minor, action, parameter, interval) and "filter" lines four; lines with other tags are
		// skipped, while a line that is too short or holds a bad number throws.
		for (String[] f : FileUtils.readAsset(context, "beacons.txt")) {
			if (f[0].equals("action")) {
				BeaconAction a = new BeaconAction(prefs);
				a.beacon_id = f[1];
				a.uuid = f[2];
				a.major = Integer.parseInt(f[3]);
				a.minor = Integer.parseInt(f[4]);
				a.action = f[5];
				a.parameter = f[6];
				a.interval = Long.parseLong(f[7]);
				actionList.add(a);
			} else if (f[0].equals("filter")) {
				BeaconFiler filer = new BeaconFiler();
				filer.uuid = f[1];
				filer.major = f[2];
				filer.minor = f[3];
				filerList.add(filer);
			}
		}
		actions = actionList.toArray(new BeaconAction[0]);
		filers = filerList.toArray(new BeaconFiler[0]);
		sights = new HashMap<String, MarkerPoint>();
		for (MarkerPoint point : FileUtils.initData(context)) {
			// Keyed by title, so a later sight with the same title replaces an earlier one.
			sights.put(point.getTitle(), point);
		}
	}

	public BeaconAction[] getBeaconActions() {
		return actions;
	}

	BeaconFiler[] getBeaconFilers() {
		return filers;
	}

	public Map<String, MarkerPoint> getSights() {
		return sights;
	}

	/** When the action last popped or was cancelled, or 0 if never. */
	public long getActionLastDoTime(String beacon_id) {
		return prefs.getLong(beacon_id, 0);
	}

	public void setMenuRouteData(String route) {
		prefs.edit().putString("menu_route", route).apply();
	}
}
