/*
 * Drives the home map screen of MainSlidingMenuActivity under Robolectric against the inherited
 * test server, and checks what each click, marker tap, long press and refresh broadcast does to
 * the panel views, the map status, the shared preferences and the next started activity. Every
 * test except the last calls start before touching the activity field. start waits until
 * Home_Address has text, so every check runs after the first device reply has been drawn. Map
 * state is read by name through field: mBaiduMap from the content fragment, and listeners, info
 * window and zoom from that map.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.QualeRo.DeviceListHostFragment;
import com.QualeRo.HomeMainFragment;
import com.RalveTra.TimeIntervalService;
import com.SylaLia.MainSlidingMenuActivity;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The home map: stepping, zoom, cluster view, full screen, timed refresh, menus, refusals. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest extends AppTestSupport {

	private MainSlidingMenuActivity activity;

	private void start() {
		activity = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup().get();
		// An empty address means no device reply has been shown yet, and the checks on prefs and
		// markers depend on this wait.
		waitFor(() -> text(activity, R.id.Home_Address).length() > 0);
	}

	private Object content() {
		// Whichever fragment is in content_frame at the moment; the title and menu buttons replace
		// it, so the cast to HomeMainFragment is made only while the home map is shown.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private BaiduMap map() {
		return field(content(), "mBaiduMap");
	}

	private void assertShown(boolean shown, int... ids) {
		for (int id : ids) {
			// Only GONE counts as hidden here, so a view left INVISIBLE fails both
			// assertShown(true) and assertShown(false).
			assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
		}
	}

	/** Steps with a button and waits for the panel to show that device at its address. */
	private void step(int button, String name, String place, int status, String time) {
		click(activity, button);
		// Waiting for the new place also keeps the checks below from reading the previous device's
		// panel; startsWith allows text after the place name.
		waitFor(() -> text(activity, R.id.Home_Address).startsWith(place));
		assertEquals(name, text(activity, R.id.Home_DeviceName));
		assertEquals(name, prefs().getString("DeviceName", ""));
		assertEquals(string(status), text(activity, R.id.Status_TextView));
		// Pass null for a device whose time row is not checked.
		if (time != null) {
			assertEquals(time, text(activity, R.id.OfflineTime_TextView));
		}
	}

	private void assertStarted(String screen) {
		// Only classes in com.SylaLia can match, so screen is a bare simple name such as
		// StrokeActivity.
		assertEquals("com.SylaLia." + screen, nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void carsStepBothWaysWithWrapAroundAndShowEachPanel() {
		start();
		// The first device shown is 1001, so five OnCar presses visit 1002, 1003, 1004 and 1005,
		// then wrap back to 1001, whose plate reappears on the fifth step.
		step(R.id.OnCar, "京B·7M305", "北京市朝阳区奥林匹克公园", R.string.Home_Status2, " 2" + string(R.string.Tracking_hour));
		assertEquals(1002, prefs().getInt("DeviceID", 0));
		assertEquals("358899051207730", prefs().getString("SerialNumber", ""));
		// Selecting a single car zooms to the maximum of 21.
		assertEquals(21f, map().getMapStatus().zoom, 0);
		step(R.id.OnCar, "京C·5T218", "北京市丰台区北京南站", R.string.Home_Status3, " 2" + string(R.string.Tracking_day));
		step(R.id.OnCar, "京D·2H906", "北京市朝阳区望京", R.string.Home_Status0, null);
		step(R.id.OnCar, "京E·9P143", "北京市朝阳区国贸", R.string.Home_Status4, null);
		step(R.id.OnCar, "京A·3K721", "北京市海淀区中关村", R.string.Home_Status1, " 19" + string(R.string.app_Speed));
		// NextCar steps backwards, so from 1001 it wraps to the last device, 1005.
		step(R.id.NextCar, "京E·9P143", "北京市朝阳区国贸", R.string.Home_Status4, null);
		assertShown(false, R.id.OfflineTime_TextView);
		assertEquals(1005, prefs().getInt("SelectId", 0));
		// getDataStr: only the largest whole unit, 60 days and more as "greater than"
		HomeMainFragment home = (HomeMainFragment) content();
		// The input is in minutes. 59.9 truncates to 59 minutes and 60 is 1 hour. 86399 is 59.99
		// days and drops to 59, while 86400 is exactly 60 days and gives the greater-than text.
		assertEquals("59" + string(R.string.Tracking_minute), home.getDataStr("59.9"));
		assertEquals("1" + string(R.string.Tracking_hour), home.getDataStr("60"));
		assertEquals("59" + string(R.string.Tracking_day), home.getDataStr("86399"));
		assertEquals(string(R.string.Tracking_greater_than), home.getDataStr("86400"));
	}

	@Test
	public void zoomStopsAt21And3WithToasts() {
		start();
		// Twenty presses are enough to reach 21, so the last presses hit the ceiling and leave the
		// Home_Biggest toast.
		for (int i = 0; i < 20; i++) {
			click(activity, R.id.fangda);
		}
		assertEquals(21f, map().getMapStatus().zoom, 0);
		assertEquals(string(R.string.Home_Biggest), toast());
		// Cleared so that the next check sees only toasts raised by later clicks.
		ShadowToast.reset();
		click(activity, R.id.suoxiao);
		assertEquals(20f, map().getMapStatus().zoom, 0);
		assertNull(toast());
		// From 20, seventeen presses reach 3 and the remaining three hit the floor, which raises
		// the Home_Least toast.
		for (int i = 0; i < 20; i++) {
			click(activity, R.id.suoxiao);
		}
		assertEquals(3f, map().getMapStatus().zoom, 0);
		assertEquals(string(R.string.Home_Least), toast());
	}

	@Test
	public void allButtonTogglesClusterAndSingleMarkers() {
		start();
		int clustered = 0;
		// The five devices may be split over any number of drawn clusters, so the cluster sizes
		// are summed instead of counting clusters.
		for (Cluster<?> c : ((Map<?, Cluster<?>>) field(field(content(), "mClusterManager"), "drawn")).values()) {
			clustered += c.getSize();
		}
		assertEquals(5, clustered);
		// right3 switches to one plain marker per device, all placed on the map, with an info
		// window open and the zoom set to 20.
		click(activity, R.id.main_title_button_right3);
		List<Marker> plain = field(content(), "markList");
		assertEquals(5, plain.size());
		assertTrue(markers(map()).containsAll(plain));
		assertNotNull(field(map(), "infoWindow"));
		assertEquals(20f, map().getMapStatus().zoom, 0);
		click(activity, R.id.suoxiao);
		assertEquals(19f, map().getMapStatus().zoom, 0);
		click(activity, R.id.main_title_button_right3);
		// Switching back to clusters reframes the map and ends below the 19 set by hand.
		assertTrue(map().getMapStatus().zoom < 19);
	}

	@Test
	public void aTappedCarStaysSelectedAfterTheNextRefresh() {
		start();
		click(activity, R.id.main_title_button_right3);
		List<Marker> plain = field(content(), "markList");
		Marker tapped = plain.get(2);
		((BaiduMap.OnMarkerClickListener) field(map(), "markerClickListener")).onMarkerClick(tapped);
		// The tap goes through the listener the fragment registered on the map, the same path a
		// real tap takes; index 2 in markList is device 1003.
		assertEquals(1003, prefs().getInt("SelectId", 0));
		assertEquals(server.device(1003).get("SerialNumber").getAsString(), prefs().getString("SerialNumber", ""));
		// Sent directly instead of waiting for the timer. The refresh refills markList with new
		// Marker objects, so a different object at index 2 shows the refresh has run.
		context.sendBroadcast(new Intent("TimeIntervalService_Action" + context.getPackageName()));
		waitFor(() -> plain.get(2) != tapped);
		// After the refresh, the panel and DeviceID still follow the tapped device rather than the
		// first one.
		assertEquals("京C·5T218", text(activity, R.id.Home_DeviceName));
		assertEquals(1003, prefs().getInt("DeviceID", 0));
	}

	@Test
	public void longPressAndCollapseHideThePanel() {
		start();
		BaiduMap.OnMapLongClickListener longClick = field(map(), "mapLongClickListener");
		longClick.onMapLongClick(null);
		// With IsFullScreen unset, a long press leaves the title bar shown.
		assertShown(true, R.id.Title_layout);
		prefs().edit().putBoolean("IsFullScreen", true).commit();
		longClick.onMapLongClick(null);
		// Once IsFullScreen is set, each long press toggles full screen: the first hides the title
		// and panel, and the next brings both back.
		assertShown(false, R.id.Title_layout, R.id.Home_LinearLayout);
		longClick.onMapLongClick(null);
		assertShown(true, R.id.Title_layout, R.id.Home_LinearLayout);
		CheckBox down = (CheckBox) activity.findViewById(R.id.Home_Down);
		down.setChecked(true);
		// Checking Home_Down hides the address and bottom row, and unchecking it restores them.
		assertShown(false, R.id.Home_Address, R.id.Bottom_LinearLayout);
		down.setChecked(false);
		assertShown(true, R.id.Home_Address, R.id.Bottom_LinearLayout);
	}

	@Test
	public void markerMovesAtTheNextTimerTick() {
		prefs().edit().putInt("MonitorRefreshTime", 1).commit();
		start();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(TimeIntervalService.class.getName(), service.getComponent().getClassName());
		// A refresh time of 1 reaches the service as a TimeInterval of 1000 ms, so the timer fires
		// within a second.
		assertEquals(1000, service.getIntExtra("TimeInterval", 0));
		// Both coordinates are set inside one lock on server.data(), so any code locking the same
		// object sees both new values or neither.
		synchronized (server.data()) {
			server.device(1001).addProperty("Latitude", "39.950000");
			server.device(1001).addProperty("Longitude", "116.320000");
		}
		// the service as the system would run it: its timer broadcasts after TimeInterval ms
		ServiceController<TimeIntervalService> timer = Robolectric.buildService(TimeIntervalService.class, service);
		// Robolectric only records the start request, so the service is built from the recorded
		// intent and started by hand.
		timer.create().startCommand(0, 1);
		waitFor(() -> markers(map()).stream().anyMatch(m -> m.getPosition().latitude == 39.95 && m.getPosition().longitude == 116.32));
		// in the cluster view the old plain marker goes and markList holds one marker a device
		assertFalse(markers(map()).stream().anyMatch(m -> m.getPosition().latitude == 39.979205));
		assertEquals(5, ((List<?>) field(content(), "markList")).size());
		assertEquals(1001, prefs().getInt("SelectId", 0));
		// Nothing else in the test ends the service, so it is destroyed here.
		timer.destroy();
	}

	@Test
	public void menuEntriesOpenTheirScreensWithRefusals() {
		start();
		// The trips entry starts hidden for the first device; assertDeviceMenu then checks the
		// device menu across the whole decor view.
		assertShown(false, R.id.StrokeWebView_LinearLayout);
		assertDeviceMenu(activity, activity.getWindow().getDecorView());
		click(activity, R.id.OnCar); // 1002 has IsShowOBD 1: trips instead of commands
		// For this device, Setting_LinearLayout is hidden.
		assertShown(false, R.id.Setting_LinearLayout);
		click(activity, R.id.StrokeWebView_LinearLayout);
		assertStarted("StrokeActivity");
	}

	@Test
	public void titleButtonsAndSideMenuSwitchContent() {
		start();
		click(activity, R.id.main_title_button_right2);
		assertStarted("ExcdeptionListActivity");
		// Opening the alarm list also writes AlarmListFromMark.
		assertEquals("UserMessage", prefs().getString("AlarmListFromMark", ""));
		click(activity, R.id.main_title_button_right);
		// The content swap is a fragment transaction, so the check waits for the new fragment
		// instead of asserting at once.
		waitFor(() -> content() instanceof DeviceListHostFragment);
		click(activity, R.id.main_title_button_left);
		assertShown(true, R.id.menu_frame);
		click(activity, R.id.Menu_Map);
		waitFor(() -> content() instanceof HomeMainFragment && text(activity, R.id.Home_Address).length() > 0);
		assertShown(false, R.id.menu_frame);
		click(activity, R.id.main_title_button_left);
		click(activity, R.id.Menu_DeviceList);
		waitFor(() -> content() instanceof DeviceListHostFragment);
		click(activity, R.id.main_title_button_left);
		// A second press of the left button closes the side menu the first one opened.
		click(activity, R.id.main_title_button_left);
		assertShown(false, R.id.menu_frame);
	}

	@Test
	public void stoppedServerEndsInNetworkErrorToast() {
		// The server is stopped before the activity is built, so the very first request fails.
		server.stop();
		activity = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup().get();
		waitFor(() -> string(R.string.app_NetworkError).equals(toast()));
		// The failure path must also dismiss the loading dialog.
		assertFalse(((Dialog) field(content(), "progressDialog")).isShowing());
	}
}
