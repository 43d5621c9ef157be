/*
 * Both values are set in the constructor and have no setters; for example, 120.15 degrees east is
 * stored as 120150000.
 */
package com.norlador.map;

/** A place in integer millionths of a degree, longitude first. */
public class GeoPoint {

	private final int longitudeE6;
	private final int latitudeE6;

	public GeoPoint(int longitudeE6, int latitudeE6) {
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}
}
