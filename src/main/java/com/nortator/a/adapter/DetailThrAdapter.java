/*
 * Lays out story items as a grid of three per ListView row, each slot holding a poster, a title
 * and a reflected frame image. getCount turns the item count into a row count and caches it in
 * mCount, which getView uses to spot the last, possibly partial row. Each bound poster gets a
 * click listener that pops the top back-stack entry, drops the last record from the application's
 * shared FrgMag list and adds a detail fragment for that item. Data arrives through setData or
 * addData, and changeCategory sets the category passed to the detail screen.
 */
package com.nortator.a.adapter;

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
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.glqj.R;
import com.nortator.a.util.BitmapUtil;

import java.util.ArrayList;

import me.evdanor.android.imageloader.ImageLoader;

public class DetailThrAdapter extends BaseAdapter {
	private Activity mContext;
	private ImageLoader mImageLoader;
	private ArrayList<StorytellingItemData> mStorytellingItemDataLists;
	private int mCount = 0;
	/**
	 * This divisor is read only in the constructor, so changing it later does not resize rows
	 * already configured.
	 */
	public int ROW_NUMBER = 4;

	private AbsListView.LayoutParams param;

	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();

	private FragmentManager mManager;
	
	private String category;
	private Bitmap mFrameBitmap;

	public DetailThrAdapter(Activity context, FragmentManager mManager, String category) {
		this.mManager = mManager;
		this.mContext = context;
		this.category = category;
		mImageLoader = ImageLoader.getInstance(mContext);
		
		// With a static screenHeight of 1920, each row is 1920 / 4 = 480 pixels high; the height
		// is fixed when the adapter is built.
		param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, HomeTabPagerScrollerFragmentActivity.screenHeight / ROW_NUMBER);
		try{
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_aframe);
			mFrameBitmap = BitmapUtil.createReflectedImage(bm);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	
	public void changeCategory(String category){
		// No refresh is needed: click listeners read this field when clicked, so rows already
		// bound pick up the new category at once.
		this.category = category;
	}

	public void setData(ArrayList<StorytellingItemData> data) {
		mStorytellingItemDataLists = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<StorytellingItemData> data) {
		if (mStorytellingItemDataLists != null){
			// Items are appended to the very list handed to setData, so the caller's list grows as
			// well.
			mStorytellingItemDataLists.addAll(data);
			notifyDataSetChanged();
		}else{
			setData(data);
		}
	}

