/*
 * Stateless static helpers for toasts, dp-to-pixel conversion, stopping the app's services, hiding
 * app media from the media scanner, deleting downloaded files, and reading device and version
 * details. exitApp works through DownloadService's static flags to halt an active download along
 * with the services.
 */
package com.nortator.a.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.service.DownloadService;
import com.nortator.a.service.MediaService;
import com.nortator.a.service.PlayTimerService;
import com.nortator.a.service.TimerService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 常用工具方法：提示、尺寸换算、退出、设备信息等。
 */
public class Utils {

	/**
	 * 显示提示信息
	 * 
	 * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void showToastMsg(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * dp转为px，四舍五入
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel; 9 dp at
		// density 1.5 is 13.5, plus 0.5 gives 14.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 退出应用：停止应用的所有服务（播放、计时、定时关闭、下载）。
	 * 界面由调用者自己关闭；进程不结束，不调用System.exit。
	 */
	public static void exitApp(Context context) {
		Log.d(Constants.TAG, "exitApp");
		// 正在下载的线程在下一次读取后停下，进度记为暂停
		if (DownloadService.isCurrentThreadRunning) {
			DownloadService.pauseCurrentThread = true;
		}
		// Each stopService is independent; stopping a service that is not running has no effect.
		context.stopService(new Intent(context, MediaService.class));
		context.stopService(new Intent(context, PlayTimerService.class));
		context.stopService(new Intent(context, TimerService.class));
		context.stopService(new Intent(context, DownloadService.class));
	}

	/**
	 * 在应用的SD卡目录下创建.nomedia文件，媒体库不再扫描其中的图片和音频
	 */
	public static void createNoMedia() {
		File dir = new File(Constants.SDPATH);
		if (!dir.exists()) {
			// mkdirs also creates missing parent folders; if it fails, createNewFile below throws,
			// and that failure is only logged.
			dir.mkdirs();
		}
		File noMedia = new File(dir, ".nomedia");
		try {
			// An existing file is left in place, so repeated calls do no harm.
			if (!noMedia.exists()) {
				noMedia.createNewFile();
			}
		} catch (IOException e) {
			Log.d(Constants.TAG, "createNoMedia失败-->" + e.toString());
		}
	}

	/**
	 * 删除下载任务在本地的文件（尚未开始下载的任务没有本地路径）
	 */
	public static void deleteListFile(List<DownloadInfo> list) {
		for (DownloadInfo info : list) {
			String localUrl = info.getLocalUrl();
			// Tasks with a null or empty local path are skipped.
			if (localUrl != null && !"".equals(localUrl)) {
				File file = new File(localUrl);
				if (file.exists()) {
					// The delete result is only logged; a file that cannot be deleted remains on
					// disk and no error is raised.
					Log.d(Constants.TAG, "deleteListFile-->" + localUrl + ":" + file.delete());
				}
			}
		}
	}

	/**
	 * 获取wifi的mac地址
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A null connection info gives an empty string; otherwise the address is returned exactly
		// as the platform reports it.
		if (info == null) {
			return "";
		}
		return info.getMacAddress();
	}

	/**
	 * 获取版本名称（versionName）
	 */
	public static String getVersion(Context context) throws Exception {
		// A failed package lookup reaches the caller as the declared Exception.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * 获取当前系统的api版本
	 */
	public static String getCurrentapiVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * 收起通知栏；系统不允许时什么也不做
	 */
	public static void hideStatusBar(Context context) {
		try {
			Object service = context.getSystemService("statusbar");
			Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
			Method collapse;
			// The method is looked up through reflection on the status bar service: API 16 and
			// earlier use collapse, later versions use collapsePanels.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarManager.getMethod("collapse");
			} else {
				collapse = statusBarManager.getMethod("collapsePanels");
			}
			collapse.invoke(service);
		} catch (Exception e) {
			Log.d(Constants.TAG, "hideStatusBar-->" + e.toString());
		}
	}
}
