/*
 * Robolectric tests that drive the alarm list and trip screens against the `server` inherited from
 * AppTestSupport, with the default time zone fixed for each test. `open` stores the list mode
 * under AlarmListFromMark, starts the activity, and waits until its loading dialog closes, so
 * every assertion sees loaded data. `row` and `alarm` render one adapter row as its text fields
 * joined by '|'.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.StrokeActivity;
import com.Thinkrace_Car_Machine_Logic.WebService;
import com.Thinkrace_Car_Machine_Model.ExceptionTypeModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Alarms of a device or of the user, exception types with their boxes, trips. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTestSupport {

	private TimeZone zone;

	@Before
	public void inBeijing() {
		zone = TimeZone.getDefault();
		// A fixed zone makes the screens' local-time output predictable. `restoreZone` puts the
		// saved zone back so later tests see the JVM default.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private <T extends Activity> T open(Class<T> type, String mark) {
		prefs().edit().putString("AlarmListFromMark", mark).commit();
		T a = Robolectric.buildActivity(type).setup().get();
		// `progressDialog` is read through `field`; waiting until it is hidden ties each check to
		// a finished request.
		waitFor(() -> !((Dialog) field(a, "progressDialog")).isShowing());
		return a;
	}

	private static String row(ListView list, int i, int... ids) {
		// Passing null asks the adapter for a new row rather than a recycled one, so rows rendered
		// earlier are not disturbed.
		View v = list.getAdapter().getView(i, null, list);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(text(v, id)).append('|');
		}
		return sb.toString();
	}

	private static String alarm(Activity a, int i) {
		return row(a.findViewById(R.id.Excdeption_ListView), i, R.id.Excdeption_Type, R.id.Excdeption_DeviceName,
				R.id.Excdeption_Date, R.id.Excdeption_UserName);
	}

	@Test
	public void deviceMessageListsTheDevicesAlarmsAndUserMessageAllOfTheUsers() {
		select(1001);
		Activity a = open(ExcdeptionListActivity.class, "DeviceMessage");
		// The device mode shows only the selected device's alarms, and the user mode shows alarms
		// across all of the user's devices. Row 0 carries a later time than row 2, so the list is
		// expected newest first.
		assertEquals(3, ((ListView) a.findViewById(R.id.Excdeption_ListView)).getCount());
		assertEquals("超速报警|京A·3K721|2026-12-01 10:41:30|张伟|", alarm(a, 0));
		assertEquals("进围栏报警|京A·3K721|2026-12-01 07:52:00|张伟|", alarm(a, 2));
		Activity all = open(ExcdeptionListActivity.class, "UserMessage");
		assertEquals(5, ((ListView) all.findViewById(R.id.Excdeption_ListView)).getCount());
		assertEquals("震动报警|京B·7M305|2026-12-01 11:05:10|张伟|", alarm(all, 0));
	}

	@Test
	public void aUserWithoutAlarmsSeesAnEmptyListAndAFailureShowsNetworkError() {
		// This user has no alarms, so the list is empty and, unlike the no-trip case, no toast
		// appears.
		signIn(2, "token-lina", 2);
		Activity a = open(ExcdeptionListActivity.class, "UserMessage");
		assertEquals(0, ((ListView) a.findViewById(R.id.Excdeption_ListView)).getCount());
		assertNull(toast());
		// Swapping /api/ for /none/ sends requests to a path the test expects to fail, so the
		// screen must fall back to the network-error toast.
		WebService.ServerAddress = server.address().replace("/api/", "/none/");
		open(ExcdeptionListActivity.class, "UserMessage");
		assertEquals(string(R.string.app_NetworkError), toast());
	}

	@Test
	public void exceptionTypesShowTheirBoxesAndCheckingWritesBackAlsoAfterRecycling() {
		select(1001);
		Activity a = open(ExcdeptionListActivity.class, "DeviceMessage");
		// The type list is read only once the right title button shows, which the test treats as
		// the moment the types have arrived.
		waitFor(() -> a.findViewById(R.id.main_title_button_right).getVisibility() == View.VISIBLE);
		ListView types = a.findViewById(R.id.ExceptionType_ListView);
		ListAdapter adapter = types.getAdapter();
		assertEquals("超速报警|", row(types, 0, R.id.ExteptionTypeName));
		View v = adapter.getView(0, null, types);
		CheckBox box = v.findViewById(R.id.ExteptionType_CheckBox);
		assertTrue(box.isChecked());
		// Clicking the box must write false back into item 0 straight away.
		box.performClick();
		assertFalse(((ExceptionTypeModel) adapter.getItem(0)).IsCheck);
		// Rebinding the same view to position 1 must show that item's own name and ticked box, and
		// must not write anything into item 0.
		adapter.getView(1, v, types);
		assertEquals("震动报警", text(v, R.id.ExteptionTypeName));
		assertTrue(box.isChecked());
		assertFalse(((ExceptionTypeModel) adapter.getItem(0)).IsCheck);
		// Position 3 starts unticked. Clicking it then sets item 3 only, leaving item 1 as it was.
		adapter.getView(3, v, types);
		assertFalse(box.isChecked());
		assertTrue(((ExceptionTypeModel) adapter.getItem(1)).IsCheck);
		box.performClick();
		assertTrue(((ExceptionTypeModel) adapter.getItem(3)).IsCheck);
		assertTrue(((ExceptionTypeModel) adapter.getItem(1)).IsCheck);

		// The first click opens the type list and the second applies the boxes, after which the
		// alarm list is rebuilt and holds a single row.
		click(a, R.id.main_title_button_right);
		assertEquals(View.VISIBLE, types.getVisibility());
		click(a, R.id.main_title_button_right);
		assertEquals(1, ((ListView) a.findViewById(R.id.Excdeption_ListView)).getCount());
		assertTrue(alarm(a, 0).startsWith("进围栏报警|"));
	}

	@Test
	public void strokeShowsTheTripsTheServerWorksOutForTheLastSevenDays() {
		// Two points lie 8 days back, outside the 7-day window. Four more lie 180, 170, 160 and
		// 150 minutes back with speeds 0, 40, 60 and 0. The expected single trip spans the two
		// moving points, times[3] to times[4]. Its top speed is 60, and its distance of 0.01° of
		// latitude is about 1.11 km.
		long now = System.currentTimeMillis(), min = 60000;
		// Points are fed to the server in UTC. The expected text uses the default zone, because
		// the screen shows local time.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long[] times = { now - 8 * 1440 * min, now - 8 * 1440 * min + min, now - 180 * min, now - 170 * min, now - 160 * min, now - 150 * min };
		int[] speeds = { 50, 50, 0, 40, 60, 0 };
		// Adding under the lock of `server.data()` keeps the six points from being seen half-added
		// by code that locks the same object.
		synchronized (server.data()) {
			for (int i = 0; i < times.length; i++) {
				JsonObject p = new JsonObject();
				p.addProperty("DeviceId", 1002);
				p.addProperty("Time", utc.format(times[i]));
				p.addProperty("Lat", String.valueOf(39.90 + 0.01 * i));
				p.addProperty("Lng", "116.40");
				p.addProperty("Speed", String.valueOf(speeds[i]));
				p.addProperty("DataType", "1");
				server.data().getAsJsonArray("history").add(p);
			}
		}
		select(1002);
		Activity a = open(StrokeActivity.class, "");
		ListView list = a.findViewById(R.id.Stroke_ListView);
		assertEquals(1, list.getCount());
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(local.format(times[3]) + " - " + local.format(times[4]) + "|里程:1.11公里|最高速度:60.0公里/小时|",
				row(list, 0, R.id.Stroke_Time, R.id.Stroke_Distance, R.id.Stroke_MaxSpeed));

		// A device with no trips drives the State 100 path, which empties the list and shows the
		// no-data toast.
		select(1003);
		Activity none = open(StrokeActivity.class, "");
		assertEquals(0, ((ListView) none.findViewById(R.id.Stroke_ListView)).getCount());
		assertEquals(string(R.string.Stroke_NoData), toast());
	}
}
