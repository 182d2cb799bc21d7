/*
 * Tests the device details screen against the server: loading fills the views, the title tick
 * saves and a fresh load shows the change, and ThisLoginType 999 and UserType 3 are refused. Also
 * covers the shortcuts to other screens, an avatar taken through camera and crop into the next
 * save, and the command page's WebView. open() selects the device in preferences before building
 * the activity, then waits for the IMEI text as the sign that loading has finished.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.SylaLia.*;
import com.Thinkrace_Car_Machine_Logic.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Device details: load, save, refusals, shortcuts, avatar; the command page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest extends AppTestSupport {

	private DeviceDetailsActivity open(int id) {
		select(id);
		DeviceDetailsActivity a = Robolectric.buildActivity(DeviceDetailsActivity.class).setup().get();
		// The IMEI view is filled from the server's answer, so a non-empty IMEI means the
		// asynchronous load has arrived.
		waitFor(() -> text(a, R.id.Imei_MyTextViw).length() > 0);
		return a;
	}

	/**
	 * setText changes the box directly, without focus or key events, so it works even on boxes
	 * that are not focusable.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void loadFillsTheViewsAndStatusComesFromPrefs() {
		DeviceDetailsActivity a = open(1001);
		assertEquals("京A·3K721", text(a, R.id.main_title_textview_left));
		assertEquals("京A3K721", text(a, R.id.Devicedetails_CarNo));
		assertEquals(string(R.string.DeviceList_Online), text(a, R.id.Devicedetails_Status));
		assertEquals("2026-03-15", text(a, R.id.Devicedetails_Time));
		assertEquals("京A·3K721|京A3K721|张伟|13800138001", text(a, R.id.DeviceName_EditText) + "|"
				+ text(a, R.id.CarNumber_EditText) + "|" + text(a, R.id.Linkman_EditText) + "|" + text(a, R.id.Phone_EditText));
		assertEquals("358899051203417|车载定位器 C1|2026-03-15|2029-03-15", text(a, R.id.Imei_MyTextViw) + "|"
				+ text(a, R.id.Model_MyTextViw) + "|" + text(a, R.id.StartData_MyTextViw) + "|" + text(a, R.id.EndData_MyTextViw));
		// Device 1005's status, copied into preferences by select, makes the same view show the
		// offline text.
		assertEquals(string(R.string.DeviceList_Offline), text(open(1005), R.id.Devicedetails_Status));
	}

	@Test
	public void tickSavesThroughTheServerAndANewLoadShowsIt() {
		DeviceDetailsActivity a = open(1002);
		type(a, R.id.DeviceName_EditText, "新车");
		type(a, R.id.CarNumber_EditText, "京B0000");
		type(a, R.id.Linkman_EditText, "李四");
		type(a, R.id.Phone_EditText, "13111111111");
		click(a, R.id.main_title_button_right);
		// Saving is asynchronous; the success toast is the only sign that the server has answered.
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals("京B0000", text(a, R.id.Devicedetails_CarNo));
		// The record's PhoneNum is unchanged after saving, so the typed phone number is written to
		// a different field.
		assertEquals("1064899120773", server.device(1002).get("PhoneNum").getAsString());
		// A second activity reloads everything from the server, which proves the values were
		// stored and not only left in the first activity's views.
		DeviceDetailsActivity b = open(1002);
		assertEquals("新车|京B0000|李四|13111111111", text(b, R.id.main_title_textview_left) + "|"
				+ text(b, R.id.CarNumber_EditText) + "|" + text(b, R.id.Linkman_EditText) + "|" + text(b, R.id.Phone_EditText));
	}

	@Test
	public void loginType999AndUserType3AreRefused() {
		prefs().edit().putInt("ThisLoginType", 999).commit();
		DeviceDetailsActivity a = open(1001);
		// With login type 999 the edit boxes lose focusability when loaded.
		assertFalse(a.findViewById(R.id.DeviceName_EditText).isFocusable());
		assertFalse(a.findViewById(R.id.Phone_EditText).isFocusable());
		// Typing still works programmatically, so the refusal below comes from the tick itself.
		type(a, R.id.DeviceName_EditText, "x");
		click(a, R.id.main_title_button_right);
		assertEquals("此账号无编辑权限", toast());

		// signIn also resets ThisLoginType to 0, so only UserType 3 is in force for the second
		// activity.
		signIn(1, "token-zhangwei", 3);
		DeviceDetailsActivity b = open(1001);
		type(b, R.id.DeviceName_EditText, "x");
		click(b, R.id.main_title_button_right);
		assertEquals(string(R.string.UserType), toast());
		// After the refusal the name box returns to the stored name, and the server record was
		// never changed.
		waitFor(() -> text(b, R.id.DeviceName_EditText).equals("京A·3K721"));
		assertEquals("京A·3K721", server.device(1001).get("Name").getAsString());
	}

	@Test
	public void shortcutsOpenTheirScreens() {
		DeviceDetailsActivity a = open(1001);
		assertDeviceMenu(a, a.getWindow().getDecorView());
	}

	@Test
	public void avatarGoesThroughCameraAndCropToTheNextSave() {
		DeviceDetailsActivity a = open(1001);
		click(a, R.id.Devicedetails_HeadImage);
		PopupWindow popup = field(a, "SelectPicturePopupWindow");
		assertTrue(popup.isShowing());
		click(popup.getContentView(), R.id.Photograph_Button);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera result carries no data; the activity reacts by starting the crop request.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(DeviceDetailsActivity.PHOTORESOULT, crop.requestCode);
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The cropped image is returned in the "data" extra as a Bitmap, as the crop intent gives
		// it back.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		click(a, R.id.main_title_button_right);
		waitFor(() -> "保存成功".equals(toast()));
		String avatar = server.device(1001).get("Avatar").getAsString();
		assertTrue(avatar.length() > 0);
		// The expected value is made by the activity's own encoder at quality 80, so the test
		// checks that the cropped bitmap was saved, not how it is encoded.
		assertEquals(a.bitmaptoString(bmp, 80), avatar);
	}

	@Test
	public void commandPageLoadsTheServersPageOrShowsNetworkError() {
		select(1001);
		HtmlCommandListActivity a = Robolectric.buildActivity(HtmlCommandListActivity.class).setup().get();
		// The page URL is built from ServerAddress plus CommandPage and the selected DeviceID; the
		// shadow WebView records it without loading anything.
		waitFor(() -> shadowOf((android.webkit.WebView) a.findViewById(R.id.WebView)).getLastLoadedUrl()
				.equals(server.address() + "CommandPage?DeviceID=1001"));

		// Replacing "/api/" points the app at a path the server does not serve, so a second
		// activity's request fails. The static address is reset by the next test's set-up.
		WebService.ServerAddress = server.address().replace("/api/", "/none/");
		Robolectric.buildActivity(HtmlCommandListActivity.class).setup();
		waitFor(() -> string(R.string.app_NetworkError).equals(toast()));
	}
}
