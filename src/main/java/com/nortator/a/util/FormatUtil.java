/*
 * String formatters for playback time, progress percentage and file size.
 */
package com.nortator.a.util;

import java.text.DecimalFormat;

/**
 * 时间、进度和文件大小的显示格式
 */
public class FormatUtil {

	/**
	 * 毫秒转为"mm:ss"。只显示60分钟以内的部分，满一小时的由调用者自己加上小时
	 */
	public static String formatTime(int ms) {
		int totalSeconds = ms / 1000;
		// The % 60 drops whole hours: 3,725,000 ms is 3725 s, which shows as 02:05 with the hour
		// left off.
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * 播放进度百分比，如"35%"；播放到结尾时为"100%"
	 */
	public static String getPercentage(int current, int total) {
		if (total <= 0) {
			return "0%";
		}
		if (current >= total) {
			return "100%";
		}
		// Multiplying in long avoids int overflow on long tracks; 1,260,000 of 3,600,000 gives
		// 35%, and fractions are truncated, so 99.9% shows as 99%.
		return (int) ((long) current * 100 / total) + "%";
	}

	/**
	 * 文件大小，如"512B"、"20.3K"、"1.5M"、"1.2G"
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Each range divides by its unit; 1,572,864 bytes falls in the megabyte range and shows as
		// 1.5M.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "G";
		}
	}
}
