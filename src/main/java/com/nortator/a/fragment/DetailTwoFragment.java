/*
 * Lists the episodes of one item and starts playback of a tapped episode through MediaService.
 * getData copies the episodes from the serialized DetailData argument into the shared
 * MusicList.list. onActivityCreated binds the service once, and onCreateView registers a receiver
 * and highlights the episode whose source file matches MediaService.PLAY_PATH. A tap checks
 * connectivity; off wifi, unless SettingActivity.is3G is set, it asks through a dialog whose
 * listeners resume from musicPosition. Each next broadcast advances musicPosition, wrapping to 0
 * after the last episode, and onDestroy unregisters the receiver and unbinds the service.
 */
package com.nortator.a.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.adapter.DetailTwoAdapter;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.glqj.R;
import com.nortator.a.list.MusicList;
import com.nortator.a.service.MediaBinder;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;
import com.nortator.a.util.Utils;

import java.util.ArrayList;

/**
 * 
 * detail上的第二个fragment，
 *
 */
public class DetailTwoFragment extends Fragment implements AdapterView.OnItemClickListener {

	private HomeTabPagerScrollerFragmentActivity mActivity;
	
	private ListView listView;
	private DetailTwoAdapter adapter;
	private ArrayList<DetailEpisode> list;
	/**
	 * Static and shared by every instance; only setListViewHeightBasedOnChildren writes it,
	 * because onCreateView declares its own local params.
	 */
	public static ViewGroup.LayoutParams params ; //声明params

	private String path;
	private String bookName;
	private String poster_path_large;
	private String poster_path_small;
	private String author;
	private String category;
	private DetailData detailData;
	private String id;
	private MediaBinder binder;
	private int mp3Duration;
	/**
	 * 启动播放服务的Intent
	 */
	private Intent playIntent;  
	/**
	 * 记录上一个播放过的音频位置
	 */
	public static int musicPosition = 0; 
	
	/*
	 * 广播接收者检测service目前播放的地址
	 */
	private String playingPath;
	private IsPlayingBroadcastReceiver mReceiver;
	/**
	 * Index last marked by setIsPlaying. getData resets it to 0, and it stays unchanged when
	 * setIsPlaying gets -1 or an out-of-range position.
	 */
	private int playingItem = 0;
	/**
	 * Non-null means the service is bound: onActivityCreated checks it to avoid a second bind, and
	 * onDestroy nulls it after unbinding.
	 */
	private ServiceConnection serviceConnection;

	
	/**
	 * 上次切换的时间，用于防止点击过快
	 */
	private long startTime;
	
