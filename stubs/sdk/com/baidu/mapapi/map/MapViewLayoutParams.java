// Stand-in for the Baidu map SDK's MapViewLayoutParams: places a child view of a MapView with its
// bottom centre at a map point, moved down by yOffset pixels.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
	final ELayoutMode layoutMode;
	final LatLng position;
	final int yOffset;

	MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, LatLng position, int yOffset) {
		super(width, height);
		this.layoutMode = layoutMode;
		this.position = position;
		this.yOffset = yOffset;
	}

	public enum ELayoutMode {
		mapMode
	}

	public static class Builder {
		private ELayoutMode layoutMode = ELayoutMode.mapMode;
		private LatLng position;
		private int width = WRAP_CONTENT, height = WRAP_CONTENT, yOffset;

		public Builder layoutMode(ELayoutMode mode) {
			layoutMode = mode;
			return this;
		}

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(width, height, layoutMode, position, yOffset);
		}
	}
}
