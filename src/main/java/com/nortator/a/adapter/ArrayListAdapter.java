package com.nortator.a.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters backed by an ArrayList. The list is kept by reference, not copied:
 * a caller that changes it afterwards calls notifyDataSetChanged itself. Subclasses write getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	/**
	 * Null until a list is set; the adapter then shows no rows.
	 */
	protected ArrayList<T> mList;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * 设置数据并刷新列表
	 */
	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// Throws if no list is set. This is not reached through getCount, which reports 0 rows
		// then.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids change whenever the list changes.
		return position;
	}
}
