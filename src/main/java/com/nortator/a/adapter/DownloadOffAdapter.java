/*
 * Lists a program's episodes for offline download and marks each row as already cached, still
 * caching, or selectable. The constructor stores the episode list in a static field. init then
 * builds per-position status maps and loads the finished and unfinished download tasks from the
 * database once. getView matches each episode's source file against those tasks' URLs to flag its
 * position, then picks the row's label and checkbox from the flags. The maps and list are public
 * and static, so every instance shares them and each new adapter replaces them.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Download episode adapter
 */

public class DownloadOffAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Selection marks keyed by list position; getView only tests whether a key is present, so any
	 * stored Boolean, false included, shows a checked box.
	 */
	public static Map<Integer, Boolean> isSelected;
	/**
	 * Per-position download flags, all false after init; getView only ever sets entries to true,
	 * so a flag stays on until a new adapter rebuilds the maps.
	 */
	public static Map<Integer, Boolean> isCompletedMap, isUnCompletedMap;
	private LayoutInflater mInflater;
	private DetailEpisode mDetailEpisode;
	public static ArrayList<DetailEpisode> detailEpisodelist = new ArrayList<DetailEpisode>();
	private Dao dao;
	private ArrayList<DownloadInfo> mDownloadConpleteList;
	private ArrayList<DownloadInfo> mDownloadUnConpleteList;

	public DownloadOffAdapter(Context context,
			ArrayList<DetailEpisode> detailEpisodelists) {
		// Replaces the static list for every instance, so getCount and getView of an older adapter
		// also read the newest list.
		detailEpisodelist = detailEpisodelists;
		this.context = context;

		dao = Dao.getInstance(context);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		isCompletedMap = new HashMap<Integer, Boolean>();
		isUnCompletedMap = new HashMap<Integer, Boolean>();
		// Seeding each position with false lets getView unbox the flags without a null check; a
		// position at or beyond the list size at this moment has no entry.
		for (int i = 0; i < detailEpisodelist.size(); i++) {
			isCompletedMap.put(i, false);
			isUnCompletedMap.put(i, false);
		}

		// initial data DownloadComplete,DownloadUnComplete
		mDownloadConpleteList = new ArrayList<DownloadInfo>();
		mDownloadUnConpleteList = new ArrayList<DownloadInfo>();
		// Snapshot of the task table at construction; downloads started or finished later are not
		// seen by this adapter.
		mDownloadConpleteList = dao.getFinishedTasks();
		mDownloadUnConpleteList = dao.getAllUnFinishedTasks();
		Log.d(Constants.TAG, "mDownloadConpleteList-->"
				+ mDownloadConpleteList.toString());
		Log.d(Constants.TAG, "mDownloadUnConpleteList-->"
				+ mDownloadUnConpleteList.toString());
	}

	@Override
	public int getCount() {

		return detailEpisodelist.size();
	}

	@Override
	public Object getItem(int position) {
		return detailEpisodelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_off_down, null);
			holder.title = (TextView) convertView.findViewById(R.id.d_off_text);
			holder.cBox = (CheckBox) convertView
					.findViewById(R.id.d_off_checkbox);

			holder.loading_text = (TextView) convertView
					.findViewById(R.id.loading_text);
			holder.rl_status = (RelativeLayout) convertView
					.findViewById(R.id.rl_status);
			holder.iv_download_point = (ImageView) convertView
					.findViewById(R.id.iv_download_point);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Scans both task lists in full on every bind; if row 2's source file equals the URL of a
		// finished task, isCompletedMap gets 2 -> true.
		mDetailEpisode = detailEpisodelist.get(position);
		for (int i = 0; i < mDownloadConpleteList.size(); i++) {
			if (mDetailEpisode.getSource_file().equals(
					mDownloadConpleteList.get(i).getUrl())) {
				isCompletedMap.put(position, true);
			}
		}
		for (int i = 0; i < mDownloadUnConpleteList.size(); i++) {
			if (mDetailEpisode.getSource_file().equals(
					mDownloadUnConpleteList.get(i).getUrl())) {
				isUnCompletedMap.put(position, true);
			}
		}

		Log.d(Constants.TAG, "isCompletedMap-->" + isCompletedMap.toString());
		Log.d(Constants.TAG, "isUnCompletedMap-->"
				+ isUnCompletedMap.toString());

		// Completed wins over in-progress: a position flagged in both maps shows the cached label,
		// and only rows in neither map show the checkbox.
		if (isCompletedMap.get(position)) {
			holder.iv_download_point.setVisibility(View.VISIBLE);
			holder.loading_text.setVisibility(View.VISIBLE);
			holder.loading_text.setText("已缓存");
			holder.cBox.setVisibility(View.GONE);
		} else {
			if (isUnCompletedMap.get(position)) {
				holder.iv_download_point.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText("正在缓存");
				holder.cBox.setVisibility(View.GONE);
			} else {
				holder.iv_download_point.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.GONE);
				holder.cBox.setVisibility(View.VISIBLE);
				holder.cBox.setChecked(isSelected.get(position) != null);
			}
		}

		holder.title.setText(detailEpisodelist.get(position).getTitle()
				.toString());
		return convertView;
	}

	public class ViewHolder {
		public CheckBox cBox;
		public TextView title, loading_text;
		public ImageView iv_download_point;
		public RelativeLayout rl_status;

		public void OnCheckedChangeListener(CompoundButton buttonView,
				boolean isChecked) {
		}
	}

}
