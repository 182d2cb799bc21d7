/*
 * Finishes any subclass activity on a rightward swipe, measured from finger down to finger up.
 */
package com.RalveTra;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 基类 Activity：向右滑动（水平距离超过宽度的 1/3 且大于竖直距离）关闭界面
 */
public class SwipeBackActivity extends Activity {

	private float downX, downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// With a decor width of 1080 px, the swipe must exceed 360 px and be longer than its
			// vertical drift.
			if (dx > getWindow().getDecorView().getWidth() / 3f
					&& dx > Math.abs(dy)) {
				// 取消子控件的按下状态，避免触发点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
