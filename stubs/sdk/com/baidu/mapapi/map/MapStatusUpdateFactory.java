// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds centre/zoom/bounds changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.target = target;
		return u;
	}

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		MapStatusUpdate u = newLatLng(target);
		u.zoom = zoom;
		return u;
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return newLatLngZoom(status.target, status.zoom);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return newLatLngZoom(null, zoom);
	}

	/** Centres on the bounds and picks the largest zoom at which they fit the map view. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.bounds = bounds;
		return u;
	}
}
