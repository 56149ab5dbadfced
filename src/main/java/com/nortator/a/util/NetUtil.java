/*
 * Reports whether the device currently has an active network that is connected; having no active
 * network counts as not connected.
 */
package com.nortator.a.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接判断
 */
public class NetUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isConnnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
