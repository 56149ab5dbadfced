/*
 * Holds one app-wide Volley request queue, created when init is called with a context.
 */
package com.nortator.a.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用的Volley请求队列
 */
public class CommonVolley {

	private static RequestQueue mRequestQueue;

	/**
	 * 在Application中初始化一次
	 */
	public static void init(Context context) {
		// Calling init again replaces the stored queue with a new one.
		mRequestQueue = Volley.newRequestQueue(context);
	}
}
