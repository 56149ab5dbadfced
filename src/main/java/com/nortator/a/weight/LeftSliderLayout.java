/*
 * A FrameLayout whose content the user can drag to the right; on release the content either slides
 * out to close or slides back to rest. onInterceptTouchEvent takes over from children only for a
 * clear rightward horizontal drag, and onTouchEvent then moves the content with the finger through
 * negative scroll values. On release, startScroll drives a Scroller that a self-posting runnable
 * steps every 16 ms, and the end of a closing slide is reported to the listener with false. The
 * enable switch is static and shared by every instance, and subclasses may replace canSlide.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nortator.a.util.Constants;

/**
 * 向右滑动关闭的面板：手指向右拖动时内容跟着移动，松手时超过宽度的三分之一就把内容滑出并通知监听者关闭，
 * 否则滑回原位。setEnable(false) 时不拦截任何触摸（例如子 ViewPager 不在第一页时）。
 */
public class LeftSliderLayout extends FrameLayout {

	/** 动画每帧的间隔（毫秒） */
	private static final int FRAME_DELAY = 16;
	/** 滑出/滑回的时长（毫秒） */
	private static final int SCROLL_DURATION = 300;

	/** 所有面板共用的开关 */
	private static boolean mEnable = true;

	private OnLeftSliderLayoutStateListener mListener;
	private Scroller mScroller;
	private int mTouchSlop;
	/**
	 * The touch-down position; it is reset when a drag begins so that movement is measured from
	 * the point where dragging started.
	 */
	private float mDownX, mDownY;
	/** 正在跟随手指滑动 */
	private boolean mIsDragging;
	/** 正在滑出，结束时通知关闭 */
	private boolean mIsClosing;

	/**
	 * Steps the Scroller about every 16 ms until it finishes, then snaps to the final offset so no
	 * partial gap is left.
	 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			} else {
				scrollTo(mScroller.getFinalX(), 0);
				if (mIsClosing) {
					// Cleared before the listener runs, so the callback already sees the layout as
					// not closing.
					mIsClosing = false;
					Log.d(Constants.TAG, "LeftSliderLayout closed");
					if (mListener != null) {
						mListener.OnLeftSliderLayoutStateChanged(false);
					}
				}
			}
		}
	};

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The platform touch slop is the movement in pixels a finger must exceed before a move
		// counts as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 打开或关闭右滑关闭功能
	 */
	public static void setEnable(boolean enable) {
		mEnable = enable;
	}

	/**
	 * 现在能否右滑
	 */
	protected boolean canSlide() {
		return mEnable;
	}

	public void setOnLeftSliderLayoutListener(OnLeftSliderLayoutStateListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a close animation runs, every touch goes straight to the children and no new drag
		// can start.
		if (!canSlide() || mIsClosing) {
			return false;
		}
		// 监听者看到每一个事件（按下时它记下位置），返回 false 的事件不拦截
		if (mListener != null && !mListener.OnLeftSliderLayoutInterceptTouch(ev)) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = Math.abs(ev.getY() - mDownY);
			// 明显向右的横向拖动才交给面板
			if (dx > mTouchSlop && dx > dy) {
				mIsDragging = true;
				// Resetting the start point makes the content follow from here instead of jumping
				// by the slop distance.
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
		if (!canSlide() || mIsClosing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子 View 接收的按下也从这里开始拖动
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// The same test as in interception, for drags that arrive here directly; dx is set to
			// 0 so the content does not jump.
			if (!mIsDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mIsDragging = true;
				mDownX = ev.getX();
				dx = 0;
			}
			// A negative scrollX shifts the content right, so a finger 100 pixels right gives
			// scrollTo(-100, 0); leftward movement is clamped to 0.
			if (mIsDragging) {
				// 只能向右拖，内容不越过左边
				scrollTo(-(int) Math.max(0, dx), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				mIsDragging = false;
				// The close threshold is a third of the width; on a 720-pixel view the content
				// must be more than 240 pixels to the right when released.
				if (-getScrollX() > getWidth() / 3) {
					// A target of minus the width slides the content fully off to the right.
					startScroll(-getWidth(), true);
				} else {
					startScroll(0, false);
				}
			}
			return true;
		default:
			break;
		}
		// Other actions, such as a second pointer, fall through to FrameLayout's handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 从当前位置滑到 toX，closing 为 true 时滑完通知关闭
	 */
	private void startScroll(int toX, boolean closing) {
		mIsClosing = closing;
		// Any running animation is cancelled first so that two runnables never step the same
		// Scroller.
		removeCallbacks(mScrollRunnable);
		// Scroller takes a start and a distance, so the distance is the target minus the current
		// offset; going from -300 back to 0 is +300.
		mScroller.startScroll(getScrollX(), 0, toX - getScrollX(), 0, SCROLL_DURATION);
		postDelayed(mScrollRunnable, FRAME_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the frame loop so no more frames are posted once the view is detached.
		removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	public interface OnLeftSliderLayoutStateListener {
		/**
		 * 面板状态改变；滑出关闭时 bIsOpen 为 false
		 */
		void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		/**
		 * 是否允许面板拦截这个触摸事件
		 */
		boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}
}
