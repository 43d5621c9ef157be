/*
 * Gives the guide map image its two reference corners so that MapCalculateBase can turn any pixel
 * on it into longitude and latitude.
 */
package com.norlador.util;

/**
 * The calculator for the sights on man_map.jpg (1000 x 750 pixels): its left-top and
 * right-bottom corners lie at the two corner GeoPoints that TourGuideMapActiity gives the map.
 */
public class CalculateBeautySportPoint extends MapCalculateBase {

	/**
	 * Returns this so a caller can chain straight into calculateCoordinate; the two points differ
	 * in both X and Y, as the interpolation needs.
	 */
	public MapCalculateBase initPoint() {
		m_ref1.X = 0;
		m_ref1.Y = 0;
		m_ref1.X_Longitude = 114.428420;
		m_ref1.Y_Latitude = 30.551470;
		m_ref2.X = 1000;
		m_ref2.Y = 750;
		m_ref2.X_Longitude = 114.431270;
		m_ref2.Y_Latitude = 30.549320;
		return this;
	}
}