	public int getPlayingItem() {
		return playingItem;
	}
	public void setPlayingItem(int playingItem) {
		this.playingItem = playingItem;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to HomeTabPagerScrollerFragmentActivity; attaching it to any
		// other activity throws ClassCastException.
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
	}
	public static DetailTwoFragment getInstance(Bundle bundle){
		DetailTwoFragment detailTwoFragment = new DetailTwoFragment();
		detailTwoFragment.setArguments(bundle);
		return detailTwoFragment;
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An exception from getData is only printed, and view creation goes on with whatever
		// fields were set before it.
		try {
			getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registered here, in place of the receiver of an earlier view, and unregistered in
		// onDestroy.
		register();
		View v = inflater.inflate(R.layout.fragment_detail_two, null);
		listView = (ListView) v.findViewById(R.id.detail_two_lv);
		adapter = new DetailTwoAdapter(list, getActivity());
		// The footer is an empty RelativeLayout holding one 30dp square ImageView pinned to its
		// top right. It is added before setAdapter, which older Android versions require.
		RelativeLayout rl_footer = new RelativeLayout(getActivity());
		ImageView mImageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.Dp2Px(getActivity(), 30.0F), Utils.Dp2Px(getActivity(), 30.0F));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImageView.setLayoutParams(params);
		rl_footer.addView(mImageView);
		listView.addFooterView(rl_footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// head_img is looked up in the host activity's layout, not in this fragment's view.
		bookImg = (ImageView) mActivity.findViewById(R.id.head_img);
		// add this line to catch the cacheBitmap;
		bookImg.setDrawingCacheEnabled(true);
		// Highlights the episode already playing when the view is built; a result of -1 leaves
		// every flag untouched.
		playingPath = MediaService.PLAY_PATH;
		setIsPlaying(isPlayingPosition(playingPath));
		return v;
	}
	
	/**
	 * set receiver
	 */
	private void register(){
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		mReceiver = new IsPlayingBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("nortator.action.next");
		// Only senders holding Constants.BROADCAST_PERMISSION reach this receiver, and the null
		// handler means onReceive runs on the main thread.
		getActivity().registerReceiver(mReceiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * 辨别正在播放的path的index
	 * @param playingPath
	 */
	private int isPlayingPosition(String playingPath) {
		// Linear search comparing each episode's source file with the path: with files a, b, c and
		// path b it returns 1. A null list, no match, or an exception such as a null source file
		// all give -1.
		try {
			if(list == null){
				return -1;
			}
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getSource_file().equals(playingPath)){
					return i;
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
   
	@Override
	public void onResume() {
		super.onResume();
		playingPath = MediaService.PLAY_PATH;
		int index = isPlayingPosition(playingPath);
		// bookName and author are refreshed, and the highlight redone, only when the service's
		// path matches an episode in this list.
		if(index > -1){
			bookName = detailData.getEpisode().get(index).getTitle();
			author = detailData.getAuthor();
			setIsPlaying(isPlayingPosition(playingPath));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * get data
	 */
	private void  getData(){
		setPlayingItem(0);
		detailData = (DetailData) getArguments().getSerializable("detailData");
		list = detailData.getEpisode();
		poster_path_large = detailData.getPoster_400_400();
		poster_path_small = detailData.getPoster_180_260();
		author = detailData.getAuthor();
		id = detailData.getId();
		category = detailData.getCategory();
		Log.d(Constants.TAG, "category--" + category);
		// MusicList.list is shared static state. Clearing it and then copying makes it hold
		// exactly this item's episodes, in order, replacing those of any earlier detail.
		MusicList.list.clear();
		for (int i = 0; i < list.size(); i++) {
			MusicList.list.add(list.get(i));
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built before binding, because initService and startPlay both use this intent. The
		// service is bound once, not again for a recreated view.
		playIntent = new Intent(getActivity(), MediaService.class);
		if (serviceConnection == null) {
			initService();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Tapping the episode already marked as playing does nothing.
			if(!list.get(position).isPlaying()){
				// 判断当前是否有网络连接
				if (!NetUtil.isConnnected(getActivity())) {
					Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				} else if (!SettingActivity.is3G && !NetWorkUtil.isWifiNetwork(getActivity())) { 
					DialogUtil.showConformDialog(getActivity(), "温馨提示",
							"当前网络为3G状态,是否继续收听?", "继续播放", "设置wifi", "取消", onOkListener,
							onCancelListener, onNeutralListener);
					// Stored after the dialog is shown; the listeners run only on a later click,
					// so they see this value.
					musicPosition = position;
				} else {
					startPlay(position);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param position
	 */
	public void startPlay(int position) {
		// Sets static flags on the host activity, marks the episode, then sends the position,
		// type, page and the whole DetailData to MediaService. playIntent is built in
		// onActivityCreated, so this relies on that having run. The same intent object is reused,
		// and each putExtra overwrites the previous value.
		HomeTabPagerScrollerFragmentActivity.type = "web";
		HomeTabPagerScrollerFragmentActivity.isCircle = false ;
		bookName  = list.get(position).getTitle();
		path  = list.get(position).getSource_file();
		musicPosition = position;
		setIsPlaying(position);
		adapter.notifyDataSetChanged();
		playIntent.putExtra("list_position", position);
		playIntent.putExtra("type", "web");
		playIntent.putExtra("page", "list");
		Bundle serviceBundle = new Bundle();
		serviceBundle.putSerializable("detailData", detailData);
		playIntent.putExtras(serviceBundle);
		getActivity().startService(playIntent);
	
	}
	
	

	/*
	 * 弹出Dialog选择播放
	 */
	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Once set, later taps off wifi skip the dialog.
			SettingActivity.is3G = true;
			startPlay(musicPosition);
		}
	};

	/**
	 * dialog对话框②
	 */
	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// 调用系统wifi设置的api
			NetWorkUtil.startNetworkSettingActivity(getActivity());
		}
	};

	/**
	 * dialog对话框③
	 */
	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	
	
	/**
	 * 标记正在播放的项
	 */
	public void setIsPlaying(int position){
		// Marks exactly one episode and clears the rest. For example, position 2 in a 4-item list
		// gives the flags false, false, true, false and sets playingItem to 2. With -1 it returns
		// without touching flags or refreshing; a position at or beyond the size clears every flag
		// and leaves playingItem as it was.
		if(position != -1){
			for (int i = 0; i < list.size(); i++) {
				if(i == position){
					list.get(i).setPlaying(true);
					setPlayingItem(i);
				}else{
					list.get(i).setPlaying(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * bind inform service via activity
	 */
	 private void initService() {
		 serviceConnection = new ServiceConnection() {

			 @Override
			 public void onServiceDisconnected(ComponentName name) {
				 binder = null;
			 }

			 @Override
			 public void onServiceConnected(ComponentName name, IBinder service) {
				 // The cast to MediaBinder works only when the service returns that type in this
				 // process. Only the start listener does any work, recording the duration and
				 // title; the other listeners have empty bodies.
				 binder = (MediaBinder) service;

				 if (binder != null) {
					 binder.setOnPlayStartListener(new MediaBinder.OnPlayStartListener() {

						 @Override
						 public void onStart(DetailEpisode info) {
							 mp3Duration = info.getMp3Duration();
							 bookName = info.getTitle();
						 }
					 });

					//播放过程中一直调用该方法；
					 binder.setOnPlayingListener(new MediaBinder.OnPlayingListener() {

						 @Override
						 public void onPlay(int CurrentPosition) {
						 }
					 });


					 binder.setOnPlayPauseListener(new MediaBinder.OnPlayPauseListener() {

						 @Override
						 public void onPause() {

						 }
					 });


					 binder.setOnPlayCompletionListener(new MediaBinder.OnPlayCompleteListener() {

						 @Override
						 public void onPlayComplete() {
						 }

					 });
					 

					 binder.setOnPlayErrorListener(new MediaBinder.OnPlayErrorListener() {

						 @Override
						 public void onPlayError() {
						 }
					 });
				 }
			 }
		 };		
		 // BIND_AUTO_CREATE creates the service if needed. Binding goes through the activity, so
		 // onDestroy unbinds through the activity too.
		 getActivity().bindService(playIntent, serviceConnection,
				 Context.BIND_AUTO_CREATE);
	 }
	private ImageView bookImg;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver != null)
		getActivity().unregisterReceiver(mReceiver); //取消广播接收者绑定
		if(serviceConnection != null){
			getActivity().unbindService(serviceConnection);
			serviceConnection = null;
		}
	}
	
	/*
	 * 检测Service中正在播放的path,接收到next广播就切换正在播放的项
	 */
	public  class IsPlayingBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent){
			if (intent.getAction().equals("nortator.action.next")) {
				// A broadcast arriving within 2000 ms of the last accepted one shows a toast and
				// is ignored; startTime resets only when a broadcast is accepted.
				if (System.currentTimeMillis() - startTime < 2000) {
					Utils.showToastMsg(getActivity(),"您点的太快啦！", Toast.LENGTH_SHORT);
				} else {
					startTime = System.currentTimeMillis();
					playingPath = MediaService.PLAY_PATH;
					int mPosition = isPlayingPosition(playingPath);
					Log.d(Constants.TAG, "detail--NOTIFICATION_NEXT--mPosition=" + mPosition);
					// musicPosition advances only when it equals the service's current index. With
					// 5 episodes and both at 2 it becomes 3; with both at 4 it wraps to 0; if they
					// differ, or mPosition is -1, it stays and is just re-marked.
					if (musicPosition == mPosition
							&& mPosition != list.size() - 1) {
						musicPosition++;
					} else if (musicPosition == mPosition
							&& mPosition == list.size() - 1) {
						musicPosition = 0;
					}
					Log.d(Constants.TAG, "detail--NOTIFICATION_NEXT--musicPosition=" + musicPosition);
					setIsPlaying(musicPosition);
				}
			}
			
		}	
	}
	
	
	/**
	 * Sizes the ListView so that every adapter row fits. Each row from getView is measured at most
	 * the list's width and with unbounded height, then the sum plus one divider per gap becomes
	 * the layout height. For example, 3 rows of 100 px with 2 px dividers give 304. Footer views
	 * are not counted, because only adapter rows are measured.
	 */
	public static void setListViewHeightBasedOnChildren(DetailTwoAdapter adapter, ListView listView) 
	{
		if(adapter == null) return;
		int totalHeight = 0;
		int len = adapter.getCount();
		for(int i = 0;i <len;i++){
			//遍历ListView的每一项，测量各项高度并累加
			View listItem = adapter.getView(i, null, listView);
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight +=  listItem.getMeasuredHeight();
		}
		//得到ListView的Params
		params = listView.getLayoutParams();
		//把每个子项的高度加上ListView每个分割线的高度就是整个ListView的高度，设置给ListView的Params
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount()-1));
		listView.setLayoutParams(params);//设置
	}
}
