/*
 * Adds paging to a list through a footer row built in code that shows one of three states. Tapping
 * the footer, or seeing it during a real scroll, calls the listener once. The state field gates
 * requests, so the caller must call onLoadMoreComplete before the next page can be asked for, or
 * onLoadMoreComplete_full to stop for good. The view is its own scroll listener and tracks the
 * scroll state, so scroll callbacks fired by layout alone never start a load.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortator.a.util.Constants;

/**
 * 带“加载更多”底栏的 ListView：滑动中看到最后一行，或点一下底栏，就请求下一页，
 * 直到调用 onLoadMoreComplete 之前不再重复请求；onLoadMoreComplete_full 之后显示“已全部加载”，不再请求。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 可以加载更多 */
	private static final int STATE_IDLE = 0;
	/** 正在加载 */
	private static final int STATE_LOADING = 1;
	/** 已全部加载 */
	private static final int STATE_FULL = 2;

	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Only showState writes this, and loadMore acts only while it is STATE_IDLE.
	 */
	private int mState = STATE_IDLE;
	/**
	 * Kept from onScrollStateChanged so onScroll can tell a user or fling scroll from a layout
	 * pass.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	private LinearLayout mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
		setOnScrollListener(this);
	}

	/**
	 * 底栏：小圆圈加一行文字
	 */
	private void initFooter(Context context) {
		// 12dp converted to pixels for this screen's density; the text gets half of it on its left
		// as the gap after the progress circle.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.HORIZONTAL);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(padding, padding, padding, padding);

		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterView.addView(mFooterProgress);

		mFooterText = new TextView(context);
		mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mFooterText.setTextColor(Color.parseColor("#888888"));
		mFooterText.setPadding(padding / 2, 0, 0, 0);
		mFooterView.addView(mFooterText);

		// The footer is added as not selectable, so taps are handled by this listener rather than
		// as a list item click.
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// 底栏要在 setAdapter 之前加上
		addFooterView(mFooterView, null, false);
		// Sets both the starting footer text and mState.
		showState(STATE_IDLE);
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * 这一页加载完了，还可以继续加载
	 */
	public void onLoadMoreComplete() {
		showState(STATE_IDLE);
	}

	/**
	 * 全部加载完了，不再请求
	 */
	public void onLoadMoreComplete_full() {
		showState(STATE_FULL);
	}

	private void loadMore() {
		// Drops the request while a page is loading, after everything has loaded, or when no
		// listener is set, so repeated onScroll calls at the bottom fire only once.
		if (mState != STATE_IDLE || mOnLoadMoreListener == null) {
			return;
		}
		Log.d(Constants.TAG, "PullToRefreshListView loadMore");
		// The state changes before the listener runs, so a listener that calls onLoadMoreComplete
		// synchronously leaves the footer idle instead of having it overwritten with loading.
		showState(STATE_LOADING);
		mOnLoadMoreListener.onLoadMore();
	}

	private void showState(int state) {
		mState = state;
		switch (state) {
		case STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText("正在加载...");
			break;
		case STATE_FULL:
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText("已全部加载");
			break;
		default:
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText("加载更多...");
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 只在手指或惯性滑动中触发，布局时的回调不算；底栏也算一行，看到它就是到底了
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Example: 12 rows plus the footer give totalItemCount 13; with items 5 to 12 on
			// screen, 5 + 8 = 13, so a load is asked for.
			loadMore();
		}
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
