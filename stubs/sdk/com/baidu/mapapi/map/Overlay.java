// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
	/** The map showing this overlay, or null once removed or cleared. */
	BaiduMap map;

	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map.view.invalidate();
			map = null;
		}
	}

	void changed() {
		if (map != null) {
			map.view.invalidate();
		}
	}
}
