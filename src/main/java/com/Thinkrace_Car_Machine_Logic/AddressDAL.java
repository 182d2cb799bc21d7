/*
 * Looks up an address for coordinates. Each `getAddress` call starts its own thread, posts
 * GetAddressByLatLng, and hands the raw reply or "NetworkError" to the listener.
 */
package com.Thinkrace_Car_Machine_Logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Thinkrace_Car_Machine_Model.GetAddressByLatLngRequestModel;

/**
 * 按坐标查地址: 在后台线程请求, 在主线程把应答原文交给监听者。
 */
public class AddressDAL {

	public interface GetAddressListener {
		void onGetAddressListener(String AddressJsonStr);
	}

	/**
	 * Bound to the main looper, so the listener runs on the UI thread whichever thread called
	 * `getAddress`.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AddressDAL(Context context) {
	}

	public void getAddress(final GetAddressByLatLngRequestModel requestModel,
			final GetAddressListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = WebService.Post("GetAddressByLatLng", requestModel);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddressListener(result);
					}
				});
			}
		}).start();
	}
}
