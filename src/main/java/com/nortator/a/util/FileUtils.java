/*
 * Reports the total and free space on primary external storage, either as raw byte counts or as
 * readable strings formatted by the platform.
 */
package com.nortator.a.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * SD卡空间
 */
public class FileUtils {

	/**
	 * SD卡总大小（字节）
	 */
	public static long getSDTotalSizeData(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Block size is widened to long before multiplying so large cards do not overflow int;
		// 4096 bytes × 2,000,000 blocks is 8,192,000,000.
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	/**
	 * SD卡剩余空间（字节）
	 */
	public static long getSDAvailableSizeData(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks are the ones ordinary apps may use, which can be fewer than all free
		// blocks.
		return (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}

	/**
	 * SD卡总大小，如"7.48 GB"
	 */
	public static String getSDTotalSize(Context context) {
		return Formatter.formatFileSize(context, getSDTotalSizeData(context));
	}

	/**
	 * SD卡剩余空间，如"2.10 GB"
	 */
	public static String getSDAvailableSize(Context context) {
		return Formatter.formatFileSize(context, getSDAvailableSizeData(context));
	}
}
