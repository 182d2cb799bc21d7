/*
 * Launches the home activity, waits until the address text that comes back from the server is
 * filled, and checks the first device's name, status, address and the id stored in preferences. It
 * then draws the window into a 360 by 640 bitmap, saves it as a PNG and prints every visible text.
 */
package com.ZKXT.NewAiChaChe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.SylaLia.MainSlidingMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher opens the home map with the signed-in user's devices from the stand-in
 * server and selects the first. It prints what the screen shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest extends AppTestSupport {

	@Test
	public void launcherShowsTheFirstDeviceWithItsAddress() throws Exception {
		MainSlidingMenuActivity activity = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup().get();
		// setup() returns before the server answers, so waitFor idles the main looper until the
		// address view is non-empty; only then are the other views worth reading.
		waitFor(() -> text(activity, R.id.Home_Address).length() > 0);

		assertEquals("京A·3K721", text(activity, R.id.Home_DeviceName));
		assertEquals(string(R.string.Home_Status1), text(activity, R.id.Status_TextView));
		assertTrue(text(activity, R.id.Home_Address).contains("中关村"));
		// The home map stores the selected device under DeviceID, so 1001 here shows that the
		// first device was selected.
		assertEquals(1001, prefs().getInt("DeviceID", 0));

		// The decor view is measured and laid out by hand at exactly 360 by 640, the bitmap's
		// size, so that draw has a definite size to paint into.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// screenText walks the laid-out tree and skips hidden views, so the printout lists only
		// what the screenshot can show.
		System.out.println("== first screen ==\n" + screenText(root) + "== screenshot: " + file.getAbsolutePath());
	}
}
