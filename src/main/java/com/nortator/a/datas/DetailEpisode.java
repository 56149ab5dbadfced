/*
 * Holds one playable episode: its title, the address of its audio file, playback progress for
 * resuming, its length, and whether it is the one now playing.
 */
package com.nortator.a.datas;

import java.io.Serializable;

public class DetailEpisode implements Serializable {
	private String title;
	private String source_file;
	/**
	 * Stored as an int, whereas ListenData keeps currentPosition as a long, so copying from there
	 * needs a narrowing cast.
	 */
	private int currentPosition;// 续播使用进度
	private int mp3Duration;// mp3时长
	private String duration;// 时长
	private boolean isPlaying;

	public DetailEpisode() {
	}

	/**
	 * Sets only the title and source file; currentPosition and mp3Duration start at 0, duration at
	 * null and isPlaying at false.
	 */
	public DetailEpisode(String title, String source_file) {
		this.title = title;
		this.source_file = source_file;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getMp3Duration() {
		return mp3Duration;
	}

	public void setMp3Duration(int mp3Duration) {
		this.mp3Duration = mp3Duration;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource_file() {
		return source_file;
	}

	public void setSource_file(String source_file) {
		this.source_file = source_file;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	@Override
	public String toString() {
		return "DetailEpisode [title=" + title + ", source_file="
				+ source_file + ", currentPosition=" + currentPosition
				+ ", mp3Duration=" + mp3Duration + ", duration=" + duration
				+ ", isPlaying=" + isPlaying + "]";
	}

}
