/*
 * Builds the app-store link for this app's own package, which callers use for rating and updating.
 */
package com.nortator.a.util;

import com.nortator.a.application.NortatorAudioApplication;

/**
 * 应用评分和更新
 */
public class AppGradeUtil {

	/**
	 * 应用市场中本应用的地址
	 */
	public String getDownload_url() {
		return "market://details?id=" + NortatorAudioApplication.getInstance().getPackageName();
	}
}
