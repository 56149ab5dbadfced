/*
 * Shows one equal-width title per tab in a row, with a 3dp bar one tab wide drawn under them. The
 * bar's place is counted in pages: setDefaultTab puts it on a whole page, and onScroll turns the
 * pager's pixel offset into pages while the user swipes. setCurrentTab only recolours the titles.
 * initTitles must run first, since onScroll and the title clicks use the stored pager.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.a.datas.StorytellingTabData;

import java.util.ArrayList;

/**
 * 分类页（今日最热 / 最近更新）ViewPager 上方的标题栏：每个选项卡一个等宽标题，点标题切到那一页，
 * 下面的横条随 ViewPager 的滑动移动。
 */
public class StorytellingTitleIndicator extends LinearLayout {

	private static final int COLOR_SELECTED = Color.parseColor("#FF8800");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");

	private ViewPager mPager;
	private ArrayList<TextView> mTitles = new ArrayList<TextView>();
	/** 横条的位置，以页为单位（1.5 即第二、三页中间） */
	private float mScrollPages;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mLineHeight;

	public StorytellingTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mPaint.setColor(COLOR_SELECTED);
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
	}

	/**
	 * 按选项卡建标题
	 */
	public void init(ArrayList<StorytellingTabData> tabs, ViewPager pager) {
		ArrayList<String> names = new ArrayList<String>();
		for (StorytellingTabData tab : tabs) {
			names.add(tab.getName());
		}
		initTitles(names, pager);
	}

	/**
	 * 每个名字建一个等宽标题，点击切到对应页
	 */
	protected void initTitles(ArrayList<String> names, ViewPager pager) {
		mPager = pager;
		// Clearing first lets init be called again without doubling the titles.
		removeAllViews();
		mTitles.clear();
		for (int i = 0; i < names.size(); i++) {
			// A final copy, so each click listener keeps its own page index.
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(names.get(i));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTextColor(COLOR_NORMAL);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the row evenly among the titles.
			addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mTitles.add(title);
		}
	}

	/**
	 * 默认选中的选项卡，横条直接放到那里
	 */
	public void setDefaultTab(int index) {
		mScrollPages = index;
		setCurrentTab(index);
	}

	/**
	 * 选中的标题变色
	 */
	public void setCurrentTab(int index) {
		for (int i = 0; i < mTitles.size(); i++) {
			mTitles.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
	}

	/**
	 * ViewPager 滑到的绝对位置（像素，含页间距）
	 */
	public void onScroll(int scrollX) {
		// Example: 1080px pages with a 20px margin and scrollX 550 give 550 / 1100 = 0.5, so the
		// bar sits halfway between the first two titles.
		mScrollPages = (float) scrollX / (mPager.getWidth() + mPager.getPageMargin());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children first, so the bar is drawn on top of the titles.
		super.dispatchDraw(canvas);
		if (mTitles.isEmpty()) {
			return;
		}
		// Example: a 720px row with 3 titles gives 240px tabs; mScrollPages 1.5 puts the bar from
		// 360 to 600.
		float tabWidth = (float) getWidth() / mTitles.size();
		float left = mScrollPages * tabWidth;
		canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mPaint);
	}
}
