/*
 * Shows a street-level panorama at the coordinates passed in the intent, under a title bar whose
 * left button closes the screen. The panorama view is resumed, paused and destroyed together with
 * the activity.
 */
package com.SylaLia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.Thinkrace_Car_Machine_MyView.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.ZKXT.NewAiChaChe.R;
import com.baidu.lbsapi.panoramaview.PanoramaView;

/*
 * 功能:显示Latitude/Longitude处的街景
 */
public class StreetViewActivity extends SwipeBackActivity {
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	private PanoramaView mPanoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streetview_view);
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(getResources().getString(R.string.StreetView_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		// If an extra is missing, `getDoubleExtra` gives 0 for that coordinate, so the panorama is
		// requested at 0 rather than the call failing.
		mPanoView = (PanoramaView) findViewById(R.id.StreetView_PanoramaView);
		// TrackingActivity以double传入经纬度
		mPanoView.setPanorama(getIntent().getDoubleExtra("Longitude", 0),
				getIntent().getDoubleExtra("Latitude", 0));
	}

	@Override
	protected void onResume() {
		// The panorama view is resumed before the superclass call here, and paused or destroyed
		// before it in `onPause` and `onDestroy`.
		mPanoView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mPanoView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the panorama view; `mPanoView` must not be used after this point.
		mPanoView.destroy();
		super.onDestroy();
	}
}
