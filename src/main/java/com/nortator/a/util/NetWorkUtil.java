/*
 * Checks whether the active network is Wi-Fi, and opens the system wireless settings screen from
 * any kind of context.
 */
package com.nortator.a.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络类型判断和网络设置界面
 */
public class NetWorkUtil {

	/**
	 * 当前使用的网络是否为wifi
	 */
	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the network type is checked, not whether the network is actually connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 打开系统的无线和网络设置界面；从服务等非Activity打开时需要新任务
	 */
	public static void startNetworkSettingActivity(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity requires a new task, or
			// the call throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
