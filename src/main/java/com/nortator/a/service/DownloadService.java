/*
 * Queues downloads and runs them one at a time, with every task submitted to a single-thread
 * executor. onStartCommand gets either a batch of new DownloadInfo items or a single item whose
 * "type" is begin, pauseWait or pauseCurrent. mWait2DownloadList is the in-memory queue, and its
 * head is the item started next; each status change is also written through the Dao. The inner
 * receiver handles finish, pause, timeout and I/O-error broadcasts: it drops the affected URL from
 * the queue and may start the new head. onStartCommand and onReceive both run on the main thread,
 * so they never change the queue at the same time.
 */
package com.nortator.a.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.util.Constants;
import com.nortator.a.util.download.DownloadTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
	public static boolean pauseFlag = false;
	/**
	 * These public static flags are shared beyond this instance. This class reads
	 * isCurrentThreadRunning to choose between queuing and starting, but never sets it. It sets
	 * pauseCurrentThread to true on a pauseCurrent request and to false just before a begin starts
	 * a task.
	 */
	public static boolean isCurrentThreadRunning = false;
	public static boolean pauseCurrentThread = false;

	/**
	 * This is a single-thread executor, so a submitted DownloadTask waits until the one before it
	 * has finished its run.
	 */
	ExecutorService svc = null;
	private Dao dao;
	/**
	 * Entries are matched by URL. Index 0 is the item started next or already running, and queued
	 * items behind a running task carry status 3.
	 */
	private ArrayList<DownloadInfo> mWait2DownloadList;
	private ArrayList<DownloadInfo> mNeed2DownloadList;
	private ChangeStatusBroadcastReceiver mChangeStatusBroadcastReceiver;
	private DownloadInfo downloadInfo;
	private String type;
	private String startOrContinue;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		svc = Executors.newSingleThreadExecutor();
		dao = Dao.getInstance(this);
		mWait2DownloadList = new ArrayList<DownloadInfo>();
		mChangeStatusBroadcastReceiver = new ChangeStatusBroadcastReceiver();
		IntentFilter mChangeProgressFilter = new IntentFilter(
				"com.nortator.broadcast.DOWNLOAD_FINISH");
		mChangeProgressFilter
				.addAction("com.nortator.broadcast.PAUSE_CURRENT_TASK");
		mChangeProgressFilter
				.addAction("com.nortator.broadcast.TIMEOUT_EXCEPTION");
		mChangeProgressFilter.addAction("com.nortator.broadcast.IO_EXCEPTION");
		mChangeProgressFilter
		.addAction("com.nortator.broadcast.EXIT_APPLICATION");
		registerReceiver(mChangeStatusBroadcastReceiver, mChangeProgressFilter);
		super.onCreate();
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(Constants.TAG, "DownloadService--onStartCommand");
		if (intent != null) {
			// The extras are read in order inside try, so a failure partway through leaves the
			// later fields holding their values from an earlier command.
			try {
				type = intent.getStringExtra("type");
				downloadInfo = (DownloadInfo) intent
						.getSerializableExtra("downloadInfo");
				mNeed2DownloadList = (ArrayList<DownloadInfo>) intent
						.getSerializableExtra("mNeed2DownloadList");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-empty type means a status change for one item; otherwise the intent carries a
			// batch in mNeed2DownloadList.
			if (type != null && type.length() > 0) {
				if ("begin".equals(type)) {
					// While another task runs, the item is marked waiting (3) and saved. It is
					// appended only if no queued entry has the same URL.
					if (isCurrentThreadRunning) {
						Log.d(Constants.TAG, "暂停-->等待");
						downloadInfo.setStatus(3);
						dao.updateDownload(downloadInfo);
						boolean hasExist = false;
						for (int i = 0; i < mWait2DownloadList.size(); i++) {
							if (downloadInfo.getUrl().equals(
									mWait2DownloadList.get(i).getUrl())) {
								hasExist = true;
							}
						}
						if (!hasExist) {
							mWait2DownloadList.add(downloadInfo);
						}
					} else {
						Log.d(Constants.TAG, "暂停-->下载中" + pauseCurrentThread);
						// With no task running, the item is marked 1 and appended without a
						// duplicate check. It is submitted only if the Dao does not report its URL
						// as existing.
						downloadInfo.setStatus(1);
						pauseCurrentThread = false;
						dao.updateDownload(downloadInfo);
						mWait2DownloadList.add(downloadInfo);
						if(dao.isDownloadInfoExist(downloadInfo.getUrl())){
							Toast.makeText(this, "任务已经存在", Toast.LENGTH_SHORT).show();
						}else{
							downloadTask(downloadInfo, "暂停--》下载中");
						}
					}
				} else if ("pauseWait".equals(type)) {
					Log.d(Constants.TAG, "等待-->暂停");
					// Every entry with the URL is removed, and the last one removed is saved with
					// status 2. If none matches, the new blank DownloadInfo is what gets status 2
					// and is passed to the Dao.
					DownloadInfo mtempDownloadInfo = new DownloadInfo();
					for (int i = 0; i < mWait2DownloadList.size(); i++) {
						if (downloadInfo.getUrl().equals(
								mWait2DownloadList.get(i).getUrl())) {
							mtempDownloadInfo = mWait2DownloadList.get(i);
							// Stepping i back keeps the index on the element that shifted into the
							// freed slot. With [A, A, B] and i = 0, the first A is removed and i
							// becomes -1; the loop then increments it to 0 and checks the second
							// A.
							mWait2DownloadList.remove(mWait2DownloadList.get(i));
							Log.d(Constants.TAG, "移除等待中的任务");
							i--;
						}
					}
					mtempDownloadInfo.setStatus(2);
					dao.updateDownload(mtempDownloadInfo);
				} else if ("pauseCurrent".equals(type)) {
					Log.d(Constants.TAG, "下载中-->暂停");
					// The pause signal is raised only when a task is running. The removed entry is
					// then saved as 2, and the new queue head, if any, is submitted unless the Dao
					// reports its URL as existing.
					if (isCurrentThreadRunning) {
						pauseCurrentThread = true;
					}
					DownloadInfo mtempDownloadInfo = new DownloadInfo();
					for (int i = 0; i < mWait2DownloadList.size(); i++) {
						if (downloadInfo.getUrl().equals(
								mWait2DownloadList.get(i).getUrl())) {
							Log.d(Constants.TAG, "移除下载中的任务");
							mtempDownloadInfo = mWait2DownloadList.get(i);
							mWait2DownloadList.remove(mWait2DownloadList.get(i));
							i--;
						}
					}
					mtempDownloadInfo.setStatus(2);
					dao.updateDownload(mtempDownloadInfo);
					if (mWait2DownloadList.size() > 0) {
						if(dao.isDownloadInfoExist(mWait2DownloadList.get(0).getUrl())){
							Toast.makeText(this, "任务已经存在", Toast.LENGTH_SHORT).show();
						}else{
							downloadTask(mWait2DownloadList.get(0), "下载中-->暂停");
						}
					}
				}
				Log.d(Constants.TAG, "操作完之后的mWait2DownloadList-->"
						+ mWait2DownloadList.toString());
			} else {
				download(startOrContinue, mNeed2DownloadList);
				mNeed2DownloadList = null;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Drops items whose URL the Dao reports through isDownloadInfoExistAll, toasting once if any
	 * were dropped, then stores the rest. For example, [X, Y, Z] with X already known and nothing
	 * running becomes [Y, Z]: Y is saved with 1, Z with 3, and both are appended to the queue.
	 */
	private void download(String type, ArrayList<DownloadInfo> mNeed2DownloadList) {
		Log.d(Constants.TAG, "原来的--" + mNeed2DownloadList.toString());
		boolean hasRepeat = false;
		for (int i = 0; i < mNeed2DownloadList.size(); i++) {
			if (dao.isDownloadInfoExistAll(mNeed2DownloadList.get(i).getUrl())) {
				mNeed2DownloadList.remove(i);
				hasRepeat = true;
				i--;
			}
		}
		Log.d(Constants.TAG, "移除之后的--" + mNeed2DownloadList.toString());
		if(hasRepeat){
			Toast.makeText(DownloadService.this, "任务已存在，不需要重复添加!", Toast.LENGTH_SHORT).show();
		}
		if(mNeed2DownloadList.size()==0){
			return;
		}
		// This returns after queuing; only a later finish or error broadcast, or a pauseCurrent
		// command, submits the next head.
		if (isCurrentThreadRunning) {
			for (int i = 0; i < mNeed2DownloadList.size(); i++) {
				DownloadInfo mDownloadInfo = mNeed2DownloadList.get(i);
				mDownloadInfo.setStatus(3);
				dao.addDownload(mDownloadInfo);
				mWait2DownloadList.add(mDownloadInfo);
			}
			return;
		} else {
			for (int i = 0; i < mNeed2DownloadList.size(); i++) {
				if (i == 0) {
					DownloadInfo mDownloadInfo = mNeed2DownloadList.get(i);
					mDownloadInfo.setStatus(1);
					dao.addDownload(mDownloadInfo);
					mWait2DownloadList.add(mDownloadInfo);
				} else {
					DownloadInfo mTempDownloadInfo = mNeed2DownloadList.get(i);
					mTempDownloadInfo.setStatus(3);
					dao.addDownload(mTempDownloadInfo);
					mWait2DownloadList.add(mTempDownloadInfo);
				}
			}
			// The item submitted is the queue head, which is the first new item only when the
			// queue was empty beforehand.
			if(dao.isDownloadInfoExist(mWait2DownloadList.get(0).getUrl())){
				Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT).show();
				return;
			}
			downloadTask(mWait2DownloadList.get(0), "新任务开始下载");
			return;
		}

	}

	private void downloadTask(DownloadInfo mDownloadInfo, String status) {
		// Each call builds a new DownloadTask for the item and passes the status text along to it.
		DownloadTask mDownload = new DownloadTask(this, mDownloadInfo, status);
		svc.execute(mDownload);
	}

	@Override
	public void onDestroy() {
		Log.d(Constants.TAG, "DownloadService--onDestroy");
		// Stored download statuses are updated through the Dao before the receiver is
		// unregistered.
		dao.updateAllDownloadStatus2Pause();
		unregisterReceiver(mChangeStatusBroadcastReceiver);
		super.onDestroy();
	}

	public class ChangeStatusBroadcastReceiver extends BroadcastReceiver {
		String DOWNLOAD_FINISH = "com.nortator.broadcast.DOWNLOAD_FINISH";
		String PAUSE_CURRENT_TASK = "com.nortator.broadcast.PAUSE_CURRENT_TASK";
		String TIMEOUT_EXCEPTION = "com.nortator.broadcast.TIMEOUT_EXCEPTION";
		String IO_EXCEPTION = "com.nortator.broadcast.IO_EXCEPTION";
		String EXIT_APPLICATION = "com.nortator.broadcast.EXIT_APPLICATION";

		@Override
		public void onReceive(Context context, Intent intent) {
			String url;
			int i;
			// On finish, every entry with the URL leaves the queue. The new head, if any, is
			// marked 1, saved and submitted without the Dao existence check used on the other
			// paths.
			if (intent.getAction().equals(DOWNLOAD_FINISH)) {
				url = intent.getStringExtra("url");
				for (i = 0; i < mWait2DownloadList.size(); i++) {
					if (url.equals(mWait2DownloadList.get(i).getUrl())) {
						Log.d(Constants.TAG, "下载完成移除当期任务");
						mWait2DownloadList.remove(mWait2DownloadList.get(i));
						i--;
					}
				}
				Log.d(Constants.TAG, "download_finish移除之后的mWait2DownloadList-->"
						+ mWait2DownloadList.toString());
				if (mWait2DownloadList.size() != 0) {
					DownloadInfo mDownloadInfo = mWait2DownloadList.get(0);
					mDownloadInfo.setStatus(1);
					dao.updateDownload(mDownloadInfo);
					downloadTask(mDownloadInfo, "下载完成之后");
				}
			}
			// A pause reported by broadcast saves status 2 by URL and removes the matching
			// entries, but starts nothing next.
			if (intent.getAction().equals(PAUSE_CURRENT_TASK)) {
				url = intent.getStringExtra("url");
				dao.updateDownloadStatusFlag(url, 2);
				for (i = 0; i < mWait2DownloadList.size(); i++) {
					if (url.equals(mWait2DownloadList.get(i).getUrl())) {
						mWait2DownloadList.remove(mWait2DownloadList.get(i));
						i--;
					}
				}
			}
			if (intent.getAction().equals(TIMEOUT_EXCEPTION)) {
				Log.d(Constants.TAG, "TIMEOUT_EXCEPTION");
				Toast.makeText(DownloadService.this, "下载异常，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				url = intent.getStringExtra("url");
				dao.updateDownloadStatusFlag(url, 2);
				DownloadInfo mTempDownloadInfo = new DownloadInfo();
				// The loop keeps the last matching entry, and remove(Object) then drops it once.
				// If nothing matched, the blank DownloadInfo is what gets passed to remove.
				for (i = 0; i < mWait2DownloadList.size(); i++) {
					if (url.equals(mWait2DownloadList.get(i).getUrl())) {
						mTempDownloadInfo = mWait2DownloadList.get(i);
					}
				}
				Log.d(Constants.TAG, "下载异常停止当期任务");
				Log.d(Constants.TAG, "mWait2DownloadList-->" + mWait2DownloadList.toString());
				mWait2DownloadList.remove(mTempDownloadInfo);
				if (mWait2DownloadList.size() > 0) {
					if(dao.isDownloadInfoExist(mWait2DownloadList.get(0).getUrl())){
						Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT).show();
					}else{
						// The next head is flagged 1 by URL before it is submitted.
						dao.updateDownloadStatusFlag(mWait2DownloadList.get(0)
								.getUrl(), 1);
						downloadTask(mWait2DownloadList.get(0), "下载异常");
					}
				}
			}
			if (intent.getAction().equals(IO_EXCEPTION)) {
				Log.d(Constants.TAG, "IO_EXCEPTION");
				Toast.makeText(DownloadService.this, "存储异常，请查看手机内存！",
						Toast.LENGTH_SHORT).show();
				url = intent.getStringExtra("url");
				dao.updateDownloadStatusFlag(url, 2);
				DownloadInfo mTempDownloadInfo = new DownloadInfo();
				for (i = 0; i < mWait2DownloadList.size(); i++) {
					if (url.equals(mWait2DownloadList.get(i).getUrl())) {
						mTempDownloadInfo = mWait2DownloadList.get(i);
					}
				}
				Log.d(Constants.TAG, "存储异常停止当期任务");
				Log.d(Constants.TAG, "mWait2DownloadList-->" + mWait2DownloadList.toString());
				mWait2DownloadList.remove(mTempDownloadInfo);
				// Unlike the timeout path, this one submits the next head without first setting
				// its stored status to 1.
				if (mWait2DownloadList.size() > 0) {
					if(dao.isDownloadInfoExist(mWait2DownloadList.get(0).getUrl())){
						Toast.makeText(DownloadService.this, "任务已经存在", Toast.LENGTH_SHORT).show();
						return;
					}
					downloadTask(mWait2DownloadList.get(0), "存储异常");
				}
			}
		}
	}
}
