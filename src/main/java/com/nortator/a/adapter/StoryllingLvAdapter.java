/*
 * Lays out StorytellingItemData entries three to a row for a list, so each list row covers three
 * consecutive data items. getCount turns the item count into a row count and caches it in mCount,
 * and getView uses that cached count to find the last row and hide its unused slots. Each filled
 * slot shows a title, a shared reflected frame bitmap and a poster loaded through the image
 * loader. Tapping a poster adds a DetailPagerScrollerFragment for that item to the container on
 * the back stack. setData stores the caller's list directly and addData appends to it.
 */
package com.nortator.a.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.glqj.R;
import com.nortator.a.util.BitmapUtil;

import java.util.ArrayList;

import me.evdanor.android.imageloader.ImageLoader;

/**
 * 分类Item的适配器
 */
public class StoryllingLvAdapter extends BaseAdapter {
	/**
	 * Number of three-item rows, last worked out by getCount; getView relies on it, so getCount
	 * must run before rows are bound.
	 */
	private int mCount = 0;
	private String category;
	/**
	 * One reflected frame bitmap is shared by every slot. It stays null if decoding ran out of
	 * memory.
	 */
	private Bitmap mFrameBitmap;
	private FragmentManager mManager;
	/**
	 * 屏幕高度按几行划分
	 */
	public int ROW_NUMBER = 4;
	/**
	 * 设置布局数据
	 */
	private AbsListView.LayoutParams param;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private ArrayList<StorytellingItemData> mStorytellingItemDataLists;

	public StoryllingLvAdapter(Activity mContext, FragmentManager mManager, String category) {
		this.mManager = mManager;
		this.category = category;
		mImageLoader = ImageLoader.getInstance(mContext);

		inflater = LayoutInflater.from(mContext);
		// Every row is given a fixed height of screenHeight / ROW_NUMBER, so four rows fill the
		// screen. ROW_NUMBER is read only here, so changing it later has no effect on this
		// adapter.
		param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				HomeTabPagerScrollerFragmentActivity.screenHeight / ROW_NUMBER);

		// An OutOfMemoryError is caught and logged so that the adapter can still be built, only
		// without the frame image.
		try {
			Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.book_aframe);
			mFrameBitmap = BitmapUtil.createReflectedImage(mBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	public void setData(ArrayList<StorytellingItemData> data) {
		// Keeps the caller's list itself rather than a copy, so addData later changes that same
		// list.
		mStorytellingItemDataLists = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<StorytellingItemData> data) {

		// Appends to the existing list when there is one. Otherwise the new list becomes the data
		// through setData.
		if (mStorytellingItemDataLists != null) {
			mStorytellingItemDataLists.addAll(data);
			notifyDataSetChanged();
		} else {
			setData(data);
		}

	}

	@Override
	public int getCount() {
		if (mStorytellingItemDataLists != null) {
			// Rounds up to whole rows: 7 items give 7 / 3 + 1 = 3 rows, while 6 items give exactly
			// 2.
			if (mStorytellingItemDataLists.size() % 3 != 0)
				mCount = mStorytellingItemDataLists.size() / 3 + 1;
			else
				mCount = mStorytellingItemDataLists.size() / 3;
		}
		// A null or empty list gives 0 rows whatever mCount was before.
		return mStorytellingItemDataLists == null || mStorytellingItemDataLists.size() == 0 ? 0 : mCount;
	}

	@Override
	public Object getItem(int position) {
		// A row stands for three items rather than one, so no single item or id is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_commentary_new, null);
			mViewholder = new ViewHolder();
			mViewholder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			// The fixed row height is applied only when the view is first inflated; recycled views
			// keep it.
			mViewholder.ll_item.setLayoutParams(param);
			mViewholder.iv_poster1 = (ImageView) convertView.findViewById(R.id.iv_poster1);
			mViewholder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			mViewholder.iv_book_aframe1 = (ImageView) convertView.findViewById(R.id.iv_book_aframe1);

			mViewholder.iv_poster2 = (ImageView) convertView.findViewById(R.id.iv_poster2);
			mViewholder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
			mViewholder.iv_book_aframe2 = (ImageView) convertView.findViewById(R.id.iv_book_aframe2);

			mViewholder.iv_poster3 = (ImageView) convertView.findViewById(R.id.iv_poster3);
			mViewholder.tv_title3 = (TextView) convertView.findViewById(R.id.tv_title3);
			mViewholder.iv_book_aframe3 = (ImageView) convertView.findViewById(R.id.iv_book_aframe3);
			convertView.setTag(mViewholder);
		} else {
			mViewholder = (ViewHolder) convertView.getTag();
		}
		// 最后一排的item隐藏不够3个，显示的个数的空位
		if (mCount - 1 == position) {
			// Recycled rows may still have slots hidden from an earlier last-row bind, so every
			// slot is shown first. For example, with 7 items the last row is position 2: slot 1
			// shows index 6, while indexes 7 and 8 are past the end, so slots 2 and 3 are hidden.
			setAllViewVisible(mViewholder);
			initViewAndListener(position * 3, mViewholder.iv_book_aframe1, mViewholder.tv_title1,
					mViewholder.iv_poster1);
			if (position * 3 + 1 < mStorytellingItemDataLists.size()) {
				initViewAndListener(position * 3 + 1, mViewholder.iv_book_aframe2, mViewholder.tv_title2,
						mViewholder.iv_poster2);
			} else {
				mViewholder.tv_title2.setVisibility(View.INVISIBLE);
				mViewholder.iv_poster2.setVisibility(View.INVISIBLE);
				mViewholder.iv_book_aframe2.setVisibility(View.INVISIBLE);
			}
			if (position * 3 + 2 < mStorytellingItemDataLists.size()) {
				initViewAndListener(position * 3 + 2, mViewholder.iv_book_aframe3, mViewholder.tv_title3,
						mViewholder.iv_poster3);
			} else {
				mViewholder.tv_title3.setVisibility(View.INVISIBLE);
				mViewholder.iv_poster3.setVisibility(View.INVISIBLE);
				mViewholder.iv_book_aframe3.setVisibility(View.INVISIBLE);
			}
		} else {
			setAllViewVisible(mViewholder);
			// Rows before the last always hold three real items, so all three slots are bound
			// without bounds checks.
			initViewAndListener(position * 3, mViewholder.iv_book_aframe1, mViewholder.tv_title1,
					mViewholder.iv_poster1);
			initViewAndListener(position * 3 + 1, mViewholder.iv_book_aframe2, mViewholder.tv_title2,
					mViewholder.iv_poster2);
			initViewAndListener(position * 3 + 2, mViewholder.iv_book_aframe3, mViewholder.tv_title3,
					mViewholder.iv_poster3);
		}

		return convertView;
	}

