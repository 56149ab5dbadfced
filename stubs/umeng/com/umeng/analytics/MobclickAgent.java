// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no package
// registry serves. Analytics is not rebuilt here: every call records nothing and only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 统计接口的替身：只保留项目调用的静态方法，不采集、不上报任何数据。
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static boolean debugMode = false;

	private MobclickAgent() {
	}

	/**
	 * 页面（Activity）进入前台
	 */
	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	/**
	 * 页面（Activity）离开前台
	 */
	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	/**
	 * 页面（Fragment）开始
	 */
	public static void onPageStart(String pageName) {
		log("onPageStart " + pageName);
	}

	/**
	 * 页面（Fragment）结束
	 */
	public static void onPageEnd(String pageName) {
		log("onPageEnd " + pageName);
	}

	/**
	 * 是否按Activity统计页面时长；这里没有统计，什么也不做
	 */
	public static void openActivityDurationTrack(boolean open) {
		log("openActivityDurationTrack " + open);
	}

	/**
	 * 调试模式：打开后各调用写一行日志
	 */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
