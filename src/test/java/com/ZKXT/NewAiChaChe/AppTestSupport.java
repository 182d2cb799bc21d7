/*
 * Shared base for the app's Robolectric tests. Before each test it starts a PlatformServer from a
 * JSON data file, points WebService.ServerAddress at it and writes a signed-in user into the
 * "globalvariable" preferences; after each test it stops the server. Helpers find and click views
 * by id, read the latest toast and the next started activity, and wait by idling the main looper.
 * Reflection reads private fields such as a map's overlays or a popup, which the tests check
 * directly. assertDeviceMenu checks the device menu that several screens share.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Thinkrace_Car_Machine_Logic.WebService;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Shared set-up of the app's tests: the stand-in server, the sign-in preferences, waiting, reflection. */
public abstract class AppTestSupport {

	/**
	 * A new server is started for each test, so data changed by one test never reaches the next;
	 * subclasses read its records to check what the app saved.
	 */
	protected PlatformServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// The data file is read again each time, so every test starts from the same devices,
		// fences and history.
		server = PlatformServer.start(new File("stubs/server/platform/data.json"));
		// Set before any activity is built, so that every request the app makes in the test goes
		// to this server.
		WebService.ServerAddress = server.address();
		context = RuntimeEnvironment.getApplication();
		// Default user: id 1, UserType 1, ThisLoginType 0. Tests that need a refusal overwrite
		// these.
		signIn(1, "token-zhangwei", 1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Writes what a sign-in leaves in the preferences. */
	protected void signIn(int userId, String token, int userType) {
		// commit writes synchronously, so an activity built on the next line already sees the
		// values.
		prefs().edit().putInt("UserID", userId).putString("Access_Token", token)
				.putInt("UserType", userType).putInt("ThisLoginType", 0)
				.putInt("MonitorRefreshTime", 10).putInt("TrackingRefreshTime", 10).commit();
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	/** Selects a device the way the home map does. */
	protected void select(int id) {
		// DeviceID and SelectId get the same id; the name and status are copied from the server's
		// record, so a screen that reads Status from preferences agrees with the server.
		prefs().edit().putInt("DeviceID", id).putInt("SelectId", id)
				.putString("DeviceName", server.device(id).get("Name").getAsString())
				.putInt("Status", server.device(id).get("Status").getAsInt()).commit();
	}

	/** Runs the main looper until the condition holds (background requests post back to it). */
	protected static void waitFor(BooleanSupplier condition) {
		// The limit is 15 seconds of wall-clock time. Each round first idles the main looper to
		// run whatever background requests posted, then tests the condition, then sleeps 20 ms so
		// those threads can make progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt is rethrown unchecked so that callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}

	protected static String text(View root, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view has the id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	protected String toast() {
		// Returns the newest toast of the whole test, so an older toast's text stays here until a
		// new one replaces it.
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return context.getString(id);
	}

	protected Intent nextStarted(Activity activity) {
		// Robolectric removes the intent it returns, so each call yields the next started
		// activity, or null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Clicks a device menu's entries (tracking, history, fences, alarms, command page) and checks
	 * the screen each opens, then the command page's refusals for ThisLoginType 999 and UserType 3.
	 */
	protected void assertDeviceMenu(Activity activity, View menu) {
		// ids and screens are parallel arrays: clicking ids[i] must start com.SylaLia.screens[i].
		int[] ids = { R.id.Tracking_LinearLayout, R.id.History_LinearLayout, R.id.Fence_LinearLayout,
				R.id.Alarm_LinearLayout, R.id.Setting_LinearLayout };
		String[] screens = { "TrackingActivity", "HistoryActivity", "GeoFenceListActivity",
				"ExcdeptionListActivity", "HtmlCommandListActivity" };
		for (int i = 0; i < ids.length; i++) {
			click(menu, ids[i]);
			assertEquals("com.SylaLia." + screens[i], nextStarted(activity).getComponent().getClassName());
		}
		// The alarm entry leaves this marker in preferences for the alarm list to read.
		assertEquals("DeviceMessage", prefs().getString("AlarmListFromMark", ""));
		// ThisLoginType 999 is tried first, with UserType still 1, so its own refusal message is
		// the one checked.
		prefs().edit().putInt("ThisLoginType", 999).commit();
		click(menu, R.id.Setting_LinearLayout);
		assertEquals("此账号无编辑权限", toast());
		// With ThisLoginType back at 0, UserType 3 alone must trigger the second, different
		// refusal.
		prefs().edit().putInt("ThisLoginType", 0).putInt("UserType", 3).commit();
		click(menu, R.id.Setting_LinearLayout);
		assertEquals(string(R.string.UserType), toast());
		// The five intents from the loop have already been taken, so null proves that neither
		// refused click started a screen.
		assertNull(nextStarted(activity));
		// Restores the default user so that later steps of the caller run unrefused.
		prefs().edit().putInt("UserType", 1).commit();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) {
		try {
			Class<?> type = target.getClass();
			while (true) {
				try {
					Field f = type.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(target);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) {
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The markers a map holds now. */
	protected static List<Marker> markers(BaiduMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		// Reads the map's private "overlays" list in the order the overlays were added, so index 0
		// is the first marker placed.
		for (Object overlay : (List<?>) field(map, "overlays")) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** Every text that a view tree shows, one per line. */
	protected static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		// GONE and INVISIBLE views both end the walk, so nothing under a hidden parent is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and EditTexts are TextViews too, so they are included; views with empty text add
		// no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			// Children are visited in order, depth first, so the lines follow the order of the
			// layout tree.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
