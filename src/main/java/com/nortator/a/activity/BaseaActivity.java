/*
 * Base for fragment activities. getContext returns the activity itself once onCreate has run, and
 * null before that. Because iniView is package-private, only subclasses in this package can
 * implement it.
 */
package com.nortator.a.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 首页的基类：mContext 在 onCreate 里设好，子类在 setContentView 之后自己调用 iniView
 */
public abstract class BaseaActivity extends FragmentActivity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 找到并设置页面上的控件
	 */
	abstract void iniView();
}
