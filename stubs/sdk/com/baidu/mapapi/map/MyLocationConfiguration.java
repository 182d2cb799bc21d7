// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the phone's position is shown;
// in FOLLOWING mode the map centres on each new position.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	final LocationMode mode;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
	}

	public enum LocationMode {
		FOLLOWING
	}
}
