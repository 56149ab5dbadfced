package com.nortator.a.util;

/**
 * 下载管理页面的"编辑/取消"按钮，由当前标签页的列表响应
 */
public interface EditButtonListener {

	/**
	 * 编辑状态已切换（见DownLoadPagerScrollerFragment.isEditStatus）
	 */
	public void tabEditButton();
}
