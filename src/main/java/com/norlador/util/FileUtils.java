/*
 * Loads the park's sights from a bundled text asset, turning each usable line into a MarkerPoint
 * via a general '|'-field reader.
 */
package com.norlador.util;

import android.content.Context;

import com.norlador.entity.MarkerPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Reads the park's sights from assets/sights.txt, one per line:
	 * title|X|Y|count|photo|info|audio. Lines starting with # are comments.
	 */
	public static List<MarkerPoint> initData(Context context) {
		List<MarkerPoint> points = new ArrayList<MarkerPoint>();
		for (String[] f : readAsset(context, "sights.txt")) {
			// The line must have at least 7 fields and numeric X and Y; otherwise this throws
			// ArrayIndexOutOfBoundsException or NumberFormatException, and no list is returned.
			points.add(new MarkerPoint(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3], f[4], f[5], f[6]));
		}
		return points;
	}

	/** The lines of a '|'-separated asset file, without comments, each split into its fields. */
	public static List<String[]> readAsset(Context context, String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			// The file is decoded as UTF-8 whatever the device's default charset is.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank or whitespace-only lines are dropped; only a '#' in the very first column
				// marks a comment.
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					// The -1 limit keeps trailing empty fields, so "a|1|2|3|p|i|" still yields 7
					// fields with an empty last one instead of 6.
					rows.add(line.split("\\|", -1));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}
}
