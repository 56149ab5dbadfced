package com.nortator.a.service;

import android.os.Binder;

import com.nortator.a.datas.DetailEpisode;

/**
 * The Binder that MediaService returns from onBind. It carries calls both ways in the same process:
 * a bound screen sets the play listeners and MediaService reports playback through them
 * (playStart, playUpdate, ...); MediaService sets its OnServiceBinderListener and a screen
 * controls playback through control / seekBarStartTrackingTouch / seekBarStopTrackingTouch.
 * A listener not set yet is skipped; setting one replaces the previous one.
 */
public class MediaBinder extends Binder {

	/**
	 * Set by MediaService; while it is null, control and both seek-bar calls do nothing, so a
	 * screen that binds before the service registers gets no effect from them.
	 */
	private OnServiceBinderListener onServiceBinderListener;
	/**
	 * Each of these five fields holds one listener, so when a second screen sets one it takes over
	 * from the first.
	 */
	private OnPlayStartListener onPlayStartListener;
	private OnPlayingListener onPlayingListener;
	private OnPlayPauseListener onPlayPauseListener;
	private OnPlayCompleteListener onPlayCompleteListener;
	private OnPlayErrorListener onPlayErrorListener;

	/**
	 * 播放开始
	 */
	public void playStart(DetailEpisode info) {
		if (onPlayStartListener != null) {
			onPlayStartListener.onStart(info);
		}
	}

	/**
	 * 播放进度更新
	 * @param currentPosition 当前播放位置，毫秒
	 */
	public void playUpdate(int currentPosition) {
		if (onPlayingListener != null) {
			onPlayingListener.onPlay(currentPosition);
		}
	}

	/**
	 * 播放暂停
	 */
	public void playPause() {
		if (onPlayPauseListener != null) {
			onPlayPauseListener.onPause();
		}
	}

	/**
	 * 播放完成
	 */
	public void playComplete() {
		if (onPlayCompleteListener != null) {
			onPlayCompleteListener.onPlayComplete();
		}
	}

	/**
	 * 播放出错
	 */
	public void playError() {
		if (onPlayErrorListener != null) {
			onPlayErrorListener.onPlayError();
		}
	}

	/**
	 * 控制播放，command为MediaService.CONTROL_COMMAND_*
	 */
	public void control(int command) {
		if (onServiceBinderListener != null) {
			onServiceBinderListener.control(command);
		}
	}

	/**
	 * 开始拖动进度条
	 */
	public void seekBarStartTrackingTouch() {
		if (onServiceBinderListener != null) {
			onServiceBinderListener.seekBarStartTrackingTouch();
		}
	}

	/**
	 * 停止拖动进度条
	 * @param progress 拖到的播放位置，毫秒
	 */
	public void seekBarStopTrackingTouch(int progress) {
		// progress is passed through unchanged, in milliseconds like playUpdate.
		if (onServiceBinderListener != null) {
			onServiceBinderListener.seekBarStopTrackingTouch(progress);
		}
	}

	/**
	 * Passing null stops delivery of control and seek-bar calls; otherwise the binder keeps the
	 * listener until it is replaced.
	 */
	public void setOnServiceBinderListener(OnServiceBinderListener onServiceBinderListener) {
		this.onServiceBinderListener = onServiceBinderListener;
	}

	public void setOnPlayStartListener(OnPlayStartListener onPlayStartListener) {
		this.onPlayStartListener = onPlayStartListener;
	}

	public void setOnPlayingListener(OnPlayingListener onPlayingListener) {
		this.onPlayingListener = onPlayingListener;
	}

	public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
		this.onPlayPauseListener = onPlayPauseListener;
	}

	/**
	 * Stores the listener that playComplete calls.
	 */
	public void setOnPlayCompletionListener(OnPlayCompleteListener onPlayCompleteListener) {
		this.onPlayCompleteListener = onPlayCompleteListener;
	}

	public void setOnPlayErrorListener(OnPlayErrorListener onPlayErrorListener) {
		this.onPlayErrorListener = onPlayErrorListener;
	}

	/**
	 * 服务一侧：界面通过binder发来的控制
	 */
	public interface OnServiceBinderListener {
		void seekBarStartTrackingTouch();

		void seekBarStopTrackingTouch(int progress);

		void control(int command);
	}

	/**
	 * 开始播放一集，info带着它的时长
	 */
	public interface OnPlayStartListener {
		void onStart(DetailEpisode info);
	}

	/**
	 * 播放中，每秒报一次当前位置
	 */
	public interface OnPlayingListener {
		void onPlay(int currentPosition);
	}

	public interface OnPlayPauseListener {
		void onPause();
	}

	public interface OnPlayCompleteListener {
		void onPlayComplete();
	}

	public interface OnPlayErrorListener {
		void onPlayError();
	}
}
