/*
 * Opens the device list from the home map's title button and checks the expandable list: group
 * headers with their device counts, device rows with status text, icon and colour, and each row's
 * function popup, which stores the device and opens screens. Tapping a row must hand the device
 * back to the map. getChildAt only reaches rows that are laid out, so the tall qualifier lets all
 * seven rows exist at once.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.QualeRo.HomeMainFragment;
import com.SylaLia.MainSlidingMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Devices by group: counts, status rows, the function popup, the hand-off to the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DeviceListTest extends AppTestSupport {

	/**
	 * Both fields are set by openList and used by the helpers below.
	 */
	private MainSlidingMenuActivity activity;
	private ExpandableListView list;

	/** Opens the list with the home map's list button; rows: 0 group, 1-3 devices, 4 group, 5-6 devices. */
	private void openList() {
		activity = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup().get();
		waitFor(() -> text(activity, R.id.Home_Address).length() > 0);
		click(activity, R.id.main_title_button_right);
		// The list lives in a fragment that replaces the map after the click, so findViewById can
		// return null at first. The assignment inside the condition stores the list once it
		// exists.
		waitFor(() -> (list = (ExpandableListView) activity.findViewById(R.id.DeviceList_ExpandableListView)) != null
				&& list.getChildCount() == 7);
	}

	private PopupWindow menuOf(int row) {
		click(list.getChildAt(row), R.id.deviceMenu);
		// The popup is held by the list fragment's adapter, found in the content frame, so two
		// reflective reads reach it.
		PopupWindow popup = field(field(content(), "deviceListForGroupExpandableListAdapter"), "SelectPicturePopupWindow");
		assertEquals(true, popup.isShowing());
		return popup;
	}

	private Object content() {
		// content_frame holds whichever fragment is shown now: the list, or HomeMainFragment after
		// a device is tapped.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void assertStarted(String screen) {
		assertEquals("com.SylaLia." + screen, nextStarted(activity).getComponent().getClassName());
	}

	private void assertRow(int row, String name, int status, int icon, int colour) {
		View v = list.getChildAt(row);
		assertEquals(name, text(v, R.id.deviceName));
		assertEquals(string(status), text(v, R.id.deviceStatus));
		// The shadow keeps the resource id a drawable was loaded from, which tells the online and
		// offline icons apart.
		assertEquals(icon, shadowOf(v.findViewById(R.id.deviceLogo).getBackground()).getCreatedFromResId());
		assertEquals(context.getColor(colour), ((TextView) v.findViewById(R.id.deviceStatus)).getCurrentTextColor());
	}

	@Test
	public void groupsShowCountsAndRowsShowStatus() {
		openList();
		// Group headers append the number of devices in brackets; the unnamed group uses the
		// default-group string.
		assertEquals("车队一(3)", text(list.getChildAt(0), R.id.groupName));
		assertEquals(string(R.string.DeviceList_DefaultGroup) + "(2)", text(list.getChildAt(4), R.id.groupName));
		assertRow(1, "京A·3K721", R.string.DeviceList_Status1, R.drawable.online, R.color.Color_Black);
		assertRow(2, "京B·7M305", R.string.DeviceList_Status2, R.drawable.online, R.color.Color_Black);
		assertRow(3, "京E·9P143", R.string.DeviceList_Status4, R.drawable.offline, R.color.Color_Gray_Best);
		assertRow(5, "京C·5T218", R.string.DeviceList_Status3, R.drawable.offline, R.color.Color_Gray_Best);
		assertRow(6, "京D·2H906", R.string.DeviceList_Status0, R.drawable.offline, R.color.Color_Gray_Best);
	}

	@Test
	public void functionPopupStoresTheDeviceAndOpensEachScreen() {
		openList();
		View popup = menuOf(2).getContentView();
		// Opening a row's menu stores that device as the selection, and for device 1002 sets
		// IsShowOBD to 1.
		assertEquals(1002, prefs().getInt("DeviceID", 0));
		assertEquals(1, prefs().getInt("IsShowOBD", 0));
		assertEquals("设备名称:京B·7M305", text(popup, R.id.Function_DeviceName));
		// For 1002 the OBD entry shows and the Setting entry is hidden; for 1001 below it is the
		// other way round.
		assertEquals(View.GONE, popup.findViewById(R.id.Setting_LinearLayout).getVisibility());
		click(popup, R.id.OBD_LinearLayout);
		assertStarted("StrokeActivity");

		PopupWindow window = menuOf(1);
		popup = window.getContentView();
		assertEquals(1001, prefs().getInt("DeviceID", 0));
		assertEquals(View.GONE, popup.findViewById(R.id.OBD_LinearLayout).getVisibility());
		click(popup, R.id.Info_LinearLayout);
		assertStarted("DeviceDetailsActivity");
		// The same popup then goes through the shared menu check, including both refusals on the
		// command page entry.
		assertDeviceMenu(activity, popup);
		// Tapping the popup's background layout closes it.
		click(popup, R.id.PopuWindow_RelativeLayout);
		assertFalse(window.isShowing());
	}

	@Test
	public void tappingADeviceSelectsItOnTheMap() {
		openList();
		// Position 5 is the first device of the second group, counting both group headers.
		list.performItemClick(list.getChildAt(5), 5, 0);
		// The map fragment replaces the list, and the chosen device's name is shown there.
		waitFor(() -> content() instanceof HomeMainFragment && "京C·5T218".equals(text(activity, R.id.Home_DeviceName)));
		assertEquals(string(R.string.Home_Status3), text(activity, R.id.Status_TextView));
		assertEquals(1003, prefs().getInt("DeviceID", 0));
		// The flag is stored false once a device has been chosen from the list.
		assertFalse(prefs().getBoolean("ExpandableListView", true));
	}
}
