/*
 * Lists listening history and lets each row resume, replay or move to the next episode in the
 * music player. getView picks the action from the item's percent and its next-episode value. A tap
 * goes through setListener, which stops when offline and asks for confirmation off Wi-Fi unless
 * SettingActivity.is3G is set; otherwise it calls startPlay. The pending position and action are
 * kept in fields so the dialog's continue button can replay the same request. startPlay packs the
 * item into extras on one reused intent, starts MusicMainActivity, and passes the picture, id,
 * title and author to the host's setPlayer.
 */
package com.nortator.a.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.datas.ListenData;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;

public class MyListenAdapter extends ArrayListAdapter<ListenData> {
	private HomeTabPagerScrollerFragmentActivity mContext;
	private Intent playIntent;
	private ListenData mListenData;
	/**
	 * Saved by setListener for onOkListener; only the latest tap is remembered.
	 */
	private int mPosition = 0;
	private String mCondition = "";

	public MyListenAdapter(HomeTabPagerScrollerFragmentActivity context) {
		super(context);
		mContext = context;
		playIntent = new Intent(mContext, MusicMainActivity.class);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(
					R.layout.item_myhistory, null);
			holder = new ViewHolder();
			holder.history_isfinish = (TextView) row
					.findViewById(R.id.history_isfinished);
			holder.history_long = (TextView) row
					.findViewById(R.id.history_isfinish);
			holder.history_name = (TextView) row
					.findViewById(R.id.history_name);
			holder.rl_next = (RelativeLayout) row.findViewById(R.id.rl_next);
			holder.rl_listen = (RelativeLayout) row
					.findViewById(R.id.rl_listen);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Anything but exactly "100%" counts as unfinished; a null percent is shown as 0%.
		if (!"100%".equals(mList.get(position).getPercent())) {
			if (mList.get(position).getPercent() == null) {
				holder.history_isfinish.setText("收听至0%");
			} else {
				holder.history_isfinish.setText("收听至"
						+ mList.get(position).getPercent());
			}
			holder.history_long.setText("继续收听");
			holder.rl_listen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setListener(position, "continue");
				}
			});
		} else {
			// A finished item whose getHasNext equals 7 offers a replay; any other value offers
			// the next episode.
			if (7 == mList.get(position)
					.getHasNext()) {
				holder.history_isfinish.setText("已听完");
				holder.history_long.setText("再听一次");
				holder.rl_listen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setListener(position, "again");
					}
				});
			} else {
				holder.history_isfinish.setText("已听完");
				holder.history_long.setText("收听下一集");
				holder.rl_listen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setListener(position, "next");
					}
				});
			}
		}
		holder.history_name.setText(mList.get(position).getTitle());
		return row;
	}

	private void setListener(int position, String condition) {
		mPosition = position;
		mCondition = condition;
		if (!NetUtil.isConnnected(mContext)) {
			Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
		} else if (!SettingActivity.is3G && !NetWorkUtil.isWifiNetwork(mContext)) {
			DialogUtil.showConformDialog(mContext, "温馨提示",
					"当前网络为3G状态,是否继续收听?", "继续播放", "设置wifi", "取消", onOkListener,
					onCancelListener, onNeutralListener);
		} else {
			startPlay(position, condition);
		}
	}

	private void startPlay(int position, String condition) {
		mListenData = mList.get(position);
		Log.d(Constants.TAG, "mListenData---" + mListenData.toString());
		int mId = mListenData.getId();
		String webPicSmall = mListenData.getWebPicSmall();
		String title = mListenData.getTitle();
		String author = mListenData.getAuthor();
		String webPath = mListenData.getSource_url();
		String type = mListenData.getType();
		String poster_path = mListenData.getPoster_400_400();
		long currentPosition = mListenData.getCurrentPosition();
		int mp3Duration = mListenData.getMp3Duration();
		int numOfSeries = mListenData.getNumOfSeries();
		String category = mListenData.getCategory() + "";

		// Sets where playback starts. With next, the episode moves on one and the position resets,
		// so numOfSeries 4 becomes 5 at 0. A condition ending in again restarts from episode 0 at
		// 0. With continue, the saved episode and position are kept.
		if (condition.equals("next")) {
			numOfSeries += 1;
			currentPosition = 0;
		} else if (condition.endsWith("again")) {
			numOfSeries = 0;
			currentPosition = 0;
		}

		// playIntent is built once in the constructor and reused; every key here is written on
		// each play, so no value from an earlier tap survives.
		playIntent.putExtra("id", mId + "");
		playIntent.putExtra("title", title);
		playIntent.putExtra("author", author);
		playIntent.putExtra("poster_path", poster_path);
		playIntent.putExtra("webPath", webPath);
		playIntent.putExtra("type", type);
		playIntent.putExtra("page", "history");
		playIntent.putExtra("webPicSmall", webPicSmall);
		playIntent.putExtra("position", numOfSeries);
		playIntent.putExtra("currentPosition", currentPosition);
		playIntent.putExtra("mp3Duration", mp3Duration);
		playIntent.putExtra("condition", condition);
		playIntent.putExtra("category", category);

		mContext.startActivity(playIntent);
		HomeTabPagerScrollerFragmentActivity.isCircle = false;
		mContext.setPlayer(webPicSmall, mId + "", title, author);
	}

	class ViewHolder {
		private TextView history_isfinish;
		private TextView history_long;
		private TextView history_name;
		private RelativeLayout rl_next, rl_listen;
	}

	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Setting the shared is3G flag lets later taps skip the mobile-data prompt.
			SettingActivity.is3G = true;
			startPlay(mPosition, mCondition);
		}
	};

	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Opens the network settings without playing; the saved request is not replayed.
			NetWorkUtil.startNetworkSettingActivity(mContext);
		}
	};
	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
}
