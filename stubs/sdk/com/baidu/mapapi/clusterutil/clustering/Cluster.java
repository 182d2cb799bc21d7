// Stand-in for the map SDK's clusterutil Cluster: items lying close together, placed at the first.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Cluster<T extends ClusterItem> {
	private final List<T> items = new ArrayList<T>();

	Cluster(T first) {
		items.add(first);
	}

	public LatLng getPosition() {
		return items.get(0).getPosition();
	}

	public int getSize() {
		return items.size();
	}

	public List<T> getItems() {
		return items;
	}
}
