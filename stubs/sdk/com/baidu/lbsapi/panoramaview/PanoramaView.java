// Stand-in for the Baidu street-view PanoramaView renderer: a plain panel that shows the
// requested point's coordinates as text.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	double longitude, latitude;
	boolean hasPanorama;

	public PanoramaView(Context context) {
		this(context, null);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
	}

	public void setPanorama(double lng, double lat) {
		longitude = lng;
		latitude = lat;
		hasPanorama = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF455A64);
		if (hasPanorama) {
			paint.setColor(0xFFFFFFFF);
			// Draws the coordinates as text only; the Baidu panorama view shows street-view
			// imagery of the point.
			canvas.drawText(latitude + ", " + longitude, getWidth() / 2f, getHeight() / 2f, paint);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}
}
