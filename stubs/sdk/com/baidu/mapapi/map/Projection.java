// Stand-in for the Baidu map SDK's Projection. The app only names the type; the package uses
// its Web-Mercator helpers (256 px world at zoom 0, doubling each level) to place things on screen.
package com.baidu.mapapi.map;

public class Projection {
	static double worldX(double lng, float zoom) {
		return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	static double worldY(double lat, float zoom) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}
}
