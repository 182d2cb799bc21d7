/*
 * Shows a centered popup for picking the time range of a history track: today, yesterday, the day
 * before, or a custom start and end. Picking a radio button sets dateType and refills StartDate
 * and EndDate. Each is built as a local "yyyy-MM-dd HH:mm" string and passed through
 * ToolsClass.getStringToUTC. In the custom mode, the two time fields open a DatePicker_PopView and
 * check the picked value against the other field and the current time. The constructor must run
 * init, setListener and setPopupWindow in that order. Confirm closes both popups and hands the
 * current StartDate and EndDate to the registered listener.
 */
package com.RalveTra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ZKXT.NewAiChaChe.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 历史轨迹选择时间弹出框 类
 */
public class DatePopupWindow extends PopupWindow {

	private Context context;
	private View mPopView;
	/**
	 * Decor view of the host activity, used as the anchor for this popup and for the date picker
	 * popups.
	 */
	private View parentView; // 弹出窗体的父View

	/**
	 * RadioGroup 选择时间
	 */
	private RadioGroup Date_RadioGroup;
	private RadioButton Today_RadioButton;
	private RadioButton Yesterday_RadioButton;
	private RadioButton BeforYesterday_RadioButton;
	private RadioButton Customize_RadioButton;

	private TextView TimeFrom_TextView;
	private TextView TimeTo_TextView;

	private DatePicker_PopView datePicker_Pop;

	/**
	 * Selected range kind: 0 today, 1 yesterday, 2 the day before, 3 custom. The time field click
	 * handlers act only while it is 3.
	 */
	private int dateType = 0;
	/**
	 * Converted start and end of the range. They stay empty until show() runs with type 0 or a
	 * radio button, or a picker confirm, fills them.
	 */
	private String StartDate = "";
	private String EndDate = "";

	private LinearLayout Confirm_LinearLayout;
	private LinearLayout Cancel_LinearLayout;

	private OnConfirmClickListener mListener;

	/**
	 * Takes an Activity rather than a Context because the popups are anchored to its window's
	 * decor view.
	 */
	public DatePopupWindow(Activity context) {
		super(context);
		this.context = context;

		// 获取父View 得到Window
		parentView = context.getWindow().getDecorView();

		init();
		setListener();
		setPopupWindow();
	}

	// 初始化数据
	@SuppressLint("InflateParams")
	private void init() {
		mPopView = LayoutInflater.from(context).inflate(
				R.layout.select_date_popview, null);

		Date_RadioGroup = (RadioGroup) mPopView
				.findViewById(R.id.Date_RadioGroup);

		Today_RadioButton = (RadioButton) mPopView
				.findViewById(R.id.Today_RadioButton);
		Yesterday_RadioButton = (RadioButton) mPopView
				.findViewById(R.id.Yesterday_RadioButton);
		BeforYesterday_RadioButton = (RadioButton) mPopView
				.findViewById(R.id.BeforYesterday_RadioButton);
		Customize_RadioButton = (RadioButton) mPopView
				.findViewById(R.id.Customize_RadioButton);

		TimeFrom_TextView = (TextView) mPopView
				.findViewById(R.id.TimeFrom_TextView);
		TimeTo_TextView = (TextView) mPopView
				.findViewById(R.id.TimeTo_TextView);

		Confirm_LinearLayout = (LinearLayout) mPopView
				.findViewById(R.id.Confirm_LinearLayout);
		Cancel_LinearLayout = (LinearLayout) mPopView
				.findViewById(R.id.Cancel_LinearLayout);

		// This runs from the constructor, while dateType still holds its initial 0; a later
		// setCurDateType checks its own button. The change listener is attached only after this,
		// so the initial check does not fire it, and StartDate and EndDate are left for show() to
		// fill.
		switch (dateType) {
		case 0:
			Today_RadioButton.setChecked(true);
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			break;
		case 1:
			Yesterday_RadioButton.setChecked(true);
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			break;
		case 2:
			BeforYesterday_RadioButton.setChecked(true);
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			break;
		case 3:
			Customize_RadioButton.setChecked(true);
			TimeFrom_TextView
					.setBackgroundResource(R.drawable.rect_white_grayshallow);
			TimeTo_TextView
					.setBackgroundResource(R.drawable.rect_white_grayshallow);
			break;

		default:
			break;
		}
	}

