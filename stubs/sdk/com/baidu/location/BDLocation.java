// Stand-in for the Baidu location SDK's BDLocation: one fix of the phone, taken from an Android
// Location (coordinates handed on unchanged).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}
}
