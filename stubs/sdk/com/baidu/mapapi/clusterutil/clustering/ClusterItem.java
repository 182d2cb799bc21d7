// Stand-in for the map SDK's clusterutil ClusterItem: one thing that ClusterManager groups.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();

	int getIndex();

	/** The icon of the item's marker when it stands alone. */
	BitmapDescriptor getBitmapDescriptor();
}
