/*
 * Sends a broadcast named "TimeIntervalService_Action" plus the package name on a repeating timer.
 * The Timer thread only posts message 1 to handler, which sends the broadcast on the main thread.
 * onStart replaces any earlier timer, and onDestroy stops the timer and drops pending messages.
 */
package com.RalveTra;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务：每隔 TimeInterval 毫秒（启动 Intent 的 extra）发一次广播
 * "TimeIntervalService_Action" + 包名。第一次在一个间隔之后，因为首页启动时已立即加载一次。
 */
public class TimeIntervalService extends Service {

	private Timer timer;
	private TimerTask task;

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Uses 10000 ms when the service is restarted without an intent or when the extra is
		// absent.
		int TimeInterval = intent == null ? 10000 : intent.getIntExtra(
				"TimeInterval", 10000);
		// 重复启动时只保留一个计时器
		cancelTimer();
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		timer.schedule(task, TimeInterval, TimeInterval);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent();
				intent.setAction("TimeIntervalService_Action"
						+ new ToolsClass().GetPackageName(TimeIntervalService.this));
				sendBroadcast(intent);
			}
		}
	};

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			task.cancel();
		}
	}

	@Override
	public void onDestroy() {
		cancelTimer();
		// Removes a tick already queued by the timer, so no broadcast follows destruction.
		handler.removeMessages(1);
		super.onDestroy();
	}
}
