// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre, zoom or fitted bounds
// that BaiduMap applies at once.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
	LatLng target;
	float zoom = Float.NaN;
	LatLngBounds bounds;

	/** The new status for a map of w x h pixels, zoom kept within 3..21. */
	MapStatus apply(MapStatus cur, int w, int h) {
		LatLng t = target != null ? target : cur.target;
		float z = Float.isNaN(zoom) ? cur.zoom : zoom;
		if (bounds != null) {
			t = bounds.getCenter();
			double dx = Projection.worldX(bounds.northeast.longitude, 0) - Projection.worldX(bounds.southwest.longitude, 0);
			double dy = Projection.worldY(bounds.southwest.latitude, 0) - Projection.worldY(bounds.northeast.latitude, 0);
			// 八成的视图宽高用来容纳范围，留出边上的标记
			z = (float) (Math.log(Math.min(0.8 * w / Math.max(dx, 1e-9), 0.8 * h / Math.max(dy, 1e-9))) / Math.log(2));
		}
		return new MapStatus(t, Math.max(3, Math.min(21, z)));
	}
}
