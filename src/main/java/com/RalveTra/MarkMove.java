/*
 * Animates a marker along a list of map points at a fixed step per tick while the map camera
 * follows it. play copies the points, adds the marker and posts the step runnable on the main
 * looper. Each run moves the marker toward points[next] and reposts itself until the last point is
 * reached. playFlag links the controls: stopPlay acts only while PLAY and continuePlay only while
 * STOP, while finishing and cancelPlay set FINISH, after which only play starts again. addMark,
 * drawLine and moveMap work on the map independently of playback.
 */
package com.RalveTra;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹回放：让一个标记沿折线移动。每隔 TICK_MS 毫秒标记向下一个点前进 DISTANCE 度，地图跟随标记；
 * 到达列表中的点 i 时回调 onPlay(i)，到达最后一点时回调 onFinishPlay，播放标志变为 5。
 */
public class MarkMove {
	/** 每步移动的距离（经纬度的度数），由播放速度设置 */
	public static double DISTANCE = 0.00018;
	/**
	 * These raw values are what getPlayFlag returns.
	 */
	private static final int PLAY = 1;
	private static final int STOP = 2;
	/** 已播完、已取消或尚未播放：再播放需从头开始 */
	private static final int FINISH = 5;
	private static final long TICK_MS = 100;

	private final BaiduMap mBaiduMap;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPlayListener onPlayListener;
	private List<LatLng> points = new ArrayList<LatLng>();
	private Marker moveMarker;
	/** 标记正驶向的点 */
	private int next;
	private int playFlag = FINISH;

	/**
	 * Distance is measured straight in degrees of latitude and longitude. With DISTANCE 0.00018
	 * and a target 0.0009 degrees due north, four ticks each move 0.00018, and the fifth, at len
	 * 0.00018, snaps onto the point. The first run has len 0 toward point 0, so onPlay(0) fires
	 * right after onStartPlay, and a one-point list finishes on that same tick.
	 */
	private final Runnable step = new Runnable() {
		public void run() {
			LatLng from = moveMarker.getPosition();
			LatLng to = points.get(next);
			double dLat = to.latitude - from.latitude, dLng = to.longitude - from.longitude;
			double len = Math.sqrt(dLat * dLat + dLng * dLng);
			if (len <= DISTANCE) {
				moveTo(to);
				if (onPlayListener != null) {
					onPlayListener.onPlay(next);
				}
				next++;
				if (next >= points.size()) {
					playFlag = FINISH;
					if (onPlayListener != null) {
						onPlayListener.onFinishPlay();
					}
					return;
				}
			} else {
				moveTo(new LatLng(from.latitude + dLat * DISTANCE / len, from.longitude + dLng * DISTANCE / len));
			}
			handler.postDelayed(this, TICK_MS);
		}
	};

	public MarkMove(MapView mapView) {
		mBaiduMap = mapView.getMap();
	}

	public void setOnPlayListener(OnPlayListener listener) {
		onPlayListener = listener;
	}

	/** 从第一个点开始播放，iconId 为移动标记的图标 */
	public void play(int iconId, List<LatLng> latLngs) {
		// Clears any earlier run and its marker first. An empty list then leaves the state at
		// FINISH with no marker.
		cancelPlay();
		if (latLngs.isEmpty()) {
			return;
		}
		points = new ArrayList<LatLng>(latLngs);
		moveMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0))
				.icon(BitmapDescriptorFactory.fromResource(iconId)));
		next = 0;
		playFlag = PLAY;
		if (onPlayListener != null) {
			onPlayListener.onStartPlay();
		}
		handler.post(step);
	}

	/** 暂停 */
	public void stopPlay() {
		if (playFlag == PLAY) {
			handler.removeCallbacks(step);
			playFlag = STOP;
		}
	}

	/** 从暂停处继续 */
	public void continuePlay() {
		if (playFlag == STOP) {
			playFlag = PLAY;
			handler.post(step);
		}
	}

	/** 停止播放并移除移动标记 */
	public void cancelPlay() {
		// Removes pending steps, so a paused or running playback never resumes. onFinishPlay is
		// not called here, and overlays from addMark or drawLine stay on the map.
		handler.removeCallbacks(step);
		if (moveMarker != null) {
			moveMarker.remove();
			moveMarker = null;
		}
		playFlag = FINISH;
	}

	public int getPlayFlag() {
		return playFlag;
	}

	public void moveMap(LatLng latLng) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	public void addMark(LatLng latLng, int iconId) {
		mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(iconId)));
	}

	public void drawLine(List<LatLng> latLngs) {
		mBaiduMap.addOverlay(new PolylineOptions().width(10).color(0xAA00FF00).points(latLngs));
	}

	private void moveTo(LatLng latLng) {
		moveMarker.setPosition(latLng);
		moveMap(latLng);
	}

	public interface OnPlayListener {
		void onStartPlay();

		void onPlay(int index);

		void onFinishPlay();
	}
}
