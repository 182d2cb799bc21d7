/*
 * Stateless helpers called from the screens; apart from the Patterns and Directions tables, each
 * method uses only its arguments, the default locale or the default time zone. The time conversion
 * tries each pattern in order and prints seconds when one fits; otherwise it returns the input
 * unchanged.
 */
package com.RalveTra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ZKXT.NewAiChaChe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 工具类
 */
public class ToolsClass {

	// 解析时依次尝试的格式（长的在前）
	private static final String[] Patterns = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd HHmm" };

	/**
	 * Indexed 0 to 7 clockwise from north, one entry per 45 degrees, as returnDirection computes.
	 */
	private static final int[] Directions = { R.string.Direction_North,
			R.string.Direction_NorthEast, R.string.Direction_East,
			R.string.Direction_SouthEast, R.string.Direction_South,
			R.string.Direction_SouthWest, R.string.Direction_West,
			R.string.Direction_NorthWest };

	/**
	 * 加载中对话框
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
				null);
		((TextView) v.findViewById(R.id.tipTextView)).setText(msg);
		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable here; callers that want the back key to close it call setCancelable(true)
		// afterwards.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	public String GetPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 当前语言：中文为 "zh-CN"，其它为 "en-US"
	 */
	public String GetLanguage() {
		// Every Chinese locale, whatever its region, maps to "zh-CN"; all other languages map to
		// "en-US".
		return "zh".equals(Locale.getDefault().getLanguage()) ? "zh-CN"
				: "en-US";
	}

	/**
	 * 本地时间（yyyy-MM-dd HH:mm 或 yyyy-MM-dd HHmm）转 UTC（yyyy-MM-dd HH:mm:ss）
	 */
	public String getStringToUTC(String time) {
		return convert(time, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}

	/**
	 * UTC（yyyy-MM-dd HH:mm:ss）转本地时间（yyyy-MM-dd HH:mm:ss）
	 */
	public String getStringToCal(String time) {
		return convert(time, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
	}

	// 无法解析时原样返回，null 返回 ""
	private static String convert(String time, TimeZone from, TimeZone to) {
		if (time == null) {
			return "";
		}
		// The replace accepts values with a "T" separator. Parsing stops once a pattern is
		// satisfied and ignores the rest of the text, which is why longer patterns come first: if
		// tried first, "HH:mm" would read "12:30:45" and drop the seconds.
		String s = time.trim().replace('T', ' ');
		for (String pattern : Patterns) {
			SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
			in.setTimeZone(from);
			try {
				Date date = in.parse(s);
				SimpleDateFormat out = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				out.setTimeZone(to);
				return out.format(date);
			} catch (ParseException e) {
			}
		}
		return time;
	}

	/**
	 * 方向角（度，正北为 0，顺时针）转方向文字，每 45 度一个方向
	 */
	public String returnDirection(Context context, Object course) {
		try {
			double c = Double.parseDouble(String.valueOf(course).trim());
			// Any angle is brought into 0 to 360 before rounding to the nearest sector: -90
			// becomes 270, and 270/45 = 6 gives west. 350 gives 7.78, which rounds to 8 and wraps
			// to 0, north. 22.5 rounds up to 1, northeast. Non-numeric input, including null read
			// as "null", ends in the catch.
			int index = (int) Math.round((c % 360 + 360) % 360 / 45) % 8;
			return context.getResources().getString(Directions[index]);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 打开界面，非 Activity 的 context 需要 FLAG_ACTIVITY_NEW_TASK
	 */
	public static void startNewAcyivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
