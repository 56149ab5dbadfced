/*
 * Wraps an activity's content in a swipe-to-close panel and finishes the activity once the panel
 * has slid out. Two static flags, shared by every instance, block a new swipe while a list or a
 * seek bar is being dragged.
 */
package com.nortator.a.swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.a.weight.LeftSliderLayout;

/**
 * 包住 Activity 内容的布局：像 LeftSliderLayout 一样右滑，滑出时关闭 Activity。
 * 列表正在上下拖动（setTouchListView）或拖动进度条（setTouchSeekbar）时不开始滑动。
 */
public class SwipeBackLayout extends LeftSliderLayout {

	/** 列表正在被拖动 */
	private static boolean isTouchListView = false;
	/** 进度条正在被拖动 */
	private static boolean isTouchSeekbar = false;

	public SwipeBackLayout(Context context) {
		super(context, null);
	}

	/**
	 * The flag stays set until a caller clears it, and while it is true no screen can start a
	 * swipe.
	 */
	public static void setTouchListView(boolean touchListView) {
		isTouchListView = touchListView;
	}

	public static void setTouchSeekbar(boolean touchSeekbar) {
		isTouchSeekbar = touchSeekbar;
	}

	@Override
	protected boolean canSlide() {
		// Replaces the parent's shared switch entirely, so LeftSliderLayout.setEnable has no
		// effect on this layout.
		return !isTouchListView && !isTouchSeekbar;
	}

	/**
	 * 把 DecorView 下的内容移到本布局里，再把本布局放回 DecorView；滑出时关闭 Activity
	 */
	public void attachToActivity(final Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is taken as the whole window content; it moves under this
		// layout, which then takes its place in the decor.
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
		setOnLeftSliderLayoutListener(new OnLeftSliderLayoutStateListener() {
			@Override
			public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
				activity.finish();
			}

			@Override
			public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
				// Returning true lets the panel consider every touch event for a drag.
				return true;
			}
		});
	}
}
