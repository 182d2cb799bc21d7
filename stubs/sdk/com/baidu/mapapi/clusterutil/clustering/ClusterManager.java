// Stand-in for the map SDK's clusterutil ClusterManager: groups the items that lie within 60 dp
// of each other at the map's zoom and draws one marker per group (a circle with the count) or per
// lone item (its own icon). It redraws when the zoom changes or the items changed since the last
// draw, removing only the markers it drew. onMarkerClick maps one of its markers back to the
// cluster or item and calls the matching listener.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private final float density;
	private final List<T> items = new ArrayList<T>();
	private final Map<Marker, Cluster<T>> drawn = new HashMap<Marker, Cluster<T>>();
	private float clusteredZoom = Float.NaN;
	private OnClusterClickListener<T> clusterClickListener;
	private OnClusterItemClickListener<T> itemClickListener;

	public ClusterManager(Context context, BaiduMap map) {
		this.map = map;
		density = context.getResources().getDisplayMetrics().density;
	}

	public void addItems(List<T> newItems) {
		items.addAll(newItems);
		clusteredZoom = Float.NaN;
	}

	public void clearItems() {
		items.clear();
		clusteredZoom = Float.NaN;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> l) {
		clusterClickListener = l;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) {
		itemClickListener = l;
	}

	public void cluster() {
		for (Marker m : drawn.keySet()) {
			m.remove();
		}
		drawn.clear();
		MapStatus status = map.getMapStatus();
		clusteredZoom = status.zoom;
		List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
		for (T item : items) {
			Cluster<T> near = null;
			for (Cluster<T> c : clusters) {
				// 当前缩放级别下每像素的米数（墨卡托）
				double metresPerPx = 156543.03 * Math.cos(Math.toRadians(c.getPosition().latitude)) / Math.pow(2, status.zoom);
				if (DistanceUtil.getDistance(c.getPosition(), item.getPosition()) <= 60 * density * metresPerPx) {
					near = c;
					break;
				}
			}
			if (near != null) {
				near.getItems().add(item);
			} else {
				clusters.add(new Cluster<T>(item));
			}
		}
		for (Cluster<T> c : clusters) {
			BitmapDescriptor icon = c.getSize() > 1 ? countIcon(c.getSize()) : c.getItems().get(0).getBitmapDescriptor();
			drawn.put((Marker) map.addOverlay(new MarkerOptions().position(c.getPosition()).icon(icon)), c);
		}
	}

	private BitmapDescriptor countIcon(int count) {
		int size = (int) (40 * density);
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xCC1E88E5);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, p);
		p.setColor(0xFFFFFFFF);
		p.setTextSize(16 * density);
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(count), size / 2f, size / 2f + 6 * density, p);
		return BitmapDescriptorFactory.fromBitmap(b);
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		if (status.zoom != clusteredZoom) {
			cluster();
		}
	}

	/** Returns the listener's answer for a marker this manager drew, false for any other. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> c = drawn.get(marker);
		if (c == null) {
			return false;
		}
		if (c.getSize() > 1) {
			return clusterClickListener != null && clusterClickListener.onClusterClick(c);
		}
		return itemClickListener != null && itemClickListener.onClusterItemClick(c.getItems().get(0));
	}

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}
}
