/*
 * Counts down a play timer given in milliseconds. Each start reads "time", cancels any earlier
 * task and schedules a new one on a daemon Timer. The task broadcasts
 * com.nortator.broadcast.PLAY_TIME with the remaining count once a second. onDestroy sets
 * threadDisable to end the loop and cancels the Timer.
 */
package com.nortator.a.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class PlayTimerService extends Service {

	private volatile boolean threadDisable;
	private int count;
	private Intent changeProgressIntent;
	private Timer timer;
	private MyTimerTask task;

	@Override
	public void onCreate() {
		super.onCreate();
		timer =  new Timer(true);
	}

	private void sendChangeTimeBroadcast(int timeLeft) {
		changeProgressIntent = new Intent("com.nortator.broadcast.PLAY_TIME");
		changeProgressIntent.putExtra("timeLeft", timeLeft);
		sendBroadcast(changeProgressIntent);
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			synchronized (this) {
				count = intent.getIntExtra("time", 0);
			}
			if(task!=null){
				task.cancel();
			}
			task = new MyTimerTask();
			timer.schedule(task, 0, 1000);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		threadDisable = true;
		timer.cancel();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// The pacing comes from the one-second sleep, not the schedule period, and the loop
			// runs until threadDisable is set. count keeps falling past zero, so a time of 2000
			// broadcasts 2000, 1000, 0, -1000 and so on.
			while (!threadDisable) {
				try {
					Thread.sleep(1000);
					sendChangeTimeBroadcast(count);
				} catch (Exception e) {
				}
				synchronized (PlayTimerService.this) {
					count -= 1000;
				}
			}
		}
	}
}
