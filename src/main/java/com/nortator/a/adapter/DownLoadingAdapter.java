/*
 * Fills the downloading list from DownLoadingFragment's static state: its download list supplies
 * the row count and every row's values, while its editOrNot flag and mCheckOrNotList choose
 * between status display and checkbox display. The list given to the constructor is stored, but
 * rows are read from the fragment's static list, so that list must be current whenever the adapter
 * is notified. Each row shows title, progress bar, speed, sizes and percent, with zero values left
 * blank.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.fragment.DownLoadingFragment;
import com.nortator.a.glqj.R;
import com.nortator.a.util.FormatUtil;

import java.util.ArrayList;

public class DownLoadingAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DownloadInfo> mDownloadIndoList;
	private LayoutInflater mInflater;

	public DownLoadingAdapter(ArrayList<DownloadInfo> mDownloadIndoList, Context context) {
		this.mContext = context;
		this.mDownloadIndoList = mDownloadIndoList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return DownLoadingFragment.mDownloadIndoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return DownLoadingFragment.mDownloadIndoList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		View returnview = convertview;
		ViewHolder holder = null;

		if (convertview == null) {

			returnview = mInflater.inflate(R.layout.item_downloading, null);
			holder = new ViewHolder();
			holder.rl_download_pause = (RelativeLayout) returnview.findViewById(R.id.rl_download_pause);
			holder.pb_progress = (ProgressBar) returnview.findViewById(R.id.pb_progress);
			holder.tv_title = (TextView) returnview.findViewById(R.id.tv_title);
			holder.tv_speed = (TextView) returnview.findViewById(R.id.tv_speed);
			holder.tv_total_size = (TextView) returnview.findViewById(R.id.tv_total_size);
			holder.tv_current_size = (TextView) returnview.findViewById(R.id.tv_current_size);
			holder.tv_percent = (TextView) returnview.findViewById(R.id.tv_percent);
			holder.tv_status = (TextView) returnview.findViewById(R.id.tv_status);
			holder.iv_status = (ImageView) returnview.findViewById(R.id.iv_status);
			holder.iv_check = (ImageView) returnview.findViewById(R.id.iv_check);
			holder.iv_divider = (ImageView) returnview.findViewById(R.id.iv_divider);

			returnview.setTag(holder);
		} else {
			holder = (ViewHolder) returnview.getTag();
		}

		// Only the first row hides its divider; the else branch restores it on views recycled from
		// row 0.
		if (position == 0) {
			holder.iv_divider.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_divider.setVisibility(View.VISIBLE);
		}

		// Percent is taken on a 0 to 100 scale: a download at 45 fills the bar to 45 of 100 and
		// shows "45%".
		holder.pb_progress.setMax(100);
		holder.pb_progress.setProgress(DownLoadingFragment.mDownloadIndoList.get(position).getPercent());

		holder.tv_title.setText(DownLoadingFragment.mDownloadIndoList.get(position).getTitle() + "");

		// A speed of 0 leaves the text blank instead of showing "0kb/s"; the same zero rule
		// applies to total size, current size and percent below.
		if (DownLoadingFragment.mDownloadIndoList.get(position).getDownloadSpeed() == 0) {
			holder.tv_speed.setText("");
		} else {
			holder.tv_speed.setText(DownLoadingFragment.mDownloadIndoList.get(position).getDownloadSpeed() + "kb/s");
		}
		if (0 == DownLoadingFragment.mDownloadIndoList.get(position).getTotalSize()) {
			holder.tv_total_size.setText("");
		} else {
			holder.tv_total_size.setText(FormatUtil.formatSize((long) DownLoadingFragment.mDownloadIndoList.get(position).getTotalSize()) + "");
		}
		if (0 == DownLoadingFragment.mDownloadIndoList.get(position).getCurrentPosition()) {
			holder.tv_current_size.setText("");
		} else {
			// The trailing slash makes the current size read as the first half of "current/total"
			// beside the total size view.
			holder.tv_current_size.setText(FormatUtil.formatSize((long) DownLoadingFragment.mDownloadIndoList.get(position).getCurrentPosition()) + "/");
		}
		if (DownLoadingFragment.mDownloadIndoList.get(position).getPercent() == 0) {
			holder.tv_percent.setText("");
		} else {
			holder.tv_percent.setText(DownLoadingFragment.mDownloadIndoList.get(position).getPercent() + "%");
		}

		// Outside edit mode the checkbox is hidden and the status icon and text follow status
		// codes 2 (paused, "暂停"), 3 (waiting, "等待") and 1 (downloading, "下载中").
		if (!DownLoadingFragment.editOrNot) {
			holder.iv_status.setVisibility(View.VISIBLE);
			holder.iv_check.setVisibility(View.INVISIBLE);
			if (DownLoadingFragment.mDownloadIndoList.get(position).getStatus() == 2) {
				holder.iv_status.setBackgroundResource(R.drawable.dd_stop);
				holder.tv_status.setText("暂停");
			} else if (DownLoadingFragment.mDownloadIndoList.get(position).getStatus() == 3) {
				holder.iv_status.setBackgroundResource(R.drawable.dd_wait);
				holder.tv_status.setText("等待");
			} else if (DownLoadingFragment.mDownloadIndoList.get(position).getStatus() == 1) {
				holder.tv_status.setText("下载中");
				holder.iv_status.setBackgroundResource(R.drawable.dd_download);
			}
		} else {
			holder.iv_status.setVisibility(View.INVISIBLE);
			holder.tv_status.setText("");
			holder.iv_check.setVisibility(View.VISIBLE);

			// mCheckOrNotList is indexed by the same position as the download list, so in edit
			// mode it must hold at least as many entries as that list.
			if (DownLoadingFragment.mCheckOrNotList.get(position)) {
				holder.iv_check.setImageResource(R.drawable.cingle_box_active);
			} else {
				holder.iv_check.setImageResource(R.drawable.cingle_box);
			}
		}
		return returnview;
	}

	class ViewHolder {
		RelativeLayout rl_download_pause;
		ProgressBar pb_progress;
		TextView tv_title;
		TextView tv_speed;
		TextView tv_total_size;
		TextView tv_current_size;
		TextView tv_percent;
		TextView tv_status;
		ImageView iv_status;
		ImageView iv_check;
		ImageView iv_divider;
	}

}
