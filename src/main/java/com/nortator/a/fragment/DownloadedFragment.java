/*
 * Shows the download tasks that the database reports as finished, and lets the user open one in
 * the player or, in edit mode, check rows and delete them. The static mDownloadInfoList and
 * mCheckOrNotList are index-aligned: flag i belongs to task i and to list row i. Both are rebuilt
 * together whenever the task list changes. Every change to either list is followed by an empty
 * message to myHandler, which redraws the adapter. tabEditButton toggles edit mode and keeps
 * DownLoadingFragment.editOrNot in step. The broadcast receiver reloads tasks when a download
 * finishes and shows or hides the button bar when the downloading tab changes edit mode. Deletion
 * goes through an AsyncTask that splits UI-thread and background work.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.adapter.DownloadedAdapter;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.list.MusicList;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.Constants;
import com.nortator.a.util.EditButtonListener;
import com.nortator.a.util.Utils;

import java.util.ArrayList;

public class DownloadedFragment extends Fragment implements EditButtonListener{
	protected View mMainView;
	/**
	 * Created at the end of init. Each message it receives triggers a redraw of the list, so every
	 * list or flag change sends one.
	 */
	private myHandler handler;
	private DownloadCompleteBroadcastReceiver mDownloadCompleteBroadcastReceiver;
	private HomeTabPagerScrollerFragmentActivity mActivity;

	
	private DownloadedAdapter mDownloadedAdapter;
	private ListView lv_downloaded;
	/**
	 * Static, so each init and each DOWNLOAD_FINISH replaces it for every instance. Row position i
	 * reads task i.
	 */
	public static ArrayList<DownloadInfo> mDownloadInfoList;
	private DetailEpisode mDetailEpisode;
	private RelativeLayout iv_select_all;
	private RelativeLayout iv_delete;
	private LinearLayout rl_buttons;
	private ImageView iv_no_content;
	private Dao dao;
	/**
	 * Toggled by tabEditButton, forced false in onPause, and read on each row tap to choose
	 * between checking the row and playing it.
	 */
	public static boolean editOrNot = false;
	/**
	 * Not set in this class. When true, a row tap reopens the player with no extras instead of
	 * starting the tapped task.
	 */
	public static boolean downloaded_isPlaing = false;
	/**
	 * Holds one flag per entry of mDownloadInfoList. It is refilled with all-false values after
	 * every reload, delete or edit toggle, so a position always has a flag.
	 */
	public static ArrayList<Boolean> mCheckOrNotList;
	private TextView tv_select_all;
	/**
	 * True means the next select-all tap checks every row. Each tap flips it together with the
	 * button label.
	 */
	private boolean SelectAllOrNonSelect = true;
	/**
	 * These fields hold the values of the last tapped row, copied into the play intent.
	 */
	private Intent playIntent;
	private String title;
	private String author;
	private String path;	
	private String webPath;
	private String poster_path;

	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity type.
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, listener wiring and receiver registration all happen here, so each new view
		// registers a fresh receiver in place of the one before; onDestroy unregisters the last.
		View view = inflater.inflate(R.layout.fragment_downloaded, container,
				false);
		init(view);
		setListener();
		if (mDownloadCompleteBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mDownloadCompleteBroadcastReceiver);
		}
		mDownloadCompleteBroadcastReceiver = new DownloadCompleteBroadcastReceiver();
		IntentFilter mChangeProgressFilter = new IntentFilter(
				"com.nortator.broadcast.DOWNLOAD_FINISH");
		mChangeProgressFilter.addAction("com.downloading.broadcast.EDIT_NOTIFY");
		mChangeProgressFilter.addAction("com.nortator.broadcast.BEGIN_PLAY");
		mChangeProgressFilter.addAction("com.nortator.broadcast.BEGIN_PAUSE");
		// Only senders holding Constants.BROADCAST_PERMISSION reach the receiver. The null
		// scheduler delivers onReceive on the main thread, so it may touch views directly.
		getActivity().registerReceiver(mDownloadCompleteBroadcastReceiver,
				mChangeProgressFilter, Constants.BROADCAST_PERMISSION, null);
		return view;
	}

	private void init(View view) {
		dao = Dao.getInstance(getActivity());
		mDownloadInfoList = dao.getFinishedTasks();
		mDownloadedAdapter = new DownloadedAdapter(getActivity(),
				mDownloadInfoList);
		lv_downloaded = (ListView) view.findViewById(R.id.lv_downloaded);
		iv_select_all = (RelativeLayout) view.findViewById(R.id.iv_select_all);
		iv_delete = (RelativeLayout) view.findViewById(R.id.iv_delete);
		rl_buttons = (LinearLayout) view.findViewById(R.id.rl_buttons);
		iv_no_content = (ImageView) view.findViewById(R.id.iv_no_content);
		mCheckOrNotList = new ArrayList<Boolean>();
		tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
		// The shared play list is emptied and then refilled below with one episode per finished
		// task, carrying the title and local file path.
		MusicList.list.clear();
		
		// Footer is an empty 30dp image in a bare layout that takes no taps, added before
		// setAdapter as ListView requires for footers on older platforms.
		RelativeLayout rl_footer = new RelativeLayout(getActivity());
		ImageView mImageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.Dp2Px(getActivity(), 30),Utils.Dp2Px(getActivity(), 30));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImageView.setLayoutParams(params);
		rl_footer.addView(mImageView);
		lv_downloaded.addFooterView(rl_footer, null, false);
		
		lv_downloaded.setAdapter(mDownloadedAdapter);
		// The empty-state image is shown only when no task has finished.
		if (mDownloadInfoList.size() == 0) {
			iv_no_content.setVisibility(View.VISIBLE);
		} else {
			iv_no_content.setVisibility(View.GONE);
		}

		for (int i = 0; i < mDownloadInfoList.size(); i++) {
			mCheckOrNotList.add(false);
			mDetailEpisode = new DetailEpisode();
			mDetailEpisode.setTitle(mDownloadInfoList.get(i).getTitle());
			mDetailEpisode
					.setSource_file(mDownloadInfoList.get(i).getLocalUrl());
			MusicList.list.add(mDetailEpisode);
		}


		// The no-argument Handler binds to the looper of the thread running init, which is the
		// main thread in onCreateView, so handleMessage may touch the adapter.
		handler = new myHandler();

	}
	@Override
	public void onResume() {
		Log.d(Constants.TAG, "onResume");
		// Redraws on every resume, because the static lists may have changed while the fragment
		// was paused.
		handler.sendEmptyMessage(0);
		super.onResume();
	}
	private void setListener()
	{
		iv_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With 3 rows, the first tap sets the flags to [true, true, true] and the label to
				// "反选". The next tap clears all three and restores "全选".
				if (SelectAllOrNonSelect) {
					for (int i = 0; i < mCheckOrNotList.size(); i++) {
						mCheckOrNotList.set(i, true);
					}
					SelectAllOrNonSelect = false;
					tv_select_all.setText("反选");
				} else {
					for (int i = 0; i < mCheckOrNotList.size(); i++) {
						mCheckOrNotList.set(i, false);
					}
					SelectAllOrNonSelect = true;
					tv_select_all.setText("全选");
				}
				handler.sendEmptyMessage(0);
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This also covers an empty list: with no flags, contains(true) is false and only
				// the toast appears.
				if (!mCheckOrNotList.contains(true)) {
					Toast.makeText(getActivity(), "请选中至少一本书",
							Toast.LENGTH_SHORT).show();
				} else {
					
					new AlertDialog.Builder(getActivity())
							.setTitle("删除任务")
							.setMessage("确定要删除选中的任务吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteDownloadTask();
											dialog.dismiss();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		});

		lv_downloaded
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					private int category;
					private String webPicSmall;
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {

						// In edit mode a tap only flips that row's check flag; outside it a tap
						// opens the player. The footer row takes no taps.
						if (editOrNot) {
							// Flips the flag for the tapped row and redraws so the checkbox
							// reflects it.
							if (mCheckOrNotList.get(position)) {
								mCheckOrNotList.set(position, false);
							} else {
								mCheckOrNotList.set(position, true);
							}
							handler.sendEmptyMessage(0);
						} else {
							if(!downloaded_isPlaing){
							HomeTabPagerScrollerFragmentActivity.type = "download";	
							HomeTabPagerScrollerFragmentActivity.isCircle = false;
							// The numeric id and category are turned into strings by
							// concatenation: a thread id of 7 is sent as "7".
							int mId = mDownloadInfoList.get(position)
									.getThreadId();
							webPicSmall = mDownloadInfoList.get(position).getPicWebUrlSmall();
							title = mDownloadInfoList
									.get(position).getTitle();
							author = mDownloadInfoList.get(position)
									.getAuthor();
							path = mDownloadInfoList.get(position)
									.getLocalUrl();
							webPath = mDownloadInfoList.get(position)
									.getUrl();
							poster_path = mDownloadInfoList.get(position)
									.getPicWebUrl();
							category = mDownloadInfoList
									.get(position).getCategory();
							
							playIntent = new Intent(
									getActivity(), MusicMainActivity.class);
							playIntent.putExtra("id", mId + "");
							playIntent.putExtra("title", title);
							playIntent.putExtra("author", author);
							playIntent.putExtra("path", path);
							playIntent.putExtra("poster_path", poster_path);
							playIntent.putExtra("webPath", webPath);
							playIntent.putExtra("webPicSmall", webPicSmall);
							playIntent.putExtra("type", "download");
							playIntent.putExtra("page", "main");
							playIntent.putExtra("positon", 0);
							playIntent.putExtra("category", category + "");
							startActivity(playIntent);
							
						}else{
							// While something is playing, the player is brought up with no extras
							// and isCircle set to true.
							HomeTabPagerScrollerFragmentActivity.isCircle = true;
							startActivity(new Intent(getActivity(),MusicMainActivity.class));
						}
							
						}
					}
				});
	}

	/**
	 * Collects checked tasks on the UI thread, deletes the database rows and files off it, then
	 * removes the tasks and rebuilds the flags and view state back on the UI thread.
	 */
	public void deleteDownloadTask() {

		new AsyncTask<Void, Void, Void>() {

			private ArrayList<DownloadInfo> mNeed2DeleteDownloadInfoList;

			@Override
			protected void onPreExecute() {
				mNeed2DeleteDownloadInfoList = new ArrayList<DownloadInfo>();
				// Runs on the UI thread before the background step. Flags [false, true, true]
				// collect tasks 1 and 2.
				for (int i = 0; i < mCheckOrNotList.size(); i++) {
					if (mCheckOrNotList.get(i)) {
						mNeed2DeleteDownloadInfoList
								.add(mDownloadInfoList.get(i));
					}
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Database rows are removed first, then the files. Both steps run off the UI
				// thread.
				dao.deleteDownload(mNeed2DeleteDownloadInfoList);
				Utils.deleteListFile(mNeed2DeleteDownloadInfoList);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT)
						.show();
				// Removes from the shared list on the UI thread that draws it, then resizes
				// mCheckOrNotList to match, e.g. 5 tasks with 2 deleted leave 3 unchecked flags.
				mDownloadInfoList.removeAll(mNeed2DeleteDownloadInfoList);
				// one unchecked entry per remaining task
				mCheckOrNotList.clear();
				for (int i = 0; i < mDownloadInfoList.size(); i++) {
					mCheckOrNotList.add(false);
				}
				// For each deleted task whose web URL equals the path MediaService is playing,
				// this removes a matching entry from MusicList.list, broadcasts DELETE and stops
				// MediaService. The null check skips all of this when nothing is playing.
				for (int i = 0; i < mNeed2DeleteDownloadInfoList.size(); i++) {
					if (MediaService.PLAY_PATH != null
							&& MediaService.PLAY_PATH
									.equals(mNeed2DeleteDownloadInfoList.get(i)
											.getUrl())) {
						DetailEpisode detailEpisode = new DetailEpisode();
						detailEpisode.setSource_file(MediaService.PLAY_PATH);
						mNeed2DeleteDownloadInfoList.get(i).getThreadId();
						detailEpisode.setTitle(mNeed2DeleteDownloadInfoList
								.get(i).getTitle());
						MusicList.list.remove(detailEpisode);

						Intent intent = new Intent("com.nortator.broadcast.DELETE");
						getActivity().sendBroadcast(intent);
						Intent stopIntent = new Intent(getActivity(),
								MediaService.class);
						getActivity().stopService(stopIntent);
					}
				}
				
				// Shows the empty-state image if the delete removed every task.
				if (mDownloadInfoList.size() == 0) {
					iv_no_content.setVisibility(View.VISIBLE);
				} else {
					iv_no_content.setVisibility(View.GONE);
				}
				
				handler.sendEmptyMessage(0);
			}
		}.execute();
	}

	/**
	 * Both entering and leaving edit mode start with every row unchecked. The list's layout rule
	 * keeps it ending above the button bar. The broadcast action starts with "com.downloaded", not
	 * "com.downloading", so this fragment's own receiver does not react to it.
	 */
	@Override
	public void tabEditButton() {
		mCheckOrNotList.clear();
		for (int i = 0; i < mDownloadInfoList.size(); i++) {
			mCheckOrNotList.add(false);
		}
		if (editOrNot) {
			rl_buttons.setVisibility(View.GONE);
			editOrNot = false;
			DownLoadingFragment.editOrNot = false;
		} else {
			rl_buttons.setVisibility(View.VISIBLE);
			iv_select_all.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.VISIBLE);
			editOrNot = true;
			DownLoadingFragment.editOrNot = true;

		}
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) lv_downloaded.getLayoutParams();
		// The ABOVE rule is applied on every toggle, so the list ends where the button bar begins.
		lp.addRule(RelativeLayout.ABOVE,R.id.rl_buttons);
		lv_downloaded.setLayoutParams(lp);
		handler.sendEmptyMessage(0);
		
		Intent editNotifyIntent = new Intent(
				"com.downloaded.broadcast.EDIT_NOTIFY");
		getActivity().sendBroadcast(editNotifyIntent);
	}


	/**
	 * Handles the four registered actions. After any of them it redraws the list and updates the
	 * empty-state image.
	 */
	public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

		String DOWNLOAD_FINISH = "com.nortator.broadcast.DOWNLOAD_FINISH";
		String EDIT_NOTIFY = "com.downloading.broadcast.EDIT_NOTIFY";
		String BEGIN_PLAY = "com.nortator.broadcast.BEGIN_PLAY";
		String BEGIN_PAUSE = "com.nortator.broadcast.BEGIN_PAUSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			// DOWNLOAD_FINISH swaps in a fresh list and one unchecked flag per task, so a tap in
			// edit mode finds the new row's flag; MusicList.list keeps its old size.
			if (intent.getAction().equals(DOWNLOAD_FINISH)) {
				mDownloadInfoList = dao.getFinishedTasks();
				mCheckOrNotList.clear();
				for (int i = 0; i < mDownloadInfoList.size(); i++) {
					mCheckOrNotList.add(false);
				}
			}
			// Reacts only to the downloading tab's notice. It reads the shared editOrNot value to
			// show or hide the bar, then reapplies the layout rule used by tabEditButton.
			if (intent.getAction().equals(EDIT_NOTIFY)) {
				Log.d(Constants.TAG, "已下载界面接受到广播-->");
				if (editOrNot) {
					rl_buttons.setVisibility(View.VISIBLE);
					iv_select_all.setVisibility(View.VISIBLE);
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					Log.d(Constants.TAG, "已下载界面-----显示按钮-->");
					rl_buttons.setVisibility(View.GONE);
				}
				
				android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) lv_downloaded.getLayoutParams();
				lp.addRule(RelativeLayout.ABOVE,R.id.rl_buttons);
				lv_downloaded.setLayoutParams(lp);
				handler.sendEmptyMessage(0);
			}
			if (intent.getAction().equals(BEGIN_PLAY)) {
				
			}
			if (intent.getAction().equals(BEGIN_PAUSE)) {
				
			}
			// Runs for every action, including those whose branches do nothing.
			handler.sendEmptyMessage(0);
			if (mDownloadInfoList.size() == 0) {
				iv_no_content.setVisibility(View.VISIBLE);
			} else {
				iv_no_content.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onPause() {
		// Only the flag is reset. The button bar's visibility and DownLoadingFragment.editOrNot
		// are left as they were.
		editOrNot = false;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView, which holds at most one receiver at a time.
		getActivity().unregisterReceiver(mDownloadCompleteBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Ignores the message content. Any message calls notifyDataSetChanged so the adapter rereads
	 * the shared lists.
	 */
	class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mDownloadedAdapter.notifyDataSetChanged();
		}
	}
}
