/*
 * Lets the user pick episodes from a list passed in the intent and hands the chosen ones to
 * DownloadService. Selection state lives in DownloadOffAdapter's static isSelected map, keyed by
 * list position, and a key is present only while its row is selected. Item clicks, select-all and
 * clear all edit that map, then refresh the adapter and the count shown on the start button. Start
 * builds a DownloadInfo for each selected position from the episode and the intent's id, author,
 * category and image URIs, starts the service with that list and closes the screen.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.adapter.DownloadOffAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.glqj.R;
import com.nortator.a.service.DownloadService;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.swipeback.SwipeBackLayout;
import com.nortator.a.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 下载-“下载离线”界面
 */
public class DownloadOffActivity extends SwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener {
	private TextView start_down_text;
	private ImageView img_back_btn;
	private RelativeLayout all_sele_Btn;
	private RelativeLayout rev_sele_Btn;
	private RelativeLayout start_down_Btn;
	private ListView listview;
	private ArrayList<DetailEpisode> detailEpisodelist;
	private DownloadOffAdapter adapter;
	private ArrayList<DownloadInfo> downloadInfolist = new ArrayList<DownloadInfo>();
	private DownloadInfo downloadInfo;
	private String img_uri;
	private String img_small_uri;
	private String id;
	private String author;
	private String category;

	/**
	 * Last touch point and the distances summed over the current gesture, used by onTouch to judge
	 * its direction.
	 */
	private float xLast;
	private float yLast;
	private float xDistance;
	private float yDistance;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NortatorAudioApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_myoff_download);

		getData();
		initView();
	}

	/**
	 * 获取传来的数据
	 */
	private void getData() {
		// Expects "datalist" as a list of DetailEpisode plus string extras. id and category go
		// through Integer.parseInt when downloading starts, so non-numeric values throw
		// NumberFormatException there.
		Intent intent = getIntent();
		detailEpisodelist = (ArrayList<DetailEpisode>) intent.getExtras().get(
				"datalist");
		img_uri = intent.getExtras().getString("img_uri");
		img_small_uri = intent.getExtras().getString("img_small_uri");
		id = intent.getExtras().getString("id");
		author = intent.getExtras().getString("author");
		category = intent.getExtras().getString("category");
	}

	/**
	 * 初始化布局
	 */
	@SuppressLint("NewApi")
	private void initView() {
		all_sele_Btn = (RelativeLayout) findViewById(R.id.all_sele_Btn);
		rev_sele_Btn = (RelativeLayout) findViewById(R.id.rev_sele_Btn);
		start_down_Btn = (RelativeLayout) findViewById(R.id.start_down_Btn);
		img_back_btn = (ImageView) findViewById(R.id.img_back_btn);
		start_down_text = (TextView) findViewById(R.id.start_down_text);
		all_sele_Btn.setOnClickListener(this);
		rev_sele_Btn.setOnClickListener(this);
		start_down_Btn.setOnClickListener(this);
		img_back_btn.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.d_off_lv);
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listview.setOnTouchListener(this);
		adapter = new DownloadOffAdapter(DownloadOffActivity.this,
				detailEpisodelist);
		listview.setAdapter(adapter);
		listview.setItemsCanFocus(false);
		// The ListView's own checked state is not read back; isSelected is what selection and
		// downloading use.
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's checkbox is toggled through its ViewHolder, and the map gains or loses
				// that position, so its size is the number of rows selected. For example, rows 0
				// and 3 checked give size 2 and the text "(2)开始下载".
				DownloadOffAdapter.ViewHolder vHolder = (DownloadOffAdapter.ViewHolder) view.getTag();
				vHolder.cBox.toggle();
				boolean checked = vHolder.cBox.isChecked();
				if (checked) {
					DownloadOffAdapter.isSelected.put(position, checked);
				} else {
					DownloadOffAdapter.isSelected.remove(position);
				}
				int selectedCount = DownloadOffAdapter.isSelected.size();
				if (selectedCount > 0) {
					start_down_text.setText("(" + selectedCount + ")" + "开始下载");
				} else {
					start_down_text.setText("开始下载");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_btn:
			finish();
			break;
		case R.id.all_sele_Btn:
			// 全选
			for (int i = 0; i < DownloadOffAdapter.detailEpisodelist.size(); i++) {
				DownloadOffAdapter.isSelected.put(i, true);
			}
			int selectedCount = DownloadOffAdapter.isSelected.size();
			if (selectedCount > 0) {
				start_down_text.setText("(" + selectedCount + ")" + "开始下载");
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.rev_sele_Btn:
			// 取消选择
			for (int i = 0; i < DownloadOffAdapter.detailEpisodelist.size(); i++) {
				Log.d(Constants.TAG, "isSelected.[i]="
						+ DownloadOffAdapter.isSelected.get(i));
				if (DownloadOffAdapter.isSelected.size() > 0) {
					if (DownloadOffAdapter.isSelected.get(i) != null) {
						DownloadOffAdapter.isSelected.remove(i);
					}
				}

			}
			start_down_text.setText("开始下载");
			adapter.notifyDataSetChanged();
			break;
		case R.id.start_down_Btn:
			// 开始下载
			downloadInfolist.clear();
			// Only positions with a key in isSelected produce an entry. For example, with rows 1
			// and 4 selected, two DownloadInfo objects carry those episodes' title and source
			// file; the other arguments are fixed values.
			for (int i = 0; i < detailEpisodelist.size(); i++) {
				if (DownloadOffAdapter.isSelected.get(i) != null) {
					downloadInfo = new DownloadInfo(
							Integer.parseInt(id),
							detailEpisodelist.get(i).getTitle(),
							0.0,
							0.0,
							0,
							detailEpisodelist.get(i).getSource_file(),
							"",
							img_uri,
							"",
							img_small_uri,
							0,
							1,
							author,
							Integer.parseInt(category));
					downloadInfolist.add(downloadInfo);
				}
			}
			// The list goes as a serializable extra under "mNeed2DownloadList". With nothing
			// selected the service is still started, with an empty list.
			Intent intent = new Intent(this, DownloadService.class);
			intent.putExtra("mNeed2DownloadList", downloadInfolist);
			startService(intent);
			finish();
			break;
		}
	}

	/**
	 * On down the distances reset; on each move the absolute x and y steps are added, and
	 * SwipeBackLayout.setTouchListView gets false while horizontal travel leads and true
	 * otherwise. For example, 30 px across and 5 px down give false. Up always sends false.
	 * Returning false leaves scrolling and item clicks to the list.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = event.getX();
			yLast = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = event.getX();
			final float curY = event.getY();

			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			if (xDistance > yDistance)
				SwipeBackLayout.setTouchListView(false);
			else
				SwipeBackLayout.setTouchListView(true);
			break;
		case MotionEvent.ACTION_UP:
			SwipeBackLayout.setTouchListView(false);
			break;

		}
		return false;
	}
}
