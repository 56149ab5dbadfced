/*
 * Shows the episodes of one album received by intent and highlights the one whose source file
 * matches the path the media service is playing. Picking an episode hands it back to the caller as
 * an activity result and closes the screen. getData fills both the local list and the shared
 * MusicList.list before the adapter is built, and the playing flags on those same episode objects
 * drive the highlight. A click passes a network check and may open a mobile-data confirmation
 * dialog, whose listener resumes through musicPosition and ends in startPlay. Touch tracking tells
 * SwipeBackLayout whether a list gesture is vertical.
 */
package com.nortator.a.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nortator.a.adapter.DetailTwoAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.glqj.R;
import com.nortator.a.list.MusicList;
import com.nortator.a.service.MediaService;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.swipeback.SwipeBackLayout;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 接收传过来的数据
 * 
 */
public class MusicListActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener ,View.OnTouchListener{
	private ImageView mBack;
	private ListView listView;
	private DetailTwoAdapter adapter;// 专辑列表的adapter
	private ArrayList<DetailEpisode> list;
	private DetailData detailData;
	/**
	 * Copied from MediaService.PLAY_PATH when the screen is created and again on each resume.
	 */
	private String playingPath;
	/**
	 * Starts as the intent's musicPosition (0 if absent) and is overwritten with the clicked row
	 * when the mobile-data dialog opens, so the dialog's OK listener knows what to play.
	 */
	private int musicPosition;
	
	/**
	 * Movement summed since the last ACTION_DOWN, plus the last touch point, used by onTouch to
	 * tell a horizontal gesture from a vertical one.
	 */
	private float xDistance, yDistance, xLast, yLast;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.fragment_musicmain_group_list);
		// Must run before the adapter is built, because it supplies the list the adapter shows.
		getData();
		mBack = (ImageView) findViewById(R.id.list_back);
		listView = (ListView) findViewById(R.id.lv_music_group_list);
		adapter = new DetailTwoAdapter(list, this);
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		mBack.setOnClickListener(this);
		playingPath = MediaService.PLAY_PATH;
		setIsPlaying(isPlayingPosition(playingPath));
	}

	private void getData() {
		detailData = (DetailData) getIntent().getSerializableExtra("detail");
		musicPosition=getIntent().getIntExtra("musicPosition", 0);
		list = detailData.getEpisode();
		// MusicList.list is cleared and refilled with the same episode objects, so it mirrors this
		// album and later setPlaying calls show in both.
		MusicList.list.clear();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setPlaying(false);
			MusicList.list.add(list.get(i));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume so the highlight follows a track that changed while this screen
		// was hidden; a result of -1 leaves the flags as they were.
		playingPath = MediaService.PLAY_PATH;
		setIsPlaying(isPlayingPosition(playingPath));
	}

	/**
	 * Returns the index of the first episode whose source file equals the path, or -1 when none
	 * does, including when the path is null.
	 */
	private int isPlayingPosition(String playingPath) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSource_file().equals(playingPath)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// A click on the row already marked as playing does nothing.
			if (!list.get(position).isPlaying()) {
				if (!NetUtil.isConnnected(this)) {
					Toast.makeText(MusicListActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				} else if (!SettingActivity.is3G
						&& !NetWorkUtil.isWifiNetwork(MusicListActivity.this)) {
					// The user has not allowed mobile data and this is not Wi-Fi, so ask first and
					// remember the row, since the answer arrives later through the listeners.
					DialogUtil.showConformDialog(MusicListActivity.this,
							"温馨提示", "当前网络为3G状态,是否继续收听?", "继续播放", "设置wifi", "取消",
							onOkListener, onCancelListener, onNeutralListener);
					musicPosition = position;
				} else {
					startPlay(position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Sets the process-wide flag, so later clicks skip the dialog.
			SettingActivity.is3G = true;

			startPlay(musicPosition);
		}
	};
	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			NetWorkUtil.startNetworkSettingActivity(MusicListActivity.this);

		}
	};
	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

		}
	};

	/**
	 * Marks the row, then returns the title, path, index, source page and the whole album to the
	 * caller under RESULT_LIST and closes the screen.
	 */
	private void startPlay(int position) {
		setIsPlaying(position);
		adapter.notifyDataSetChanged();
		Intent data = new Intent();
		data.putExtra("title", list.get(position).getTitle());
		data.putExtra("path", list.get(position).getSource_file());
		data.putExtra("position", position);
		data.putExtra("page", "list");
		Bundle bundle = new Bundle();
		bundle.putSerializable("detailData", detailData);
		data.putExtras(bundle);
		MediaService.isPlaying = true;
		setResult(MusicMainActivity.RESULT_LIST, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_back:// 返回上级目录
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Flags exactly one row for a valid index: position 2 of 5 sets only the third to true. A
	 * value of -1 changes nothing and skips the refresh.
	 */
	public void setIsPlaying(int position) {
		if (position != -1) {
			for (int i = 0; i < list.size(); i++) {
				if (i == position) {
					list.get(i).setPlaying(true);
				} else {
					list.get(i).setPlaying(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = event.getX();
			yLast = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = event.getX();
			final float curY = event.getY();
			// Sums absolute steps, so moves of (10,3) then (8,4) give x 18 and y 7, which counts
			// as horizontal and clears the SwipeBackLayout list flag.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			if(xDistance>yDistance){
				SwipeBackLayout.setTouchListView(false);
			}else{
				SwipeBackLayout.setTouchListView(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			SwipeBackLayout.setTouchListView(false);
			break;
		}
		// Returning false leaves the event to the list, so scrolling and item clicks still work.
		return false;
	}

}