	@Override
	public int getCount() {
		if (mStorytellingItemDataLists != null) {
			// Rounds up to whole rows: 7 items give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, the last
			// holding only item 6; 6 items give exactly 2 rows.
			if (mStorytellingItemDataLists.size() % 3 != 0) {
				mCount = mStorytellingItemDataLists.size() / 3 + 1;
			} else {
				mCount = mStorytellingItemDataLists.size() / 3;
			}
			return mStorytellingItemDataLists.size() == 0 ? 0 : mCount;
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {
		LayoutInflater inflater = mContext.getLayoutInflater();

		ViewHolder mViewholder = null;

		if (convertview == null) {
			convertview = inflater.inflate(R.layout.item_commentary_new, arg2, false);

			mViewholder = new ViewHolder();

			mViewholder.ll_item = (LinearLayout) convertview.findViewById(R.id.ll_item);

			mViewholder.ll_item.setLayoutParams(param);
			mViewholder.iv_poster1 = (ImageView) convertview.findViewById(R.id.iv_poster1);
			mViewholder.tv_title1 = (TextView) convertview.findViewById(R.id.tv_title1);
			mViewholder.iv_book_aframe1 = (ImageView) convertview.findViewById(R.id.iv_book_aframe1);
			mViewholder.iv_poster2 = (ImageView) convertview.findViewById(R.id.iv_poster2);
			mViewholder.tv_title2 = (TextView) convertview.findViewById(R.id.tv_title2);
			mViewholder.iv_book_aframe2 = (ImageView) convertview.findViewById(R.id.iv_book_aframe2);
			mViewholder.iv_poster3 = (ImageView) convertview.findViewById(R.id.iv_poster3);
			mViewholder.tv_title3 = (TextView) convertview.findViewById(R.id.tv_title3);
			mViewholder.iv_book_aframe3 = (ImageView) convertview.findViewById(R.id.iv_book_aframe3);

			convertview.setTag(mViewholder);
		} else {
			mViewholder = (ViewHolder) convertview.getTag();
		}
		// mCount holds whatever the last getCount call stored, so this test relies on the ListView
		// having asked for the count after the data changed.
		if ((mCount - 1) == position) {
			// a recycled row may still have slots hidden from an earlier last row
			setAllViewVisible(mViewholder);

			initViewAndListener(position * 3, mViewholder.iv_book_aframe1, mViewholder.tv_title1, mViewholder.iv_poster1);
			// For 7 items the last row is position 2; slot two would be index 7, not below 7, so
			// slots two and three are set INVISIBLE, which keeps the row's spacing.
			if (position * 3 + 1 < mStorytellingItemDataLists.size()) {
				initViewAndListener((position * 3 + 1), mViewholder.iv_book_aframe2, mViewholder.tv_title2, mViewholder.iv_poster2);
			} else {
				mViewholder.tv_title2.setVisibility(View.INVISIBLE);
				mViewholder.iv_poster2.setVisibility(View.INVISIBLE);
				mViewholder.iv_book_aframe2.setVisibility(View.INVISIBLE);
			}
			if (position * 3 + 2 < mStorytellingItemDataLists.size()) {
				initViewAndListener((position * 3 + 2), mViewholder.iv_book_aframe3, mViewholder.tv_title3, mViewholder.iv_poster3);
			} else {
				mViewholder.tv_title3.setVisibility(View.INVISIBLE);
				mViewholder.iv_poster3.setVisibility(View.INVISIBLE);
				mViewholder.iv_book_aframe3.setVisibility(View.INVISIBLE);
			}

		} else {
			// Rows before the last always have three items, so every slot is bound.
			setAllViewVisible(mViewholder);

			initViewAndListener(position * 3, mViewholder.iv_book_aframe1, mViewholder.tv_title1, mViewholder.iv_poster1);
			initViewAndListener((position * 3 + 1), mViewholder.iv_book_aframe2, mViewholder.tv_title2, mViewholder.iv_poster2);
			initViewAndListener((position * 3 + 2), mViewholder.iv_book_aframe3, mViewholder.tv_title3, mViewholder.iv_poster3);

		}

		return convertview;
	}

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

	private void initViewAndListener(final int position, ImageView iv_book_aframe, TextView tv_title, ImageView iv_poster) {
		// An index past the end leaves the slot untouched, which is why getView hides empty slots
		// itself.
		if (position < mStorytellingItemDataLists.size()) {
			tv_title.setText(mStorytellingItemDataLists.get(position).getTitle());
			iv_book_aframe.setImageBitmap(mFrameBitmap);
			mImageLoader.display(mStorytellingItemDataLists.get(position).getPoster_180_260(), iv_poster, NortatorAudioApplication.mDisplayOptions);

			iv_poster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Bundle nbundle = new Bundle();
					// The item is looked up by index when clicked, so it reflects the list as it
					// is at that moment rather than when the row was bound.
					nbundle.putString("bookid", mStorytellingItemDataLists.get(position).getId());
					nbundle.putString("category", category);
					DetailPagerScrollerFragment secondFragment = DetailPagerScrollerFragment.getInstance(nbundle);
					secondFragment.setArguments(nbundle);
					FragmentTransaction transaction = mManager.beginTransaction();
					// The pop and the removal of the last FrgMag record happen before the detail
					// fragment is added to R.id.container and pushed on the back stack with a
					// slide-in animation.
					mManager.popBackStack();
					fragments.remove(fragments.size() - 1);
					transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
					transaction.add(R.id.container, secondFragment);

					transaction.addToBackStack(null);
					transaction.commit();
				}
			});

		}

	}

	class ViewHolder {
		private ImageView iv_poster1;
		private TextView tv_title1;
		private ImageView iv_book_aframe1;
		private ImageView iv_poster2;
		private TextView tv_title2;
		private ImageView iv_book_aframe2;
		private ImageView iv_poster3;
		private TextView tv_title3;
		private ImageView iv_book_aframe3;
		private LinearLayout ll_item;

	}

}
