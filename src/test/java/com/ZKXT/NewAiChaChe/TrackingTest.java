/*
 * Checks live tracking of one device. TrackingActivity starts TrackingService, and the test runs
 * that service by hand. The service polls the test server at the TrackingRefreshTime interval and
 * broadcasts each reply as TrackingString, and the activity redraws the single car marker and its
 * popup rows from it. open sets the selected device, the refresh time and the phone's last GPS fix
 * before the activity exists, then waits for the first marker, so tests that use it start from a
 * drawn car. Server data is edited under the server.data() lock, and destroyService ends any
 * service left running and restores the default time zone.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.RalveTra.TrackingService;
import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.StreetViewActivity;
import com.SylaLia.TrackingActivity;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.TimeZone;

/** Real-time tracking: TrackingService polls the server, TrackingActivity draws the car and its info window. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppTestSupport {

	/**
	 * The position of device 1001 on the server, and the phone's position in tests that pass it to
	 * open.
	 */
	private static final double CAR_LAT = 39.979205, CAR_LNG = 116.302363;
	private ActivityController<TrackingActivity> controller;
	private ServiceController<TrackingService> service;
	private TrackingActivity activity;
	private BaiduMap map;
	private View popup;
	/**
	 * Captured when the test object is built so the switch to Asia/Shanghai can be undone;
	 * TimeZone.setDefault affects the whole JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void destroyService() {
		if (service != null) {
			// A test that destroys the service itself sets this field to null, so it is not
			// destroyed twice.
			service.destroy();
		}
		TimeZone.setDefault(zone);
	}

	/** Opens tracking for a device with the phone at a position, and runs the service it starts. */
	private void open(int id, double phoneLat, double phoneLng) {
		select(id);
		// A refresh time of 1 keeps polls about a second apart, so waits for the next reply stay
		// short.
		prefs().edit().putInt("TrackingRefreshTime", 1).commit();
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(phoneLat);
		phone.setLongitude(phoneLng);
		// Set before the activity is built, so the phone position is already in place for ranging,
		// navigation and my-location checks.
		shadowOf((LocationManager) context.getSystemService(Application.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
		controller = Robolectric.buildActivity(TrackingActivity.class).setup();
		activity = controller.get();
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start request, so the service is built from that intent and
		// started here, which begins polling.
		service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
		map = field(activity, "mBaiduMap");
		popup = field(activity, "CarInformationPopupWindow");
		waitFor(() -> !markers(map).isEmpty());
	}

	private Marker car() {
		List<Marker> markers = markers(map);
		// Exactly one marker is required, so a marker left over from an earlier draw fails the
		// test.
		assertEquals(1, markers.size());
		return markers.get(0);
	}

	private int icon() {
		// The drawable id behind the marker's icon, which tells the GPS, LBS and offline icons
		// apart.
		return (Integer) field(field(car(), "icon"), "resId");
	}

	/** The text of an info window row, or null when the row is hidden. */
	private String row(int id) {
		View v = popup.findViewById(id);
		// Both INVISIBLE and GONE count as hidden.
		return v.getVisibility() == View.VISIBLE ? text(popup, id) : null;
	}

	private void change(int id, String member, Object value) {
		synchronized (server.data()) {
			JsonObject d = server.device(id);
			// Numbers and strings go to different addProperty overloads, so they are stored as
			// JSON numbers or JSON strings; any other type fails the String cast.
			if (value instanceof Number) {
				d.addProperty(member, (Number) value);
			} else {
				d.addProperty(member, (String) value);
			}
		}
	}

	@Test
	public void pollDrawsCarInfoWindowAndAddressUntilTheScreenIsLeft() {
		// Set before open so that the times in the popup are formatted in this zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		open(1001, CAR_LAT, CAR_LNG);
		assertEquals(string(R.string.Tracking_Title), text(activity, R.id.main_title_textview_left));
		assertEquals(CAR_LAT, car().getPosition().latitude, 1e-9);
		assertEquals(CAR_LNG, car().getPosition().longitude, 1e-9);
		assertEquals(R.drawable.location_gps, icon());
		// The map's info window wraps this same popup view, so row reads what is on screen.
		assertSame(popup, field(field(map, "infoWindow"), "view"));
		assertEquals("京A·3K721", row(R.id.Tracking_DeviceName));
		assertEquals("ACC:开", row(R.id.Tracking_Acc));
		assertEquals("状态:运动", row(R.id.Tracking_Status));
		assertEquals("19km/h", row(R.id.Tracking_Speed));
		assertNull(row(R.id.Tracking_stopTimeMinute));
		assertNull(row(R.id.Tracking_OfflineTime));
		assertEquals("电量:86%", row(R.id.Tracking_Battery));
		assertEquals("定位时间:2026-12-01 12:08:30", row(R.id.Tracking_LocaiontTime));
		assertEquals("通信时间:2026-12-01 12:09:10", row(R.id.Tracking_CommunicationTime));
		assertEquals("卫星数:9颗", row(R.id.Tracking_ShowGPSCount));
		assertEquals("信号强度:4", row(R.id.Tracking_ShowGSMstatus));
		assertEquals("油电:正常", row(R.id.Tracking_Oilstatus));
		assertEquals("设防状态:未设防", row(R.id.Tracking_Fortificationstatus));
		assertNull(row(R.id.Tracking_ShowOpenLockCount));
		assertNull(row(R.id.Tracking_ShowLockStatue));
		assertNull(row(R.id.Tracking_Dismantlestatus));
		// The address can arrive after the marker, so it has its own wait.
		waitFor(() -> text(activity, R.id.Tracking_Address).equals("北京市海淀区中关村附近"));

		Object receiver = field(activity, "trackingReceiver");
		assertTrue(registered(receiver));
		// Pausing must stop the location client, request the service stop and unregister the
		// receiver.
		controller.pause();
		assertFalse(((LocationClient) field(activity, "mLocClient")).isStarted());
		Intent stopped = shadowOf((Application) context).getNextStoppedService();
		assertEquals(TrackingService.class.getName(), stopped.getComponent().getClassName());
		assertFalse(registered(receiver));
	}

	private boolean registered(Object receiver) {
		// Matched by identity against the receiver object held by the activity.
		return shadowOf((Application) context).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver == receiver);
	}

	@Test
	public void nextPollFollowsTheServerKeepsTheMarkerOnFailureAndToastsNetworkError() {
		open(1001, CAR_LAT, CAR_LNG);
		// Each change takes the lock separately, and latitude is changed last and waited on, so a
		// reply with the new latitude also carries every earlier edit.
		change(1001, "Longitude", "116.389000");
		change(1001, "Status", 2);
		change(1001, "DataType", 2);
		change(1001, "ShowStopTime", 1);
		change(1001, "stopTimeMinute", 135);
		change(1001, "Latitude", "39.992000");
		waitFor(() -> car().getPosition().latitude == 39.992);
		assertEquals(116.389, car().getPosition().longitude, 1e-9);
		// DataType 2 gives the LBS icon. Status 2 hides speed and shows the stop time, and 135
		// minutes reads as 2 hours 15 minutes.
		assertEquals(R.drawable.location_lbs, icon());
		assertEquals("状态:静止", row(R.id.Tracking_Status));
		assertEquals("2小时 15分钟", row(R.id.Tracking_stopTimeMinute));
		assertNull(row(R.id.Tracking_Speed));
		waitFor(() -> text(activity, R.id.Tracking_Address).equals("北京市朝阳区奥林匹克公园附近"));

		// 失败的应答 (设备不属于该用户) 不再重画: 之后的每次应答都留着同一个标记
		change(1001, "UserId", 2);
		// The wait is on the broadcast reply text, not the screen, because the screen is expected
		// not to change.
		waitFor(() -> lastReply().contains("\"State\":3"));
		Marker last = car();
		int replies = replies().size();
		// Waiting for one more reply proves that at least one refusal arrived after the marker was
		// captured.
		waitFor(() -> replies().size() > replies);
		// Runs any UI work that reply posted before the marker is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(last, car());
		assertEquals("状态:静止", row(R.id.Tracking_Status));

		// With the server gone the poll fails outright; the toast appears and the marker stays.
		server.stop();
		waitFor(() -> string(R.string.app_NetworkError).equals(toast()));
		assertSame(last, car());
	}

	@Test
	public void aSecondStartLeavesOneTimerThatStopsWithTheService() {
		select(1001);
		prefs().edit().putInt("TrackingRefreshTime", 1).commit();
		// Two start commands on one service; the rest of the test checks that only one timer
		// results and that it stops with the service.
		service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).startCommand(0, 2);
		// Two replies show that polling has begun.
		waitFor(() -> replies().size() >= 2);
		service.destroy();
		// Cleared so destroyService does not destroy it again.
		service = null;
		int replies = replies().size();
		// 1500 ms exceeds the 1 s interval, so a timer still running would add at least one
		// broadcast.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(replies, replies().size());
	}

	@Test
	public void rangingAndStreetViewBeforeTheFirstUpdateDrawAndOpenNothing() {
		select(1001);
		// No service is run here, so no position ever reaches the activity.
		activity = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		map = field(activity, "mBaiduMap");
		((CheckBox) activity.findViewById(R.id.Tracking_Ranging_CheckBox)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((List<?>) field(map, "overlays")).isEmpty());
		click(activity, R.id.Tracking_StreetView_Bnt);
		assertNull(nextStarted(activity));
	}

	private List<Intent> replies() {
		// Every broadcast the shadow Application recorded, in send order; the list grows with each
		// poll.
		return shadowOf((Application) context).getBroadcastIntents();
	}

	private String lastReply() {
		return replies().get(replies().size() - 1).getStringExtra("TrackingString");
	}

	@Test
	public void statusRowsAndGetDataStr() {
		// Device 1003 is offline on the server: offline icon and an offline time of 2 days.
		open(1003, CAR_LAT, CAR_LNG);
		assertEquals(R.drawable.location_offline, icon());
		assertEquals("状态:离线", row(R.id.Tracking_Status));
		assertEquals("2天", row(R.id.Tracking_OfflineTime));
		assertNull(row(R.id.Tracking_Speed));
		assertNull(row(R.id.Tracking_stopTimeMinute));
		assertNull(row(R.id.Tracking_Acc));
		assertEquals("电量:12%", row(R.id.Tracking_Battery));
		change(1003, "Status", 0);
		waitFor(() -> "状态:未启用".equals(row(R.id.Tracking_Status)));
		assertNull(row(R.id.Tracking_OfflineTime));
		// The flags are set first and Status last, so once the Status 4 text shows, every flag is
		// in the drawn reply.
		change(1003, "ShowOpenLockCount", 1);
		change(1003, "OpenLockCount", 3);
		change(1003, "ShowLockStatue", 1);
		change(1003, "LockStatue", 1);
		change(1003, "ShowDismantle", 1);
		change(1003, "Dismantlestatus", 2);
		change(1003, "Status", 4);
		waitFor(() -> "状态:欠费".equals(row(R.id.Tracking_Status)));
		assertEquals(R.drawable.location_offline, icon());
		assertNull(row(R.id.Tracking_OfflineTime));
		assertEquals("开锁次数:3次", row(R.id.Tracking_ShowOpenLockCount));
		assertEquals("锁状态:开", row(R.id.Tracking_ShowLockStatue));
		assertEquals("拆除状态:已拆除", row(R.id.Tracking_Dismantlestatus));

		// Here times under a day keep hours and minutes. 60 gives 1 hour 0 minutes, and 1500 is
		// 1.04 days, shown as 1 day. 86399 gives 59 days, and 86400, exactly 60 days, gives the
		// over-60-days text.
		assertEquals("45分钟", activity.getDataStr("45"));
		assertEquals("1小时 0分钟", activity.getDataStr("60"));
		assertEquals("1天", activity.getDataStr("1500"));
		assertEquals("59天", activity.getDataStr("86399"));
		assertEquals("超过60天", activity.getDataStr("86400"));
	}

	@Test
	public void mapTypeTrafficRangingAndMyLocation() {
		// 0.1 degree due north of the car, about 11.12 km along the meridian.
		double phoneLat = CAR_LAT + 0.1;
		open(1001, phoneLat, CAR_LNG);
		CheckBox type = activity.findViewById(R.id.Tracking_MapType_CheckBox);
		type.performClick();
		// The map type checkbox toggles between satellite and normal.
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, (int) (Integer) field(map, "mapType"));
		type.performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, (int) (Integer) field(map, "mapType"));
		CheckBox traffic = activity.findViewById(R.id.Tracking_Traffic_CheckBox);
		traffic.performClick();
		assertTrue(field(map, "trafficEnabled"));
		traffic.performClick();
		assertFalse(field(map, "trafficEnabled"));

		// 11.12 km due north: the line joins car and phone, setMapZoom picks 12 at the midpoint
		assertEquals("距离:11.12公里", row(R.id.Tracking_CarRanging));
		CheckBox ranging = activity.findViewById(R.id.Tracking_Ranging_CheckBox);
		// The line runs from car to phone, and the map centers on their midpoint, CAR_LAT + 0.05.
		ranging.performClick();
		List<LatLng> line = field(((List<?>) field(map, "overlays")).stream()
				.filter(o -> o.getClass().getSimpleName().equals("Polyline")).findFirst().get(), "points");
		assertEquals(CAR_LAT, line.get(0).latitude, 1e-9);
		assertEquals(phoneLat, line.get(1).latitude, 1e-9);
		assertEquals(12f, map.getMapStatus().zoom, 0);
		assertEquals(CAR_LAT + 0.05, map.getMapStatus().target.latitude, 1e-9);
		ranging.performClick();
		// Turning ranging off removes the line and leaves a single overlay.
		assertEquals(1, ((List<?>) field(map, "overlays")).size());
		assertFalse(field(map, "myLocationEnabled"));

		CheckBox mine = activity.findViewById(R.id.Tracking_LocationType_CheckBox);
		mine.performClick();
		// Runs any work the click posted to the main looper before the map status is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(field(map, "myLocationEnabled"));
		assertEquals(phoneLat, map.getMapStatus().target.latitude, 1e-9);
		// My location centers on the phone at zoom 16; turning it off recenters on the car.
		assertEquals(16f, map.getMapStatus().zoom, 0);
		mine.performClick();
		assertFalse(field(map, "myLocationEnabled"));
		assertEquals(CAR_LAT, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void navigationStreetViewAndDetails() {
		open(1001, 39.9, 116.4);
		click(activity, R.id.Tracking_Navigation_Bnt);
		Uri navi = nextStarted(activity).getData();
		// The phone's last fix is the navigation origin and the car is the destination, each given
		// as lat,lng.
		assertEquals("39.9,116.4", navi.getQueryParameter("origin"));
		assertEquals(CAR_LAT + "," + CAR_LNG, navi.getQueryParameter("destination"));

		click(activity, R.id.Tracking_StreetView_Bnt);
		Intent street = nextStarted(activity);
		assertEquals(StreetViewActivity.class.getName(), street.getComponent().getClassName());
		// The street view screen is built from the intent the click produced, so the panorama
		// position checks what that intent carried.
		StreetViewActivity view = Robolectric.buildActivity(StreetViewActivity.class, street).setup().get();
		Object pano = view.findViewById(R.id.StreetView_PanoramaView);
		assertEquals(CAR_LAT, (double) (Double) field(pano, "latitude"), 1e-9);
		assertEquals(CAR_LNG, (double) (Double) field(pano, "longitude"), 1e-9);

		// Details opens from a button inside the info-window popup.
		click(popup, R.id.Tracking_DeviceDetails);
		assertEquals(DeviceDetailsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}
