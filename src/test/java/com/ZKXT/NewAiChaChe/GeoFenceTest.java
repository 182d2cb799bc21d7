/*
 * Tests the geofence screens against the server. The list loads the selected device's fences and
 * reloads on pull to refresh. Adding and editing go through GeoFenceEditActivity and the server,
 * and the list shows the result after it resumes. Also covers the refusals for ThisLoginType 999
 * and UserType 3, and the editor's checks on name and radius. The list's controller is kept in a
 * field so that tests can pause and resume the list around the editor.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.SylaLia.GeoFenceEditActivity;
import com.SylaLia.GeoFenceListActivity;
import com.Thinkrace_Car_Machine_Model.GeoFenceModel;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Geofences: the list with pull to refresh, add and edit through the server, refusals, save rules. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceTest extends AppTestSupport {

	private ActivityController<GeoFenceListActivity> list;

	private GeoFenceListActivity openList(int id, int rows) {
		select(id);
		list = Robolectric.buildActivity(GeoFenceListActivity.class).setup();
		// The progress dialog hides once the load has answered, so the adapter's count is final
		// when checked.
		waitFor(() -> !((android.app.Dialog) field(list.get(), "progressDialog")).isShowing());
		assertEquals(rows, adapter().getCount());
		return list.get();
	}

	private BaseAdapter adapter() {
		return field(list.get(), "geoFenceSwipeListAdapter");
	}

	private String row(int i) {
		// A null convertView makes the adapter build a new row from its data, whatever the screen
		// shows.
		android.view.View v = adapter().getView(i, null, null);
		return text(v, R.id.GeoFence_Name) + " " + text(v, R.id.GeoFence_Radius);
	}

	private ListView listView() {
		// PullToRefreshListView wraps an ordinary ListView, which receives the item clicks.
		return ((PullToRefreshListView) list.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private GeoFenceEditActivity edit(Intent intent, String name, String radius) {
		GeoFenceEditActivity e = Robolectric.buildActivity(GeoFenceEditActivity.class, intent).setup().get();
		((EditText) e.findViewById(R.id.GeoFenceEdit_Name)).setText(name);
		((EditText) e.findViewById(R.id.GeoFenceEdit_Radius)).setText(radius);
		return e;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listShowsTheServersFencesAndPullReloads() {
		openList(1001, 2);
		assertEquals("公司 半径:500米", row(0));
		assertEquals("家 半径:300米", row(1));
		// Renames the second fence in the server's data directly, so only a reload from the server
		// can make the new name show.
		synchronized (server.data()) {
			server.data().getAsJsonArray("geofences").get(1).getAsJsonObject().addProperty("FenceName", "学校");
		}
		PullToRefreshListView pull = list.get().findViewById(R.id.pull_refresh_list);
		((PullToRefreshBase.OnRefreshListener<ListView>) field(pull, "mOnRefreshListener")).onRefresh(pull);
		waitFor(() -> row(1).startsWith("学校"));
		// Device 1004 has no fences, so the list loads with zero rows.
		openList(1004, 0);
	}

	@Test
	public void addOpensTheEditorAndTheSavedFenceShowsInTheList() {
		GeoFenceListActivity a = openList(1001, 2);
		click(a, R.id.main_title_button_right);
		Intent intent = nextStarted(a);
		assertEquals("Add", intent.getStringExtra("FromMark"));
		// A new fence is passed with GeofenceId 0.
		assertEquals(0, ((GeoFenceModel) intent.getSerializableExtra("GeoFenceModel")).GeofenceId);
		GeoFenceEditActivity e = edit(intent, "仓库", "800");
		BaiduMap map = ((MapView) e.findViewById(R.id.GeoFenceEdit_MapView)).getMap();
		((BaiduMap.OnMapClickListener) field(map, "mapClickListener")).onMapClick(new LatLng(39.95, 116.33));
		assertEquals(1, markers(map).size());
		// The list is paused while the editor runs; resuming it afterwards is what makes it show
		// the new fence, as the wait below checks.
		list.pause();
		click(e, R.id.main_title_button_right);
		waitFor(e::isFinishing);
		// The new fence is appended third, with id 3, the selected device 1001, the tapped point
		// and the typed radius.
		JsonObject fence = server.data().getAsJsonArray("geofences").get(2).getAsJsonObject();
		assertEquals("3 1001 仓库 39.95 116.33 800", fence.get("GeofenceId") + " " + fence.get("DeviceId") + " "
				+ fence.get("FenceName").getAsString() + " " + fence.get("Latitude") + " " + fence.get("Longitude") + " " + fence.get("Radius"));
		list.resume();
		waitFor(() -> adapter().getCount() == 3);
		assertEquals("仓库 半径:800米", row(2));
	}

	@Test
	public void rowOpensTheEditorWithItsFenceAndTheChangeIsKept() {
		GeoFenceListActivity a = openList(1001, 2);
		// Position 2 opens the fence shown as adapter row 1, because the list has one row before
		// the adapter's first; the id argument is passed as 2 too.
		listView().performItemClick(null, 2, 2);
		Intent intent = nextStarted(a);
		assertEquals("Edit", intent.getStringExtra("FromMark"));
		GeoFenceEditActivity e = edit(intent, "家", "450");
		assertEquals(string(R.string.GeoFenceEdit_EditTitle), text(e, R.id.main_title_textview_left));
		list.pause();
		click(e, R.id.main_title_button_right);
		waitFor(e::isFinishing);
		list.resume();
		waitFor(() -> row(1).equals("家 半径:450米"));
		assertEquals(2, adapter().getCount());
		// The centre was not touched in the editor, so the stored latitude is kept while the
		// radius changes.
		assertEquals(39.9407, server.data().getAsJsonArray("geofences").get(1).getAsJsonObject().get("Latitude").getAsDouble(), 0);
	}

	@Test
	public void loginType999AndUserType3AreRefusedFromAddAndRow() {
		prefs().edit().putInt("ThisLoginType", 999).commit();
		GeoFenceListActivity a = openList(1001, 2);
		click(a, R.id.main_title_button_right);
		assertEquals("此账号无编辑权限", toast());
		// Position 1 is the first fence, which is refused too.
		listView().performItemClick(null, 1, 1);
		assertEquals("此账号无编辑权限", toast());
		assertNull(nextStarted(a));
		signIn(1, "token-zhangwei", 3);
		click(a, R.id.main_title_button_right);
		assertEquals(string(R.string.UserType), toast());
		// For UserType 3 a row tap must also start nothing.
		listView().performItemClick(null, 1, 1);
		assertNull(nextStarted(a));
	}

	@Test
	public void saveRefusesEmptyNameAndBadRadiusAndShowsTheServersRefusal() {
		// The same intent is reused for every case; putExtra replaces earlier extras with the same
		// key.
		Intent intent = new Intent(context, GeoFenceEditActivity.class).putExtra("FromMark", "Add")
				.putExtra("GeoFenceModel", new GeoFenceModel());
		// Each case is name, radius and the expected toast: a blank name counts as empty, and a
		// radius of 0 or a non-number is refused.
		String[][] cases = { { " ", "500", string(R.string.GeoFenceEdit_NameEmpty) },
				{ "a", "0", string(R.string.GeoFenceEdit_RadiusError) }, { "a", "abc", string(R.string.GeoFenceEdit_RadiusError) } };
		for (String[] c : cases) {
			GeoFenceEditActivity e = edit(intent, c[0], c[1]);
			click(e, R.id.main_title_button_right);
			assertEquals(c[2], toast());
			assertFalse(e.isFinishing());
		}
		// None of the refused saves reached the server, which still holds two fences.
		assertEquals(2, server.data().getAsJsonArray("geofences").size());
		GeoFenceModel other = new GeoFenceModel();
		other.GeofenceId = 1;
		other.DeviceId = 1002;
		// Editing fence 1 as device 1002 is refused by the server; its message is shown as a toast
		// and the editor stays open.
		GeoFenceEditActivity e = edit(intent.putExtra("FromMark", "Edit").putExtra("GeoFenceModel", other), "a", "5");
		click(e, R.id.main_title_button_right);
		waitFor(() -> "围栏不存在".equals(toast()));
		assertFalse(e.isFinishing());
	}
}
