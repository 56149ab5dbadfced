/*
 * Binds each finished download to a row that shows its title, its size, and either a play control
 * or an edit check. Row data and the edit flag are read from DownloadedFragment's static fields,
 * not from the list given to the constructor, so rows reflect whatever those hold when the list
 * redraws. Outside edit mode, the row compares MediaService's current play path with the download
 * URL to show an animated playing or paused state. In edit mode it shows a check icon driven by
 * the fragment's per-position check list.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.fragment.DownloadedFragment;
import com.nortator.a.glqj.R;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.FormatUtil;

import java.util.ArrayList;

/**
 * Download the completion of the adapter
 */

public class DownloadedAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<DownloadInfo> mDownloadInfoList;

	// animation
	private AnimationDrawable frameanim;

	/**
	 * constructor
	 */
	public DownloadedAdapter(Context context,
			ArrayList<DownloadInfo> mDownloadInfoList) {
		mContext = context;
		this.mDownloadInfoList = mDownloadInfoList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return DownloadedFragment.mDownloadInfoList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_downloaded, null);
			mHolder = new ViewHolder();
			mHolder.rl_download_play = (RelativeLayout) convertView
					.findViewById(R.id.rl_download_play);
			mHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			mHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			mHolder.tv_size = (TextView) convertView
					.findViewById(R.id.tv_size);
			mHolder.iv_play = (ImageView) convertView
					.findViewById(R.id.iv_play);
			mHolder.iv_divider = (ImageView) convertView
					.findViewById(R.id.iv_divider);
			// 播放动画的控件
			mHolder.iv_play_anim = (ImageView) convertView
					.findViewById(R.id.iv_play_anim);
			mHolder.iv_check = (ImageView) convertView
					.findViewById(R.id.iv_check);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tv_title.setText(DownloadedFragment.mDownloadInfoList.get(
				position).getTitle());
		// Display size
		mHolder.tv_size
				.setText("大小："
						+ FormatUtil
								.formatSize((long) DownloadedFragment.mDownloadInfoList
										.get(position).getTotalSize()));
		// Only row 0 hides its divider; every other row shows it, a recycled former row 0 too.
		if (position == 0) {
			mHolder.iv_divider.setVisibility(View.INVISIBLE);
		} else {
			mHolder.iv_divider.setVisibility(View.VISIBLE);
		}

		if (!DownloadedFragment.editOrNot) {// Non-edit state
			mHolder.iv_play.setVisibility(View.VISIBLE);
			mHolder.tv_status.setVisibility(View.VISIBLE);
			mHolder.iv_check.setVisibility(View.GONE);
			// While playing, only the row whose URL equals MediaService.PLAY_PATH shows the
			// running animation and playing status; every other row gets the play icon and stops
			// any animation its recycled view may still run.
			if (MediaService.isPlaying) {

				// The animation is the background of the animation view and may be null, hence the
				// checks before start and stop.
				frameanim = (AnimationDrawable) mHolder.iv_play_anim
						.getBackground();
				String downLoadUrl = DownloadedFragment.mDownloadInfoList.get(
						position).getUrl();
				if (MediaService.PLAY_PATH != "") {
					if (MediaService.PLAY_PATH.equals(downLoadUrl)) {
						mHolder.iv_play.setVisibility(View.INVISIBLE);
						mHolder.iv_play_anim.setVisibility(View.VISIBLE);
						if (frameanim != null) {
							frameanim.start();
						}
						mHolder.tv_status.setText("播放中");
					} else {
						mHolder.iv_play.setVisibility(View.VISIBLE);
						mHolder.iv_play_anim.setVisibility(View.GONE);
						mHolder.iv_play.setImageResource(R.drawable.play_detail);
						mHolder.tv_status.setText("播放");
						if (frameanim != null) {
							frameanim.stop();
						}
					}
				}
			} else {
				// Not playing: the row for the current path still shows the animation, with a
				// paused status, while the other rows show the play icon.
				try {
					if (MediaService.PLAY_PATH
							.equals(DownloadedFragment.mDownloadInfoList.get(
									position).getUrl())) {
						mHolder.iv_play.setVisibility(View.INVISIBLE);
						mHolder.iv_play_anim.setVisibility(View.VISIBLE);
						frameanim = (AnimationDrawable) mHolder.iv_play_anim
								.getBackground();
						if (frameanim != null) {
							frameanim.start();
						}
						mHolder.tv_status.setText("暂停中");
					} else {
						mHolder.iv_play_anim.setVisibility(View.GONE);
						mHolder.iv_play.setImageResource(R.drawable.play_detail);
						mHolder.tv_status.setText("播放");
					}

				} catch (Exception e) {
					// A null PLAY_PATH makes equals throw; any failure in this branch falls back
					// to the plain play state for the row.
					mHolder.iv_play_anim.setVisibility(View.INVISIBLE);
					mHolder.iv_play.setImageResource(R.drawable.play_detail);
					mHolder.tv_status.setText("播放");
					e.printStackTrace();
				}
			}
		} else {// Edit state
			// Edit mode hides every play control and status and shows only the check icon.
			mHolder.iv_play_anim.setVisibility(View.GONE);
			mHolder.iv_play.setVisibility(View.GONE);
			mHolder.tv_status.setVisibility(View.GONE);
			mHolder.iv_check.setVisibility(View.VISIBLE);
			// Checkbox selected state switch
			try {
				// The check list is indexed by row; if it has no entry for this position the
				// exception is caught and the icon keeps the image left by the recycled view.
				if (DownloadedFragment.mCheckOrNotList.get(position)) {
					mHolder.iv_check
							.setImageResource(R.drawable.cingle_box_active);
				} else {
					mHolder.iv_check.setImageResource(R.drawable.cingle_box);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout rl_download_play;
		private TextView tv_title;
		private TextView tv_status;
		private TextView tv_size;
		private ImageView iv_play;
		private ImageView iv_divider;
		private ImageView iv_play_anim;
		private ImageView iv_check;
	}
}
