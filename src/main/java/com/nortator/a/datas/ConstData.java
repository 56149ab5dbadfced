/*
 * Holds shared string constants: a log tag and two open-type markers, web and download.
 */
package com.nortator.a.datas;

// 存放常量信息
public class ConstData {

	// 默认标签
	public static final String TAG = "NortatorAudio";
	// 打开类型的标识参数
	public static final String TYPE_WEB = "web";
	public static final String TYPE_DOWNLOAD = "download";

}
