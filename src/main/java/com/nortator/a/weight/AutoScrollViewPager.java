/*
 * A ViewPager that turns its own pages on a main-thread Handler. startAutoScroll schedules a
 * runnable that animates one page forward, wraps to the first page after the last and reschedules
 * itself. This repeats until the view is detached.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager：startAutoScroll 之后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 默认轮播间隔（毫秒） */
	private long mInterval = 3000;
	private Handler mHandler = new Handler();

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With no adapter or no pages nothing moves, but the runnable still reschedules, so
			// pages added later start cycling.
			if (adapter != null && adapter.getCount() > 0) {
				int next = getCurrentItem() + 1;
				// With three pages, moving on from index 2 gives 3, which wraps to 0.
				if (next >= adapter.getCount()) {
					next = 0;
				}
				setCurrentItem(next, true);
			}
			// The delay is read each time, so a new setInterval takes effect at the next
			// reschedule.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 轮播间隔（毫秒）
	 */
	public void setInterval(long interval) {
		mInterval = interval;
	}

	/**
	 * 开始轮播，第一次翻页在一个间隔之后
	 */
	public void startAutoScroll() {
		// Removing first keeps repeated starts from queuing two loops that would each turn a page.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 页面关闭后不再翻页
		mHandler.removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}
}
