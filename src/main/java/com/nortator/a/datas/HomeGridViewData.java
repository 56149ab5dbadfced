/*
 * Wraps one home grid result: a total count as a string and the list of grid items.
 */
package com.nortator.a.datas;

import java.util.ArrayList;

/**
 * 首页grid data,含总数与列表
 */
public class HomeGridViewData {

	/**
	 * Kept as given and not derived from list.size(), so it may differ from the number of items
	 * held.
	 */
	private String count;
	private ArrayList<HomeGridViewItemData> list;

	public HomeGridViewData() {
		super();
	}

	public HomeGridViewData(String count,
			ArrayList<HomeGridViewItemData> list) {
		super();
		this.count = count;
		this.list = list;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<HomeGridViewItemData> getList() {
		return list;
	}

	public void setList(ArrayList<HomeGridViewItemData> list) {
		this.list = list;
	}

}
