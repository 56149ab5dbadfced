package com.nortator.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.glqj.R;

import java.util.ArrayList;

/**
 * Episodes of a book, one row each with its title. The episode whose isPlaying flag is set shows
 * the playing marker and a highlighted title; callers set the flags and call notifyDataSetChanged.
 */
public class DetailTwoAdapter extends BaseAdapter {

	/**
	 * ARGB values with alpha FF, so both colours are fully opaque.
	 */
	private static final int COLOR_PLAYING = 0xFFFF7F00;
	private static final int COLOR_NORMAL = 0xFF333333;

	private ArrayList<DetailEpisode> mList;
	private LayoutInflater mInflater;

	/**
	 * The list is kept by reference, so flags set on its episodes show after notifyDataSetChanged.
	 * A null list shows no rows.
	 */
	public DetailTwoAdapter(ArrayList<DetailEpisode> list, Context context) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public DetailEpisode getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their old state, so both branches below must set both visibility and
		// colour.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_detail_two, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.detailtwoadapter_title);
			holder.playing = (ImageView) convertView.findViewById(R.id.detailtwoadapter_playing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DetailEpisode episode = mList.get(position);
		holder.title.setText(episode.getTitle());
		// 正在播放的一集：标记显示，标题高亮
		if (episode.isPlaying()) {
			holder.playing.setVisibility(View.VISIBLE);
			holder.title.setTextColor(COLOR_PLAYING);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so titles line up in every row.
			holder.playing.setVisibility(View.INVISIBLE);
			holder.title.setTextColor(COLOR_NORMAL);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView playing;
	}
}
