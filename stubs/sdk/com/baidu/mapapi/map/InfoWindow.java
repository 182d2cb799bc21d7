// Stand-in for the Baidu map SDK's InfoWindow: a bubble (a bitmap or a live view) shown above a
// point, raised by yOffset pixels when negative.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final BitmapDescriptor bitmapDescriptor;
	final View view;
	final LatLng position;
	final int yOffset;
	/** Fired by a tap on the bubble; the stand-in map has no touch, so tests call it. */
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bd;
		this.view = null;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.bitmapDescriptor = null;
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = null;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