	// 设置监听
	private void setListener() {
		// 选择时间的监听
		Date_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 当用户选择今天时，时间范围为当前日期的0点钟开始到23:59分
				if (checkedId == R.id.Today_RadioButton) {
					// Both fields are cleared and greyed, and the range covers the whole current
					// day: the formatted day plus " 00:00" for the start and " 23:59" for the end.
					dateType = 0;
					TimeFrom_TextView
							.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView
							.setBackgroundResource(R.drawable.rect_gray_gray);

					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
					StartDate = new ToolsClass().getStringToUTC(formatter
							.format(curDate) + " 00:00"); // 将时间转换为UTC

					EndDate = new ToolsClass().getStringToUTC(formatter
							.format(curDate) + " 23:59"); // 将时间转换为UTC

				} else
				// 当用户选择昨天日期时，时间范围为昨天的日期的0点钟开始到23:59分
				if (checkedId == R.id.Yesterday_RadioButton) {
					dateType = 1;
					TimeFrom_TextView
							.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView
							.setBackgroundResource(R.drawable.rect_gray_gray);

					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Calendar ca = Calendar.getInstance();
					// Calendar.add rolls across month and year boundaries, so the first day of a
					// month yields the last day of the previous month.
					ca.add(Calendar.DATE, -1); // 日期减1，就可以得到昨天的日期了
					StartDate = new ToolsClass().getStringToUTC(formatter
							.format(ca.getTime()) + " 00:00"); // 将时间转换为UTC

					EndDate = new ToolsClass().getStringToUTC(formatter
							.format(ca.getTime()) + " 23:59"); // 将时间转换为UTC
				} else
				// 当用户选择前天日期时，时间范围为前天的日期的0点钟开始到23:59分
				if (checkedId == R.id.BeforYesterday_RadioButton) {
					dateType = 2;
					TimeFrom_TextView
							.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView
							.setBackgroundResource(R.drawable.rect_gray_gray);

					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Calendar ca = Calendar.getInstance();
					ca.add(Calendar.DATE, -2); // 日期减2，就可以得到前天的日期了
					StartDate = new ToolsClass().getStringToUTC(formatter
							.format(ca.getTime()) + " 00:00"); // 将时间转换为UTC

					EndDate = new ToolsClass().getStringToUTC(formatter
							.format(ca.getTime()) + " 23:59"); // 将时间转换为UTC

				} else
				// 当用户选择自定义日期时，默认为今天0点钟开始到当前时间
				if (checkedId == R.id.Customize_RadioButton) {
					// The fields turn white and become pickable. They start at midnight today and
					// the current minute, and both range ends are derived from the field text, so
					// the fields and the range stay in step.
					dateType = 3;
					TimeFrom_TextView
							.setBackgroundResource(R.drawable.rect_white_grayshallow);
					TimeTo_TextView
							.setBackgroundResource(R.drawable.rect_white_grayshallow);

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
					TimeFrom_TextView.setText(formatter.format(curDate)
							+ " 00:00");

					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					TimeTo_TextView.setText(formatter2.format(curDate));

					StartDate = new ToolsClass().getStringToUTC(TimeFrom_TextView
							.getText().toString()); // 将时间转换为UTC

					EndDate = new ToolsClass().getStringToUTC(TimeTo_TextView
							.getText().toString()); // 将时间转换为UTC

				}

			}

		});

		TimeFrom_TextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time fields are picked only in the custom range.
				if (dateType != 3) {
					return;
				}

				// The picker is seeded with the field's current text. The reference is kept so
				// confirm and cancel can close it if it is still open.
				datePicker_Pop = new DatePicker_PopView(context, TimeFrom_TextView
						.getText().toString());
				datePicker_Pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

				datePicker_Pop
						.setOnConfirmClickListener(new DatePicker_PopView.OnConfirmClickListener() {

							@Override
							public void setOnConfirmClick(String date) {
								// An empty pick is ignored. Otherwise the picked start is compared
								// with the end field's text before anything is stored.
								if (!TextUtils.isEmpty(date)) {
									// 选择开始时间时，不能比结束时间晚
									DateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm");
									Calendar selectdate = Calendar
											.getInstance();
									Calendar enddate = Calendar.getInstance();
									// If either string fails to parse, that calendar keeps the
									// current time it got from Calendar.getInstance(), and the
									// comparison goes on with it.
									try {
										selectdate.setTime(df.parse(date));
										enddate.setTime(df.parse(TimeTo_TextView
												.getText().toString()));
									} catch (ParseException e) {
										e.printStackTrace();

									}
									// Only the sign is used. An equal start and end is accepted,
									// and so is a zero-length range.
									int result = selectdate.compareTo(enddate);
									/**
									 * result=
									 * 1,则代表selectdate大于enddate; result=
									 * -1,则代表selectdate小于enddate; result=
									 * 0 ,则代表 selectdate等于enddate;
									 */
									if (result <= 0) {

										// Both ends are recomputed from the fields, so StartDate
										// and EndDate always match the visible text after an
										// accepted pick.
										TimeFrom_TextView.setText(date);

										// 将时间转换为UTC
										StartDate = new ToolsClass()
												.getStringToUTC(TimeFrom_TextView
														.getText().toString());

										// 将时间转换为UTC
										EndDate = new ToolsClass()
												.getStringToUTC(TimeTo_TextView
														.getText().toString());

									} else {
										// 开始时间不能晚于结束时间Tips
										TipsAlertDialog(context
												.getResources()
												.getString(
														R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime));

									}
								}
							}

						});
			}

		});

		TimeTo_TextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateType != 3) {
					return;
				}
				// The end field follows the same flow as the start field, with two checks on the
				// picked value.
				datePicker_Pop = new DatePicker_PopView(context, TimeTo_TextView
						.getText().toString());
				datePicker_Pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

				datePicker_Pop
						.setOnConfirmClickListener(new DatePicker_PopView.OnConfirmClickListener() {

							@Override
							public void setOnConfirmClick(String date) {
								if (!TextUtils.isEmpty(date)) {
									// 选择结束时间时，不能晚于当前时间，也不能早于开始时间
									Date curDate = new Date(
											System.currentTimeMillis()); // 获取当前时间
									DateFormat df = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm");
									Calendar selectdate = Calendar
											.getInstance();
									Calendar startdate = Calendar
											.getInstance();
									Calendar currentdate = Calendar
											.getInstance();
									try {
										selectdate.setTime(df.parse(date));
										startdate.setTime(df
												.parse(TimeFrom_TextView
														.getText().toString()));
										// Formatting and reparsing the current time drops its
										// seconds. For example, at 14:37:45 currentdate becomes
										// 14:37:00, so picking 14:37 compares equal and is
										// allowed, while 14:38 is rejected.
										currentdate.setTime(df.parse(df
												.format(curDate)));
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// The current-time check runs first. A value that is both in
									// the future and before the start shows only the future-time
									// tip.
									if (selectdate.compareTo(currentdate) > 0) {
										// 结束日期不能大于当前时间Tips
										TipsAlertDialog(context
												.getResources()
												.getString(
														R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime));
									} else if (selectdate.compareTo(startdate) < 0) {
										// 结束日期不能小于开始时间Tips
										TipsAlertDialog(context
												.getResources()
												.getString(
														R.string.DevicesHistory_Tips_EndTimeLessThanStartTime));
									} else {
										TimeTo_TextView.setText(date);

										// 将时间转换为UTC
										StartDate = new ToolsClass()
												.getStringToUTC(TimeFrom_TextView
														.getText().toString());

										// 将时间转换为UTC
										EndDate = new ToolsClass()
												.getStringToUTC(TimeTo_TextView
														.getText().toString());
									}
								}
							}

						});
			}

		});

		// 确认选择
		Confirm_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes this window and any open picker before reporting. The listener then gets
				// whatever StartDate and EndDate hold at that moment.
				dismiss();
				if (datePicker_Pop != null && datePicker_Pop.isShowing()) {
					datePicker_Pop.dismiss();
				}

				Log.d("开始时间==", StartDate);
				Log.d("结束时间==", EndDate);

				if (mListener != null) {
					mListener.setOnConfirmClick(StartDate, EndDate);
				}
			}

		});

		// 关闭弹出框
		Cancel_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
				if (datePicker_Pop != null && datePicker_Pop.isShowing()) {
					datePicker_Pop.dismiss();
				}
			}

		});
	}

	// 设置弹出框基本属性
	private void setPopupWindow() {
		// Wrap-content size with a transparent background drawable, together with focusable and
		// outside-touchable, lets touches outside the window close it.
		this.setContentView(mPopView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
	}

	/**
	 * Only type 0 is refreshed here, so reopening on a later day moves the today range forward.
	 * Other types keep the range computed when their button was checked.
	 */
	public void show() {

		// 设置 当没有切换选择日期按钮时的时间范围
		if (dateType == 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
			StartDate = new ToolsClass().getStringToUTC(formatter
					.format(curDate) + " 00:00"); // 将时间转换为UTC

			EndDate = new ToolsClass().getStringToUTC(formatter.format(curDate)
					+ " 23:59"); // 将时间转换为UTC
		}

		this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		this.update();
	}

	/**
	 * Called once per confirm with the two converted strings, which are empty if nothing has
	 * filled them.
	 */
	public interface OnConfirmClickListener {
		public void setOnConfirmClick(String startdate, String enddate);
	}

	public void setOnConfirmClickListener(OnConfirmClickListener listener) {
		mListener = listener;
	}

	/**
	 * 设置 当前历史轨迹的选择时间类型
	 * 
	 * @param datetype
	 */
	public void setCurDateType(int datetype) {
		dateType = datetype;
		// Checking the button fills the range and the field backgrounds of that type.
		new RadioButton[] { Today_RadioButton, Yesterday_RadioButton, BeforYesterday_RadioButton,
				Customize_RadioButton }[datetype].setChecked(true);
	}

	// Tips
	public void TipsAlertDialog(String TipsString) {

		// The dialog cannot be dismissed by back or outside touches; only its confirm button,
		// whose handler does nothing, closes it.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setCancelable(false);

		builder.setMessage(TipsString);
		builder.setTitle("");
		builder.setPositiveButton(context.getResources().getString(
				R.string.app_Confirm),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {

					}

				});
		builder.create().show();
		builder.create().dismiss();
	}
}
