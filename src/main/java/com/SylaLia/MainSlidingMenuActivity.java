/*
 * Hosts the main screen: one content frame that shows a single fragment at a time, and a side menu
 * frame whose visibility `toggle` flips. Each menu entry builds a new fragment and passes it to
 * `switchContent`, which swaps the content and hides the menu.
 */
package com.SylaLia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.QualeRo.DeviceListHostFragment;
import com.QualeRo.HomeMainFragment;
import com.ZKXT.NewAiChaChe.R;

/*
 * 功能:主界面,内容区显示地图或设备列表,左侧为侧边菜单
 */
public class MainSlidingMenuActivity extends FragmentActivity {
	private LinearLayout menu_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sliding_menu_view);
		// `menu_frame` is assigned only here and is read by `toggle` and `switchContent`, so
		// neither may be called before `onCreate` has run.
		menu_frame = (LinearLayout) findViewById(R.id.menu_frame);
		findViewById(R.id.Menu_Map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new instance is built on every tap, so tapping the page already shown still
				// replaces it with a fresh fragment.
				switchContent(new HomeMainFragment(), "");
			}
		});
		findViewById(R.id.Menu_DeviceList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchContent(new DeviceListHostFragment(), "");
			}
		});
		// 重建时由FragmentManager恢复原来的页面
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new HomeMainFragment()).commit();
		}
	}

	// 显示或隐藏侧边菜单
	public void toggle() {
		// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, and VISIBLE becomes
		// GONE.
		menu_frame.setVisibility(menu_frame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	// 切换内容区的页面并收起侧边菜单
	public void switchContent(Fragment fragment, String title) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// The menu is hidden on every switch, including when the same page is picked again.
		menu_frame.setVisibility(View.GONE);
	}
}
