/*
 * A TextView subclass that adds only the three standard constructors. These let it be created in
 * code, inflated from XML, or inflated with a default style.
 */
package com.Thinkrace_Car_Machine_MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 应用内统一使用的文本控件
 */
public class MyTextViw extends TextView {

	public MyTextViw(Context context) {
		super(context);
	}

	public MyTextViw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextViw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
