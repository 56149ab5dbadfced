/*
 * Wraps any subclass's layout, once it is set, so that a rightward swipe finishes the activity.
 */
package com.nortator.a.swipeback;

import android.app.Activity;

/**
 * 可以右滑关闭的 Activity：setContentView 之后，内容被包进一个 SwipeBackLayout
 */
public class SwipeBackActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after super so the inflated content already sits under the decor view, ready to be
		// moved.
		new SwipeBackLayout(this).attachToActivity(this);
	}
}
