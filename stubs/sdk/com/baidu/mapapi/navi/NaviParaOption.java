// Stand-in for the Baidu map SDK's NaviParaOption: the start and end of a navigation request.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
	LatLng start, end;
	String startName, endName;

	public NaviParaOption startPoint(LatLng p) {
		start = p;
		return this;
	}

	public NaviParaOption endPoint(LatLng p) {
		end = p;
		return this;
	}

	public NaviParaOption startName(String name) {
		startName = name;
		return this;
	}

	public NaviParaOption endName(String name) {
		endName = name;
		return this;
	}
}
