/*
 * A popup with a date picker and a 24-hour time picker, preset from a "yyyy-MM-dd HH:mm" string,
 * that returns the chosen moment in that same format. The constructor parses the start value,
 * fills both pickers and wires the confirm button. The confirm handler formats the picker values,
 * dismisses the popup and passes the text to the listener registered through
 * setOnConfirmClickListener, if there is one.
 */
package com.RalveTra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.ZKXT.NewAiChaChe.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择弹出框，确定后返回 "yyyy-MM-dd HH:mm"
 */
public class DatePicker_PopView extends PopupWindow {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnConfirmClickListener mListener;

	/**
	 * @param date 初始时间（yyyy-MM-dd HH:mm），为空或无法解析时取当前时间
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public DatePicker_PopView(Context context, String date) {
		super(context);
		View mPopView = LayoutInflater.from(context).inflate(
				R.layout.datepicker_popview, null);
		datePicker = (DatePicker) mPopView.findViewById(R.id.PopView_DatePicker);
		timePicker = (TimePicker) mPopView.findViewById(R.id.PopView_TimePicker);

		Calendar ca = Calendar.getInstance();
		// A parse failure is swallowed, which leaves ca at the current time; text after the
		// minutes is ignored by parse.
		try {
			ca.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
					.parse(date));
		} catch (Exception e) {
		}
		// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
		// unchanged; the +1 is added only when formatting.
		datePicker.updateDate(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
				ca.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(ca.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(ca.get(Calendar.MINUTE));

		mPopView.findViewById(R.id.PopView_Confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Zero padding gives the same layout the constructor parses, so a result
						// can be passed back as the next initial date. For example, month index 2,
						// day 5, hour 9 and minute 7 print as "-03-05 09:07".
						String result = String.format(Locale.US,
								"%04d-%02d-%02d %02d:%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						// Dismissed before the callback runs; with no listener set, the result is
						// discarded.
						dismiss();
						if (mListener != null) {
							mListener.setOnConfirmClick(result);
						}
					}
				});

		setContentView(mPopView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// The transparent background, together with focusable and outside-touchable, lets a touch
		// outside the popup or the back key dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public interface OnConfirmClickListener {
		public void setOnConfirmClick(String date);
	}

	public void setOnConfirmClickListener(OnConfirmClickListener listener) {
		mListener = listener;
	}
}
