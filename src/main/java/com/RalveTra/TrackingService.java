/*
 * Polls a tracking request in the background and broadcasts each result. onCreate reads the device
 * id, access token and refresh interval in seconds from the "globalvariable" preferences into a
 * shared SetTrackingModel. Each onStart schedules a Timer that posts message 1 to a main-thread
 * Handler at once and then every interval. The handler cancels the previous AsyncTrackingDAL and
 * runs a new one, and its result is sent as the "TrackingString" extra of a broadcast.
 */
package com.RalveTra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.Thinkrace_Car_Machine_Logic.TrackingDAL;
import com.Thinkrace_Car_Machine_Model.SetTrackingModel;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class TrackingService extends Service {

	private TrackingDAL trackingDAL;
	private AsyncTrackingDAL asyncTrackingDAL;
	private SetTrackingModel setTrackingModel;
	private SharedPreferences globalVariablesp;
	private int TimeInterval;
	private ToolsClass toolClass;

	private Timer timer;
	private TimerTask task;
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		context = this;
		toolClass = new ToolsClass();
		setTrackingModel = new SetTrackingModel();
		trackingDAL = new TrackingDAL();
		asyncTrackingDAL = new AsyncTrackingDAL();
		setTrackingModel.DeviceId = globalVariablesp
				.getInt("DeviceID", 0);
		setTrackingModel.Token = globalVariablesp
				.getString("Access_Token", "");
		// The interval is in seconds and falls back to 10 when the key is absent. It must be
		// positive, because Timer.schedule rejects a period of zero or less.
		TimeInterval = globalVariablesp
				.getInt(
						"TrackingRefreshTime",
						globalVariablesp
								.getInt(
										"TrackingRefreshTime",
										10));
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A second start replaces the running timer, so only one keeps polling.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first run is immediate, then repeats at the period; for example, an interval of 10
		// gives 10000 ms.
		timer.schedule(task, 0, TimeInterval * 1000);
		Log.e("计时器", "task" + task + "----" + TimeInterval * 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The handler is created with the service on the main thread, so the AsyncTask is started and
	 * its onPostExecute delivered there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cancelling the previous task stops it from reaching onPostExecute, so a slow
				// earlier request cannot broadcast after a newer one starts.
				asyncTrackingDAL.cancel(true);
				asyncTrackingDAL = new AsyncTrackingDAL();
				asyncTrackingDAL.executeOnExecutor(
						Executors.newCachedThreadPool());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		// Timer and task cancellation sit in a try because timer and task are still null if the
		// service is destroyed before any onStart.
		asyncTrackingDAL.cancel(true);
		try {
			timer.cancel();
			task.cancel();
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	public class AsyncTrackingDAL extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			trackingDAL = new TrackingDAL();
			return trackingDAL.Tracking(setTrackingModel);
		}

		@Override
		protected void onPostExecute(String result) {
			Intent intent = new Intent();
			intent.putExtra("TrackingString", result);
			// Receivers must register for the app's package name followed by
			// "TrackingService_Action" to get the result.
			intent.setAction(toolClass.GetPackageName(context)
					+ "TrackingService_Action");
			sendBroadcast(intent);
		}
	}
}
