// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup that paints a flat background, the
// polylines, the markers (their icons, or dots), the phone's position and a bitmap info window,
// and lays out MapViewLayoutParams children at their map points. No tiles, no touch.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in holds no native map resources, so the lifecycle calls have nothing to do. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** The stand-in draws no zoom controls. */
	public void showZoomControls(boolean show) {
	}

	PointF toScreen(LatLng p) {
		MapStatus s = map.status;
		return new PointF((float) (Projection.worldX(p.longitude, s.zoom) - Projection.worldX(s.target.longitude, s.zoom) + getWidth() / 2),
				(float) (Projection.worldY(p.latitude, s.zoom) - Projection.worldY(s.target.latitude, s.zoom) + getHeight() / 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
			if (c.getLayoutParams() instanceof MapViewLayoutParams && ((MapViewLayoutParams) c.getLayoutParams()).position != null) {
				MapViewLayoutParams lp = (MapViewLayoutParams) c.getLayoutParams();
				PointF p = toScreen(lp.position);
				int left = (int) p.x - w / 2, top = (int) p.y + lp.yOffset - h;
				c.layout(left, top, left + w, top + h);
			} else {
				c.layout(0, 0, w, h);
			}
		}
		if (!loaded) {
			loaded = true;
			if (map.mapLoadedCallback != null) {
				// Fires on the first layout, before anything is drawn; the Baidu map calls this
				// once its map has finished loading.
				map.mapLoadedCallback.onMapLoaded();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF3E5A3A : 0xFFF2EFE9);
		for (Overlay o : map.overlays) {
			if (o instanceof Polyline && ((Polyline) o).points.size() > 1) {
				Polyline line = (Polyline) o;
				Path path = new Path();
				for (LatLng ll : line.points) {
					PointF p = toScreen(ll);
					if (path.isEmpty()) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(line.width);
				paint.setColor(line.color);
				canvas.drawPath(path, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		// Markers are painted in the order they were added and zIndex is ignored, whereas the
		// Baidu map stacks markers by zIndex.
		for (Overlay o : map.overlays) {
			if (o instanceof Marker && ((Marker) o).visible && ((Marker) o).position != null) {
				drawIcon(canvas, ((Marker) o).icon, toScreen(((Marker) o).position), 0);
			}
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			PointF p = toScreen(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
			paint.setColor(0xFF1E88E5);
			// A fixed 10 px dot; accuracy and direction are not drawn, unlike the Baidu map's
			// accuracy circle and heading arrow.
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
		if (map.infoWindow != null && map.infoWindow.bitmapDescriptor != null) {
			drawIcon(canvas, map.infoWindow.bitmapDescriptor, toScreen(map.infoWindow.position), map.infoWindow.yOffset);
		}
	}

	/** Draws an image with its bottom centre at p (moved down by yOffset), or a red dot. */
	private void drawIcon(Canvas canvas, BitmapDescriptor icon, PointF p, int yOffset) {
		float y = p.y + yOffset;
		if (icon != null && icon.bitmap != null) {
			Bitmap b = icon.bitmap;
			canvas.drawBitmap(b, p.x - b.getWidth() / 2f, y - b.getHeight(), null);
			return;
		}
		try {
			Drawable d = getContext().getDrawable(icon.resId);
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
			d.setBounds((int) p.x - w / 2, (int) y - h, (int) p.x + w / 2, (int) y);
			d.draw(canvas);
		} catch (Exception e) {
			paint.setColor(0xFFE53935);
			canvas.drawCircle(p.x, y, 8, paint);
		}
	}
}
