/*
 * Counts a timer down by one per second and closes the app at zero. Each start reads "time" and
 * replaces the scheduled task on a daemon Timer. The task broadcasts
 * com.nortator.broadcast.CHANGE_TIME with the current count before checking it. At zero the task
 * stops this service and calls exitApp, which stops MediaService and then calls the application's
 * exit.
 */
package com.nortator.a.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortator.a.application.NortatorAudioApplication;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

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
		changeProgressIntent = new Intent("com.nortator.broadcast.CHANGE_TIME");
		changeProgressIntent.putExtra("time", timeLeft);
		sendBroadcast(changeProgressIntent);
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed passes a null intent and no time.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		synchronized (this) {
			count = intent.getIntExtra("time", 0);
		}
		if(task!=null){
			task.cancel();
		}
		task = new MyTimerTask();
		timer.schedule(task, 0, 1000);
		return super.onStartCommand(intent, flags, startId);
	}

	public void exitApp() {
		Intent playIntent = new Intent(getApplicationContext(), MediaService.class);
		stopService(playIntent);
		NortatorAudioApplication.getInstance().exit();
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
			while (!threadDisable) {
				try {
					Thread.sleep(1000);
					sendChangeTimeBroadcast(count);
				} catch (Exception e) {
				}
				// The check follows the broadcast, so listeners see 0 before the exit. With a time
				// of 2, the broadcasts are 2, then 1, then 0; the service then stops itself and
				// exits the app about three seconds after the start.
				if (count == 0) {
					Intent mIntent = new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName());
					// Stops by its action intent, limited to this package, which needs a matching
					// intent filter to resolve.
					stopService(mIntent);
					exitApp();
				}
				synchronized (TimerService.this) {
					// count is changed under the service lock, the same lock onStartCommand holds
					// when it sets a new time.
					count--;
				}
			}
		}
	}
}
