/*
 * Shows the unfinished download tasks read from the database in a list. Tapping a task starts,
 * queues or pauses it, and in edit mode tapping checks it so that checked tasks can be deleted.
 * The static mDownloadIndoList holds the tasks, and the static mCheckOrNotList holds one checked
 * flag per list position. The static editOrNot flag, switched by tabEditButton, decides what a tap
 * does. Task actions reach DownloadService as intents with a "type" extra, and the service's
 * broadcasts come back through ChangeProgressBroadcastReceiver; these handlers finish by messaging
 * myHandler, which redraws the adapter, and all of them rely on the lists, views, handler and
 * adapter created in onCreateView.
 */
package com.nortator.a.fragment;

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

import com.nortator.a.adapter.DownLoadingAdapter;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.service.DownloadService;
import com.nortator.a.util.Constants;
import com.nortator.a.util.EditButtonListener;
import com.nortator.a.util.Utils;

import java.util.ArrayList;

public class DownLoadingFragment extends Fragment implements EditButtonListener{

	private LinearLayout rl_buttons_downloading;
	private RelativeLayout iv_delete;
	private RelativeLayout iv_select_all;
	private TextView tv_select_all;
	private ListView lv_downing;
	private TextView tv_no_content;
	/**
	 * True when the next select-all tap should check every task; false when it should clear them
	 * all.
	 */
	private boolean SelectAllOrNonSelect = true;
	private myHandler downloadingHandler;
	/**
	 * Static field, replaced with a fresh database read each time onCreateView runs; index i is
	 * the task drawn at list position i.
	 */
	public static ArrayList<DownloadInfo> mDownloadIndoList;
	/**
	 * Index-parallel to mDownloadIndoList: entry i is the checked state of task i. Handlers pad it
	 * with false before indexing when the two lengths may differ.
	 */
	public static ArrayList<Boolean> mCheckOrNotList;
	private Dao dao;
	private ChangeProgressBroadcastReceiver mChangeProgressBroadcastReceiver;
	/**
	 * Static edit-mode flag: when true, item taps check tasks instead of starting or pausing them.
	 * tabEditButton copies it into DownloadedFragment.editOrNot and onPause resets it.
	 */
	public static boolean editOrNot = false;
	private DownLoadingAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_downloading, container, false);
		iv_delete = (RelativeLayout) view.findViewById(R.id.iv_delete_downloading);
		iv_select_all = (RelativeLayout) view.findViewById(R.id.iv_select_all_downloading);
		tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
		lv_downing = (ListView) view.findViewById(R.id.lv_downing);
		tv_no_content = (TextView) view.findViewById(R.id.tv_no_content);
		rl_buttons_downloading = (LinearLayout) view.findViewById(R.id.rl_buttons_downloading);
		
		dao = Dao.getInstance(getActivity());
		
		mCheckOrNotList = new ArrayList<Boolean>();
		// Starts with every task unchecked: for example, three unfinished tasks give flags [false,
		// false, false].
		mDownloadIndoList = dao.getAllUnFinishedTasks();
		for (int i = 0; i < mDownloadIndoList.size(); i++) {
			mCheckOrNotList.add(false);
		}
		/**
		 * 如果当前界面上数据是0的时候,那么就需要显示一个TextView,说明没有数据
		 */
		if (mDownloadIndoList.size() == 0) {
			tv_no_content.setVisibility(View.VISIBLE);
		} else {
			tv_no_content.setVisibility(View.GONE);
		}
		downloadingHandler = new myHandler();
		if (mChangeProgressBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mChangeProgressBroadcastReceiver);
		}
		mChangeProgressBroadcastReceiver = new ChangeProgressBroadcastReceiver();
		// Listens for the service's progress, finish, begin and timeout broadcasts and for the
		// edit-state broadcast. It is registered here, in place of an earlier view's, and
		// unregistered in onDestroy. The edit action it listens for is "com.downloaded..." while
		// tabEditButton sends "com.downloading...", so this fragment does not receive its own edit
		// broadcast.
		IntentFilter mChangeProgressFilter = new IntentFilter("com.nortator.broadcast.CHANGE_PROGRESS");
		mChangeProgressFilter.addAction("com.nortator.broadcast.DOWNLOAD_FINISH");
		mChangeProgressFilter.addAction("com.nortator.broadcast.PAUSE_CURRENT_TASK");
		mChangeProgressFilter.addAction("com.nortator.broadcast.BEGIN_TASK");
		mChangeProgressFilter.addAction("com.nortator.broadcast.TIMEOUT_EXCEPTION");
		mChangeProgressFilter.addAction("com.downloaded.broadcast.EDIT_NOTIFY");
		getActivity().registerReceiver(mChangeProgressBroadcastReceiver, mChangeProgressFilter);
		
		adapter = new DownLoadingAdapter(mDownloadIndoList, getActivity());
		/**
		 * 列表底部的Footer
		 */
		RelativeLayout rl_footer = new RelativeLayout(getActivity());
		ImageView mImageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.Dp2Px(getActivity(), 30.0F), Utils.Dp2Px(getActivity(), 30.0F));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImageView.setLayoutParams(params);
		rl_footer.addView(mImageView);
		// The footer is added before setAdapter. Older ListView versions only accept footers added
		// before the adapter is set. It is a 30dp square image aligned top-right, which keeps
		// empty space under the last row, and it takes no taps.
		lv_downing.addFooterView(rl_footer, null, false);
		lv_downing.setAdapter(adapter);
		setListener();
		return view;
	}

	private void setListener() {
		/**
		 * 全选的监听
		 */
		iv_select_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Alternates between checking and clearing everything, whatever was checked by
				// hand. For example, with three tasks the first tap gives [true, true, true] and
				// the label 反选, and the next gives [false, false, false] and the label 全选.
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
				downloadingHandler.sendEmptyMessage(0);
			}
		});
		/**
		 * 删除的监听
		 */
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty list or a list with no true entry gives the toast; deletion only runs
				// after the positive button of the confirmation dialog.
				if (!mCheckOrNotList.contains(true)) {
					Toast.makeText(getActivity(), "请选中至少一本书", Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(getActivity())
					.setTitle("删除任务")
					.setMessage("确定要删除选中的任务吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									deleteDownloadTask();
									dialog.dismiss();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});
		lv_downing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				/**
				 * 非编辑状态下,点击条目切换该任务的下载状态
				 */
				if (!editOrNot) {
					// Keeps one flag per task; the tap checks none.
					for (int i = mCheckOrNotList.size(); i < mDownloadIndoList.size(); i++) {
						mCheckOrNotList.add(false);
					}
					// For status 2 (the value the pause branches below store), the task is marked
					// 3 in memory only when the service reports a running thread, so it is shown
					// as waiting; otherwise it stays 2 until the BEGIN_TASK broadcast sets 1. The
					// database is not written in this branch.
					if (2 == mDownloadIndoList.get(position).getStatus()) {
						Log.d(Constants.TAG, "DownloadService.isCurrentThreadRunning-->" + DownloadService.isCurrentThreadRunning);
						if (DownloadService.isCurrentThreadRunning) {
							mDownloadIndoList.get(position).setStatus(3);
						}
						download(mDownloadIndoList.get(position), getActivity(),
								"begin");
					} else if (3 == mDownloadIndoList.get(position).getStatus()) {
						Log.d(Constants.TAG, "等待-->暂停" + mDownloadIndoList.get(position).getStatus());
						Log.d(Constants.TAG, "等待-->暂停" + mDownloadIndoList.get(position).toString());
						// Status 3 goes back to 2 both in memory and in the database, and the
						// service is told to drop the task from its wait queue with "pauseWait".
						mDownloadIndoList.get(position).setStatus(2);
						dao.updateDownloadStatusFlag(mDownloadIndoList.get(position).getUrl(), 
								2);
						download(mDownloadIndoList.get(position), getActivity(), "pauseWait");
					} else if (1 == mDownloadIndoList.get(position).getStatus()){
						Log.d(Constants.TAG, "下载中-->暂停" + mDownloadIndoList.get(position).getStatus());
						mDownloadIndoList.get(position).setStatus(2);
						dao.updateDownloadStatusFlag(mDownloadIndoList.get(position).getUrl(),
								2);
						// For the running task (status 1) the service's static pause flag is
						// raised before the "pauseCurrent" request is sent. Any other status takes
						// no action but still refreshes the list.
						DownloadService.pauseCurrentThread = true;
						download(mDownloadIndoList.get(position), getActivity(), "pauseCurrent");
					}
				} else {
					// In edit mode the tap only flips this position's flag; the footer was added
					// as not selectable, so position indexes a task.
					if (mCheckOrNotList.get(position)){
						mCheckOrNotList.set(position, false);
					} else {
						mCheckOrNotList.set(position, true);
					}
				}
				downloadingHandler.sendEmptyMessage(0);
			}
    	});
	}
	
	/**
	 * Its only job is adapter.notifyDataSetChanged. It is created in onCreateView with the default
	 * constructor, so it is bound to the thread that creates the view and the redraw runs there,
	 * whichever handler posts the message.
	 */
	class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除被勾选中的下载的任务
	 */
	public void deleteDownloadTask() {
		new AsyncTask<Void, Void, Void>() {
			private ArrayList<DownloadInfo> mNeed2DeleteDownloadInfoList;
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work, so it snapshots the checked
				// tasks while the flags still match the list.
				mNeed2DeleteDownloadInfoList = new ArrayList<DownloadInfo>();
				for (int i = 0; i < mCheckOrNotList.size(); i++) {
					// Should mCheckOrNotList be longer than the task list, this index check keeps
					// get(i) in range.
					if (mCheckOrNotList.get(i) && i < mDownloadIndoList.size()) {
						mNeed2DeleteDownloadInfoList.add(mDownloadIndoList.get(i));
					}
				}
				// Waiting tasks also leave the service's queue, which would otherwise stop at a
				// task whose record is gone.
				for (int i = 0; i < mNeed2DeleteDownloadInfoList.size(); i++) {
					if (3 == mNeed2DeleteDownloadInfoList.get(i).getStatus()) {
						download(mNeed2DeleteDownloadInfoList.get(i), getActivity(), "pauseWait");
					}
				}
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// The database rows and the files of the snapshot are deleted on the background
				// thread; the in-memory list is untouched until onPostExecute.
				dao.deleteDownload(mNeed2DeleteDownloadInfoList);
				Utils.deleteListFile(mNeed2DeleteDownloadInfoList);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
				// Removes the tasks only after the database rows and files are deleted, on the UI
				// thread that draws the list. Tasks that were not checked keep their order.
				mDownloadIndoList.removeAll(mNeed2DeleteDownloadInfoList);
				// one unchecked entry per remaining task
				mCheckOrNotList.clear();
				for (int i = 0; i < mDownloadIndoList.size(); i++) {
					mCheckOrNotList.add(false);
				}
				/**
				 * 如果当前界面上数据是0的时候,那么就需要显示一个TextView,说明没有数据
				 */
				if (mDownloadIndoList.size() == 0) {
					tv_no_content.setVisibility(View.VISIBLE);
				} else {
					tv_no_content.setVisibility(View.GONE);
				}
				downloadingHandler.sendEmptyMessage(0);
			}
			
		}.execute();
	}
	/**
	 * Builds one service request: the type string ("begin", "pauseWait" or "pauseCurrent" in this
	 * class) and the task itself as the "downloadInfo" extra. startService delivers it to
	 * DownloadService, which starts the service if it is not already running.
	 */
	private void download(DownloadInfo downloadInfo, Context mContext, String type) {
		Intent serviceIntent = new Intent(mContext, DownloadService.class);
		serviceIntent.putExtra("type", type);
		serviceIntent.putExtra("downloadInfo", downloadInfo);
		mContext.startService(serviceIntent);
	}
	public class ChangeProgressBroadcastReceiver extends BroadcastReceiver {
		
		/**
		 * Action strings matched in onReceive; they match the filter built in onCreateView.
		 */
		String CHANGE_PROGRESS = "com.nortator.broadcast.CHANGE_PROGRESS";
		String DOWNLOAD_FINISH = "com.nortator.broadcast.DOWNLOAD_FINISH";
		String PAUSE_CURRENT_TASK = "com.nortator.broadcast.PAUSE_CURRENT_TASK";
		String BEGIN_TASK = "com.nortator.broadcast.BEGIN_TASK";
		String EDIT_NOTIFY = "com.downloaded.broadcast.EDIT_NOTIFY";
		String TIMEOUT_EXCEPTION = "com.nortator.broadcast.TIMEOUT_EXCEPTION";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String url;
			// Progress figures are copied into each task whose URL equals the broadcast's URL;
			// missing extras read as 0, and a null URL matches no task.
			if (intent.getAction().equals(CHANGE_PROGRESS)) {
				int percent = intent.getIntExtra("percent", 0);
				url = intent.getStringExtra("url");
				double currentPosition = intent.getDoubleExtra("currentPosition", 0);
				double totalSize = intent.getDoubleExtra("totalSize", 0);
				int downloadSpeed = intent.getIntExtra("downloadSpeed", 0);
				for (int i = 0; i < mDownloadIndoList.size(); i++) {
					if (url != null && url.equals(mDownloadIndoList.get(i).getUrl())) {
						mDownloadIndoList.get(i).setPercent(percent);
						mDownloadIndoList.get(i).setCurrentPosition(currentPosition);
						mDownloadIndoList.get(i).setTotalSize(totalSize);
						mDownloadIndoList.get(i).setPercent(percent);
						mDownloadIndoList.get(i).setDownloadSpeed(downloadSpeed);
					}
				}
			}
			if (intent.getAction().equals(DOWNLOAD_FINISH)) {
				url = intent.getStringExtra("url");
				// Pads the flags first so that mCheckOrNotList.remove(i) below is in range, then
				// removes the task and its flag at the same index to keep the pair aligned.
				for (int i = mCheckOrNotList.size(); i < mDownloadIndoList.size(); i++) {
					mCheckOrNotList.add(false);
				}
				for (int i = 0; i < mDownloadIndoList.size(); i++) {
					if (url != null && url.equals(mDownloadIndoList.get(i).getUrl())) {
						mDownloadIndoList.remove(mDownloadIndoList.get(i));
						mCheckOrNotList.remove(i);
						/**
						 * 删除元素后下标回退一位,以免跳过后面的元素
						 */
						i--;
					}
				}
			}
			if (intent.getAction().equals(PAUSE_CURRENT_TASK)) {

			}
			// Marks the matching task status 1 (logged as downloading), which is how a task queued
			// as 3 or left at 2 by a tap shows as running.
			if (intent.getAction().equals(BEGIN_TASK)) {
				url = intent.getStringExtra("url");
				Log.d(Constants.TAG, "开始下载任务接受到的url-->"+url);
				for (int i = 0; i < mDownloadIndoList.size(); i++) {
					if (url != null && url.equals(mDownloadIndoList.get(i).getUrl())) {
						Log.d(Constants.TAG, "将状态改为Downloading");
						mDownloadIndoList.get(i).setStatus(1);
						Log.d(Constants.TAG, "将状态改为Downloading之后的mDownloadIndoList"+mDownloadIndoList.toString());
					}
				}
				if (url != null) {
					DownloadInfo beginInfo = dao.getDownloadInfo(url);
					if (beginInfo != null) {
						beginInfo.setStatus(1);
					}
				}
			}
			if (intent.getAction().equals(EDIT_NOTIFY)) {
				Log.d(Constants.TAG, "下载中界面接受到状态-->");
				// Shows the button bar or hides it according to the current static editOrNot
				// value, then re-anchors the list above the bar and redraws it.
				if (editOrNot) {
					rl_buttons_downloading.setVisibility(View.VISIBLE);
					iv_select_all.setVisibility(View.VISIBLE);
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					rl_buttons_downloading.setVisibility(View.GONE);
					Log.d(Constants.TAG, "下载中界面-----显示按钮-->");
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_downing.getLayoutParams();
				lp.addRule(RelativeLayout.ABOVE, R.id.rl_buttons_downloading);
				lv_downing.setLayoutParams(lp);
				downloadingHandler.sendEmptyMessage(0);
			}
			// A timed-out download is put back to status 2 in memory and in the database, so the
			// next tap sends "begin" again.
			if (intent.getAction().equals(TIMEOUT_EXCEPTION)) {
				String timeoutUrl = intent.getStringExtra("url");
				for (int i = mCheckOrNotList.size(); i < mDownloadIndoList.size(); i++) {
					mCheckOrNotList.add(false);
				}
				for (int i = 0; i < mDownloadIndoList.size(); i++) {
					if (timeoutUrl != null && timeoutUrl.equals(mDownloadIndoList.get(i).getUrl())) {
						mDownloadIndoList.get(i).setStatus(2);
						dao.updateDownloadStatusFlag(timeoutUrl, 2);
					}
				}
			}
			// Runs after every action, including ones with no matching branch, so the list is
			// always redrawn after a broadcast.
			downloadingHandler.sendEmptyMessage(0);
		}
	}
	@Override
	public void tabEditButton() {
		Log.d(Constants.TAG, "caching--tabEditButton--->" + editOrNot);
		if (editOrNot) {
			editOrNot = false;
			DownloadedFragment.editOrNot = false;
			rl_buttons_downloading.setVisibility(View.GONE);
		} else {
			editOrNot = true;
			DownloadedFragment.editOrNot = true;
			rl_buttons_downloading.setVisibility(View.VISIBLE);
			iv_select_all.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_downing.getLayoutParams();
		lp.addRule(RelativeLayout.ABOVE, R.id.rl_buttons_downloading);
		lv_downing.setLayoutParams(lp);
		downloadingHandler.sendEmptyMessage(0);
		/**
		 * 通知其他界面编辑状态已改变
		 */
		Intent editNotifyIntent = new Intent("com.downloading.broadcast.EDIT_NOTIFY");
		getActivity().sendBroadcast(editNotifyIntent);
	}
	/**
	 * Leaving the fragment clears edit mode, so after the fragment resumes a tap on a task starts
	 * or pauses it again.
	 */
	@Override
	public void onPause() {
		editOrNot = false;
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreateView; it uses the receiver created by
		// the most recent view.
		getActivity().unregisterReceiver(mChangeProgressBroadcastReceiver);
		super.onDestroy();
	}
}
