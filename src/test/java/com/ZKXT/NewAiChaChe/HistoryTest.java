/*
 * Tests history playback in two activities, with Asia/Shanghai as the default zone so that local
 * picks become UTC by subtracting eight hours. HistoryActivity opens its date popup by itself,
 * sends preset or custom ranges as UTC strings, and plays points on a timer in pages of 200,
 * fetching the next page while it plays. It also pauses, resumes and stops, and keeps its display
 * settings. MyHistoryActivity plays the same points through MarkMove, moving one marker in fixed
 * steps along the track. Private state is read by reflection, and waits mix real sleeps with
 * looper idling because playback runs on timers and background requests.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.RalveTra.DatePopupWindow;
import com.RalveTra.MarkMove;
import com.RalveTra.ToolsClass;
import com.SylaLia.HistoryActivity;
import com.SylaLia.MyHistoryActivity;
import com.Thinkrace_Car_Machine_Model.HistoryListModel;
import com.Thinkrace_Car_Machine_Model.HistoryModel;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** History playback on HistoryActivity (timer, pages of 200) and MyHistoryActivity (MarkMove). Local time is UTC+8 here. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestSupport {
	private static final ZoneId CN = ZoneId.of("Asia/Shanghai");
	/**
	 * The default zone before the test, put back in restore.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// The zone is set before any activity or ToolsClass runs, so every local-to-UTC conversion
		// uses UTC+8.
		TimeZone.setDefault(TimeZone.getTimeZone(CN));
		// Every test plays device 1001.
		select(1001);
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		// fastest raises the static step to 0.00034, so the step is reset here and no later test
		// inherits it.
		MarkMove.DISTANCE = 0.00018;
	}

	@Test
	public void historyPresetsCustomPickersEmptyRangeAndUtcBothWays() {
		ToolsClass t = new ToolsClass();
		// Worked: 07:30 local minus eight hours is 23:30 UTC on the day before.
		assertEquals("2026-11-30 23:30:00", t.getStringToUTC("2026-12-01 07:30"));
		// Minutes without a colon are read as well: 0959 local becomes 01:59 UTC.
		assertEquals("2026-12-01 01:59:00", t.getStringToUTC("2026-12-01 0959"));
		assertEquals("2026-12-01 07:30:00", t.getStringToCal("2026-11-30 23:30:00"));
		HistoryActivity a = history();
		int[] presets = { R.id.Today_RadioButton, R.id.Yesterday_RadioButton, R.id.BeforYesterday_RadioButton };
		for (int d = 0; d < 3; d++) {
			// The popup may close after a confirm, so it is reopened with the title button when
			// hidden.
			if (!date(a).isShowing()) {
				click(a, R.id.main_title_button_right);
			}
			click(date(a).getContentView(), presets[d]);
			click(date(a).getContentView(), R.id.Confirm_LinearLayout);
			// Presets cover a whole local day: local midnight becomes 16:00 UTC on the previous
			// day.
			assertEquals(utc(LocalDate.now(CN).minusDays(d), "00:00"), field(a, "StartDate"));
			assertEquals(utc(LocalDate.now(CN).minusDays(d), "23:59"), field(a, "EndDate"));
			// Each preset starts a load; waiting for its dialog to close keeps the next preset
			// from overlapping it.
			waitFor(() -> !((Dialog) field(a, "progressDialog")).isShowing());
		}
		click(a, R.id.main_title_button_right);
		// Worked: 08:00 to 20:00 local is stored as 00:00 to 12:00 UTC, checked below.
		pickRange(date(a).getContentView(), a, "2026-12-02 08:00", "2026-12-02 20:00", true);
		assertEquals("2026-12-02 00:00:00", field(a, "StartDate"));
		assertEquals("2026-12-02 12:00:00", field(a, "EndDate"));
		click(date(a).getContentView(), R.id.Confirm_LinearLayout);
		// The server has no points in that range, so the failure tip shows and play stays
		// unchecked.
		waitFor(() -> string(R.string.DevicesHistory_Tips_GetDataFailure).equals(tip()));
		assertFalse(((CheckBox) a.findViewById(R.id.Play_CheckBox)).isChecked());
	}

	@Test
	public void historyPlaysPageByPageToTheEndWithPauseAndMarkerTap() {
		HistoryActivity a = history();
		BaiduMap map = map(a);
		CheckBox play = a.findViewById(R.id.Play_CheckBox);
		fastest(a);
		// The very fast option sets PlaySpeedGreed to 200.
		assertEquals(200, (int) field(a, "PlaySpeedGreed"));
		// UTC 01:59 to 03:40: 201 points, one every 30 s from 02:00:00
		pickRange(date(a).getContentView(), a, "2026-12-01 09:59", "2026-12-01 11:40", false);
		click(date(a).getContentView(), R.id.Confirm_LinearLayout);
		await(() -> count(a) >= 3, 15);
		// One marker is added per played point, so markers and pointCount stay equal.
		assertEquals(count(a), markers(map).size());
		assertEquals(R.drawable.icon_st, icon(markers(map).get(0)));
		assertTrue(shown(markers(map).get(0)));
		assertFalse(shown(markers(map).get(1))); // mode 0 shows only the start and the newest point
		// The first polyline holds the whole first page of 200 points.
		assertEquals(200, lines(map).get(0).size());
		// the next page is asked at half of this one, from the last point's time
		await(() -> ((List<?>) field(a, "GetDeviceHistoryList")).size() == 1, 30);
		int t = field(a, "timeCount");
		// Worked: the page holds points from 02:00:00 every 30 s, so its last is 02:00:00 plus 199
		// times 30 s, which is 03:39:30; the request goes out while timeCount is between 100 and
		// 200.
		assertTrue(t > 100 && t < 200);
		assertEquals("2026-12-01 03:39:30", ((HistoryModel) field(field(a, "asyncHistoryDAL"), "historyModel")).StartTime);
		// The first click pauses; 700 ms of real time then pass without a new point, and the
		// second click resumes.
		play.performClick();
		int at = count(a);
		idleReal(700);
		assertEquals(at, count(a));
		play.performClick();
		await(() -> count(a) > at, 5);
		// The checkbox unchecks when the last point has played, and the end tip shows.
		await(() -> !play.isChecked(), 30);
		assertEquals(string(R.string.DevicesHistory_PlayEnd), tip());
		List<Marker> ms = markers(map);
		// Both pages are on the map: 201 markers, with the last one carrying the end icon.
		assertEquals(201, ms.size());
		assertEquals(R.drawable.icon_en, icon(ms.get(200)));
		assertEquals(39.95, ms.get(0).getPosition().latitude, 0.01);
		assertTrue(ms.stream().anyMatch(m -> icon(m) == R.drawable.device_location_lbs));
		// The newest polyline spans all 201 points once the second page is joined on.
		assertEquals(201, lines(map).get(lines(map).size() - 1).size());
		// tapping a point shows its time, speed and direction
		((BaiduMap.OnMarkerClickListener) field(map, "markerClickListener")).onMarkerClick(ms.get(5));
		HistoryListModel p = ((List<HistoryListModel>) field(a, "AllDeviceHistoryList")).get(5);
		// Worked: point 5 is at 02:00:00 plus 150 s UTC, shown as 10:02:30 local with a trailing
		// comma.
		assertEquals("2026-12-01 10:02:30,", text(a, R.id.History_Time));
		assertEquals(string(R.string.DevicesHistory_PopuView_Speed) + p.Speed + "km/h,", text(a, R.id.History_Soeed));
		assertEquals(string(R.string.DevicesHistory_PopuView_Direction) + new ToolsClass().returnDirection(a, p.Course), text(a, R.id.History_Direction));
		assertNotNull(field(map, "infoWindow"));
	}

	@Test
	public void historySettingsAreKeptAndRestartPlayback() {
		HistoryActivity a = history();
		BaiduMap map = map(a);
		CheckBox play = a.findViewById(R.id.Play_CheckBox);
		fastest(a);
		// UTC 01:59 to 02:04: 9 points, the 8th LBS
		pickRange(date(a).getContentView(), a, "2026-12-01 09:59", "2026-12-01 10:04", false);
		click(date(a).getContentView(), R.id.Confirm_LinearLayout);
		await(() -> count(a) == 10 && !play.isChecked(), 10);
		// The eighth point is an LBS fix and gets its own icon while LBS display is on.
		assertEquals(R.drawable.device_location_lbs, icon(markers(map).get(7)));
		// Each run is the play mode button to pick and 1 for dot and line or 0 for dot only; the
		// second run also checks what the first confirm left.
		int[][] runs = { { R.id.PlayMode_DotAndLine_RadioButton, 1 }, { R.id.PlayMode_Dot_RadioButton, 0 } };
		for (int[] run : runs) {
			click(a, R.id.HistorySetting_Btn);
			View s = ((PopupWindow) field(a, "SettingPopupWindow")).getContentView();
			if (run[1] == 0) { // the last confirm is kept
				assertTrue(((CompoundButton) s.findViewById(R.id.PlayMode_DotAndLine_RadioButton)).isChecked());
				assertFalse(((CheckBox) s.findViewById(R.id.ShowLBSCheckSwitchButton)).isChecked());
			} else {
				// The first run turns LBS display off, which the second run then finds unchecked.
				click(s, R.id.ShowLBSCheckSwitchButton);
			}
			click(s, run[0]);
			click(s, R.id.Confirm_Text);
			// Confirming the settings restarts playback at once.
			assertTrue(play.isChecked());
			// Without the LBS point one of the nine is not drawn, so eight markers remain, all
			// shown, and the eighth is the end.
			await(() -> count(a) == 9 && !play.isChecked(), 10);
			List<Marker> ms = markers(map);
			assertEquals(8, ms.size());
			assertTrue(ms.stream().allMatch(m -> shown(m) && icon(m) != R.drawable.device_location_lbs));
			assertEquals(R.drawable.icon_en, icon(ms.get(7)));
			// Only dot-and-line mode draws a polyline.
			assertEquals(run[1] == 1, !lines(map).isEmpty());
		}
	}

	@Test
	public void leavingDuringPlaybackStopsTheTimer() {
		ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
		HistoryActivity a = c.get();
		waitFor(() -> date(a) != null && date(a).isShowing());
		fastest(a);
		pickRange(date(a).getContentView(), a, "2026-12-01 09:59", "2026-12-01 10:04", false);
		click(date(a).getContentView(), R.id.Confirm_LinearLayout);
		await(() -> count(a) >= 2, 10);
		// Destroying the activity must stop the timer: pointCount does not change over the next
		// 700 ms.
		c.pause().stop().destroy();
		int at = count(a);
		idleReal(700);
		assertEquals(at, count(a));
	}

	@Test
	public void myHistoryMovesAMarkerAlongTheTrack() throws Exception {
		// getActivityInfo throws NameNotFoundException if MyHistoryActivity is missing from the
		// manifest, which would end the test here.
		context.getPackageManager().getActivityInfo(new ComponentName(context, MyHistoryActivity.class), 0);
		MyHistoryActivity a = Robolectric.buildActivity(MyHistoryActivity.class, new Intent(context, MyHistoryActivity.class)).setup().get();
		BaiduMap map = map(a);
		CheckBox play = a.findViewById(R.id.Play_CheckBox);
		MarkMove move = field(a, "markMove");
		DatePopupWindow pop = field(a, "datePopupWindow");
		// The date popup shows after a delay, so one second of looper time passes first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(pop.isShowing());
		// Worked: the buttons are yesterday, the day before and today, so i gives days back of (i
		// + 1) % 3, that is 1, 2 and 0.
		int[] presets = { R.id.Yesterday_RadioButton, R.id.BeforYesterday_RadioButton, R.id.Today_RadioButton };
		for (int i = 0; i < 3; i++) {
			click(pop.getContentView(), presets[i]);
			assertEquals(utc(LocalDate.now(CN).minusDays((i + 1) % 3), "00:00"), field(pop, "StartDate"));
			assertEquals(utc(LocalDate.now(CN).minusDays((i + 1) % 3), "23:59"), field(pop, "EndDate"));
		}
		fastest(a);
		assertEquals(0.00034, MarkMove.DISTANCE, 0);
		pickRange(pop.getContentView(), pop, "2026-12-01 09:59", "2026-12-01 10:04", true);
		click(pop.getContentView(), R.id.Confirm_LinearLayout);
		// The test takes play flag 1 as playing, 2 as paused and 5 as finished.
		waitFor(() -> move.getPlayFlag() == 1);
		assertTrue(play.isChecked());
		List<Marker> ms = markers(map);
		List<LatLng> track = field(a, "curLatLngList");
		assertEquals(9, track.size());
		// Markers are the start, the end at the last track point, then the moving marker at index
		// 2; the polyline is exactly the track.
		assertEquals(R.drawable.icon_st, icon(ms.get(0)));
		assertEquals(R.drawable.icon_en, icon(ms.get(1)));
		assertEquals(track.get(8), ms.get(1).getPosition());
		assertEquals(track, lines(map).get(0));
		Marker mover = ms.get(2);
		List<String> times = new ArrayList<String>();
		LatLng last = mover.getPosition();
		while (move.getPlayFlag() != 5) {
			// Each 100 ms of looper time may move the marker one step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			double step = Math.hypot(mover.getPosition().latitude - last.latitude, mover.getPosition().longitude - last.longitude);
			// A step must be the fixed 0.00034, within 1e-9, or shorter when it lands on a track
			// point.
			assertTrue(Math.abs(step - 0.00034) < 1e-9 || step < 0.00034 && track.contains(mover.getPosition()));
			last = mover.getPosition();
			String time = text(a, R.id.History_Time);
			// Each new time text is recorded once, so the list ends with one entry per point.
			if (!time.isEmpty() && (times.isEmpty() || !times.get(times.size() - 1).equals(time))) {
				times.add(time);
				if (times.size() == 3) { // pause and continue
					play.performClick();
					assertEquals(2, move.getPlayFlag());
					// While paused, a second of looper time must not move the marker.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					assertEquals(last, mover.getPosition());
					play.performClick();
					assertEquals(1, move.getPlayFlag());
					shadowOf(Looper.getMainLooper()).idle();
					last = mover.getPosition();
				}
			}
		}
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			// Worked: nine points from 10:00:00 local, one every 30 s, end at 10:04:00.
			expected.add(LocalDateTime.of(2026, 12, 1, 10, 0).plusSeconds(30 * i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + ",");
		}
		assertEquals(expected, times);
		assertEquals(track.get(8), mover.getPosition());
		assertFalse(play.isChecked());
		play.performClick(); // plays again from the start
		assertEquals(1, move.getPlayFlag());
		assertEquals(3, markers(map).size());
		// After replay the three markers are rebuilt and the mover starts on the first point.
		assertEquals(track.get(0), markers(map).get(2).getPosition());
	}

	@Test
	public void myHistoryOneAndTwoPoints() {
		MyHistoryActivity a = Robolectric.buildActivity(MyHistoryActivity.class, new Intent(context, MyHistoryActivity.class)).setup().get();
		BaiduMap map = map(a);
		DatePopupWindow pop = field(a, "datePopupWindow");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pickRange(pop.getContentView(), pop, "2026-12-03 08:00", "2026-12-03 20:00", false);
		click(pop.getContentView(), R.id.Confirm_LinearLayout);
		// A one-point day gives only the start marker and no polyline.
		waitFor(() -> markers(map).size() == 1);
		assertEquals(R.drawable.icon_st, icon(markers(map).get(0)));
		assertEquals(0, lines(map).size());
		click(a, R.id.main_title_button_right);
		pickRange(pop.getContentView(), pop, "2026-12-05 08:00", "2026-12-05 20:00", false);
		click(pop.getContentView(), R.id.Confirm_LinearLayout);
		waitFor(() -> markers(map).size() == 2);
		assertEquals(R.drawable.icon_st, icon(markers(map).get(0)));
		assertEquals(R.drawable.icon_en, icon(markers(map).get(1)));
		assertEquals(1, lines(map).size());
		// A two-point track has start, end and one line, and MarkMove is already at flag 5.
		assertEquals(5, ((MarkMove) field(a, "markMove")).getPlayFlag());
		// after a one-point answer, play has no track to replay and asks for today (empty here)
		click(a, R.id.main_title_button_right);
		pickRange(pop.getContentView(), pop, "2026-12-03 08:00", "2026-12-03 20:00", false);
		click(pop.getContentView(), R.id.Confirm_LinearLayout);
		waitFor(() -> markers(map).size() == 1);
		((CheckBox) a.findViewById(R.id.Play_CheckBox)).performClick();
		waitFor(() -> string(R.string.DevicesHistory_Tips_GetDataFailure).equals(tip()));
		// Today has no points, so the failure tip shows and the map is cleared.
		assertTrue(markers(map).isEmpty());
	}

	@Test
	public void datePopupTypeSetBeforeShowPickersOnlyInCustomAndCancelClosesThePicker() {
		MyHistoryActivity a = Robolectric.buildActivity(MyHistoryActivity.class, new Intent(context, MyHistoryActivity.class)).setup().get();
		DatePopupWindow pop = field(a, "datePopupWindow");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Cancel closes the date popup; a type set before show preselects that preset, here
		// yesterday.
		click(pop.getContentView(), R.id.Cancel_LinearLayout);
		pop.setCurDateType(1);
		pop.show();
		assertTrue(((CompoundButton) pop.getContentView().findViewById(R.id.Yesterday_RadioButton)).isChecked());
		click(pop.getContentView(), R.id.Confirm_LinearLayout);
		assertEquals(utc(LocalDate.now(CN).minusDays(1), "00:00"), field(a, "StartDate"));
		assertEquals(utc(LocalDate.now(CN).minusDays(1), "23:59"), field(a, "EndDate"));
		pop.show();
		click(pop.getContentView(), R.id.TimeFrom_TextView);
		click(pop.getContentView(), R.id.TimeTo_TextView);
		// Outside the custom preset the time fields do nothing, and the picker popup is never
		// created.
		assertNull(field(pop, "datePicker_Pop"));
		click(pop.getContentView(), R.id.Customize_RadioButton);
		click(pop.getContentView(), R.id.TimeFrom_TextView);
		click(pop.getContentView(), R.id.Cancel_LinearLayout);
		// Cancel closes the picker popup as well.
		assertFalse(((PopupWindow) field(pop, "datePicker_Pop")).isShowing());
	}

	/** Picks a custom range in a date popup whose owner keeps its picker in datePicker_Pop; first tries the refused picks. */
	private void pickRange(View pop, Object owner, String from, String to, boolean refusals) {
		// Today is clicked first so that Customize is picked from a known preset.
		click(pop, R.id.Today_RadioButton);
		click(pop, R.id.Customize_RadioButton);
		if (refusals) {
			// A moment one day from now is refused as a start, being after the end, and as an end,
			// being after the current time.
			String later = LocalDateTime.now(CN).plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
			click(pop, R.id.TimeFrom_TextView);
			pick(owner, later);
			assertEquals(string(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime), tip());
			click(pop, R.id.TimeTo_TextView);
			pick(owner, later);
			assertEquals(string(R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime), tip());
		}
		click(pop, R.id.TimeFrom_TextView);
		pick(owner, from);
		if (refusals) {
			click(pop, R.id.TimeTo_TextView);
			// Worked: one minute before the start, written back in the popup's format, is refused
			// as an end.
			pick(owner, LocalDateTime.parse(from.replace(' ', 'T')).minusMinutes(1).toString().replace('T', ' '));
			assertEquals(string(R.string.DevicesHistory_Tips_EndTimeLessThanStartTime), tip());
		}
		click(pop, R.id.TimeTo_TextView);
		pick(owner, to);
		assertEquals(from, text(pop, R.id.TimeFrom_TextView));
		assertEquals(to, text(pop, R.id.TimeTo_TextView));
	}

	private static void pick(Object owner, String local) {
		View v = ((PopupWindow) field(owner, "datePicker_Pop")).getContentView();
		LocalDateTime t = LocalDateTime.parse(local.replace(' ', 'T'));
		((DatePicker) v.findViewById(R.id.PopView_DatePicker)).updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
		((TimePicker) v.findViewById(R.id.PopView_TimePicker)).setCurrentHour(t.getHour());
		((TimePicker) v.findViewById(R.id.PopView_TimePicker)).setCurrentMinute(t.getMinute());
		// The picker's confirm writes the chosen time into the date popup's field.
		click(v, R.id.PopView_Confirm);
	}

	private static String utc(LocalDate day, String hm) {
		// Worked: local 00:00 in Shanghai becomes 16:00 UTC on the day before, formatted with
		// seconds.
		return day.atTime(java.time.LocalTime.parse(hm)).atZone(CN).withZoneSameInstant(ZoneOffset.UTC)
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static HistoryActivity history() {
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		waitFor(() -> date(a) != null && date(a).isShowing()); // opens by itself
		return a;
	}

	private static void fastest(android.app.Activity a) {
		click(a, R.id.main_title_button_right2);
		// The speed popup is opened from the second title button before its option can be clicked.
		click(((PopupWindow) field(a, "SelectSpeedPopupWindow")).getContentView(), R.id.VeryFast_RadioButton);
	}

	private static BaiduMap map(Object a) {
		return ((MapView) field(a, "mMapView")).getMap();
	}

	private static PopupWindow date(HistoryActivity a) {
		return field(a, "SelectDatePopupWindow");
	}

	private static int count(HistoryActivity a) {
		return field(a, "pointCount");
	}

	private static boolean shown(Marker m) {
		return field(m, "visible");
	}

	private static int icon(Marker m) {
		// A marker's icon keeps the resource id it was made from, read through two private fields.
		return field(field(m, "icon"), "resId");
	}

	private static List<List<LatLng>> lines(BaiduMap map) {
		List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
		for (Object o : (List<?>) field(map, "overlays")) {
			if (o instanceof com.baidu.mapapi.map.Polyline) {
				lines.add(field(o, "points"));
			}
		}
		return lines;
	}

	private String tip() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has shown yet; otherwise the latest dialog's message as a string.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** waitFor with a longer limit, for the timer-driven playback. */
	private static void await(BooleanSupplier c, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!c.getAsBoolean()) {
			// The time is checked before each idle, so a slow playback fails with this message
			// instead of looping forever.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idleReal(20);
		}
	}

	private static void idleReal(long ms) {
		long end = System.currentTimeMillis() + ms;
		// do-while idles at least once even for a short wait; the real sleeps let background
		// threads and timers run, and each idle delivers what they posted to the main looper.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}
}
