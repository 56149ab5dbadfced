package com.nortator.a.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nortator.a.util.Constants;

/**
 * 包住 Activity 内容的布局：向右滑动超过宽度的一半时把内容滑出并关闭 Activity，否则滑回原位。
 * 列表正在上下拖动（setTouchListView）或拖动进度条（setTouchSeekbar）时不开始滑动。
 */
public class SwipeBackLayout extends FrameLayout {

	/** 动画每帧的间隔（毫秒） */
	private static final int FRAME_DELAY = 16;
	/** 滑出/滑回的时长（毫秒） */
	private static final int SCROLL_DURATION = 300;

	/** 列表正在被拖动 */
	private static boolean isTouchListView = false;
	/** 进度条正在被拖动 */
	private static boolean isTouchSeekbar = false;

	private Activity mActivity;
	private Scroller mScroller;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mIsDragging;
	/** 正在滑出，结束时关闭 Activity */
	private boolean mIsFinishing;

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			} else {
				scrollTo(mScroller.getFinalX(), 0);
				if (mIsFinishing) {
					Log.d(Constants.TAG, "SwipeBackLayout finish");
					mActivity.finish();
				}
			}
		}
	};

	public SwipeBackLayout(Context context) {
		super(context);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public static void setTouchListView(boolean touchListView) {
		isTouchListView = touchListView;
	}

	public static void setTouchSeekbar(boolean touchSeekbar) {
		isTouchSeekbar = touchSeekbar;
	}

	/**
	 * 把 DecorView 下的内容移到本布局里，再把本布局放回 DecorView
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsFinishing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTouchListView || isTouchSeekbar) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = Math.abs(ev.getY() - mDownY);
			// 明显向右的横向拖动才开始滑动
			if (dx > mTouchSlop && dx > dy) {
				mIsDragging = true;
				mDownX = ev.getX();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIsFinishing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子 View 接收的按下也从这里开始
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mIsDragging && !isTouchListView && !isTouchSeekbar
					&& dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mIsDragging = true;
				mDownX = ev.getX();
				dx = 0;
			}
			if (mIsDragging) {
				// 只能向右拖
				scrollTo(-(int) Math.max(0, dx), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				mIsDragging = false;
				if (-getScrollX() > getWidth() / 2) {
					startScroll(-getWidth(), true);
				} else {
					startScroll(0, false);
				}
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 从当前位置滑到 toX，finishing 为 true 时滑完关闭 Activity
	 */
	private void startScroll(int toX, boolean finishing) {
		mIsFinishing = finishing;
		removeCallbacks(mScrollRunnable);
		mScroller.startScroll(getScrollX(), 0, toX - getScrollX(), 0, SCROLL_DURATION);
		postDelayed(mScrollRunnable, FRAME_DELAY);
	}
}
