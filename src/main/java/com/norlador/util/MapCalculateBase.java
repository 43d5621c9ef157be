/*
 * Converts a map pixel position to geographic degrees by straight-line interpolation between two
 * reference points set by a subclass.
 */
package com.norlador.util;

/**
 * Turns map pixels into degrees by linear interpolation between two reference points whose
 * pixels and degrees are both known. A subclass sets the two points for its map.
 */
public abstract class MapCalculateBase {

	protected myMapPoint m_ref1 = new myMapPoint();
	protected myMapPoint m_ref2 = new myMapPoint();

	public void calculateCoordinate(myMapPoint p) {
		// With CalculateBeautySportPoint's corners, X = 500 gives 114.428420 + 500 × 0.00285 /
		// 1000 = 114.429845; references with equal X or equal Y divide by zero and give Infinity
		// or NaN.
		p.X_Longitude = m_ref1.X_Longitude + (p.X - m_ref1.X) * (m_ref2.X_Longitude - m_ref1.X_Longitude) / (m_ref2.X - m_ref1.X);
		p.Y_Latitude = m_ref1.Y_Latitude + (p.Y - m_ref1.Y) * (m_ref2.Y_Latitude - m_ref1.Y_Latitude) / (m_ref2.Y - m_ref1.Y);
	}
}
