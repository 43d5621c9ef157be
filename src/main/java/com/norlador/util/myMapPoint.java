/*
 * Holds one guide-map point in image pixels and, once computed, in longitude and latitude.
 */
package com.norlador.util;

/**
 * A point on the guide map: X and Y in pixels of the map image, X_Longitude and Y_Latitude in
 * degrees once a MapCalculateBase has filled them.
 */
public class myMapPoint {
	public double X;
	public double Y;
	public double X_Longitude;
	public double Y_Latitude;
}