	/**
	 * 最多显示3列，全部显示可见
	 * 
	 * @param mViewholder
	 */
	private void setAllViewVisible(ViewHolder mViewholder) {
		mViewholder.tv_title1.setVisibility(View.VISIBLE);
		mViewholder.iv_poster1.setVisibility(View.VISIBLE);
		mViewholder.iv_book_aframe1.setVisibility(View.VISIBLE);

		mViewholder.tv_title2.setVisibility(View.VISIBLE);
		mViewholder.iv_poster2.setVisibility(View.VISIBLE);
		mViewholder.iv_book_aframe2.setVisibility(View.VISIBLE);

		mViewholder.tv_title3.setVisibility(View.VISIBLE);
		mViewholder.iv_poster3.setVisibility(View.VISIBLE);
		mViewholder.iv_book_aframe3.setVisibility(View.VISIBLE);
	}

	/**
	 * 画面初始化数据
	 * 
	 * @param position
	 * @param iv_book_aframe
	 * @param tv_title
	 * @param iv_poster
	 */
	private void initViewAndListener(final int position, ImageView iv_book_aframe, TextView tv_title,
			ImageView iv_poster) {
		// Indexes past the end of the list leave the slot as it was, so the caller decides whether
		// to hide it.
		if (position < mStorytellingItemDataLists.size()) {
			tv_title.setText(mStorytellingItemDataLists.get(position).getTitle());
			iv_book_aframe.setImageBitmap(mFrameBitmap);
			// Any exception from the image load is logged so that the title, frame and click
			// listener are still set up.
			try {
				mImageLoader.display(mStorytellingItemDataLists.get(position).getPoster_180_260(), iv_poster,
						NortatorAudioApplication.mDisplayOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}

			iv_poster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle nbundle = new Bundle();
					// The item is looked up by position when the tap happens, so the list must
					// still hold that index then.
					nbundle.putString("bookid", mStorytellingItemDataLists.get(position).getId());
					nbundle.putString("category", category);
					DetailPagerScrollerFragment secondFragment = DetailPagerScrollerFragment.getInstance(nbundle);
					secondFragment.setArguments(nbundle);

					FragmentTransaction transaction = mManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
					transaction.add(R.id.container, secondFragment);
					// Putting the transaction on the back stack lets the back key remove the
					// detail fragment and return to this list.
					transaction.addToBackStack(null);
					transaction.commit();
				}
			});
		}
	}

	class ViewHolder {
		private LinearLayout ll_item;
		private ImageView iv_poster1;
		private TextView tv_title1;
		private ImageView iv_book_aframe1;

		private ImageView iv_poster2;
		private TextView tv_title2;
		private ImageView iv_book_aframe2;

		private ImageView iv_poster3;
		private TextView tv_title3;
		private ImageView iv_book_aframe3;

	}

}
