package com.nortator.a.util;

import android.os.Environment;

import com.nortator.a.datas.ConstData;

/**
 * 常量：日志标签、内容服务器的地址和接口、本地文件夹。
 */
public class Constants {

	// 默认标签
	public static final String TAG = ConstData.TAG;

	/**
	 * 内容服务器地址，以 "/" 结尾。它是一项设置：系统属性 nortator.base_url，默认是本机的 8765 端口。
	 */
	public static final String BASE_URL = System.getProperty("nortator.base_url", "http://127.0.0.1:8765/");

	/**
	 * 播放器广播的接收权限（签名级，见 AndroidManifest.xml），只收本应用（及系统）发出的广播。
	 */
	public static final String BROADCAST_PERMISSION = "com.nortator.a.glqj.permission.BROADCAST";

	/**
	 * 播放统计，MediaService.getPlay 按顺序拼接：BASE_URL + LOG + PLAY + BOOK_ID + id + CATEGORY_ID +
	 * category + "&" + APP_TYPE + 1 + MAC + mac，得到 .../log/play?book_id=..&category_id=..&app_type=1&mac=..
	 */
	public static final String LOG = "log/";
	/**
	 * The pieces carry their own separators: PLAY ends with "?", CATEGORY_ID and MAC start with
	 * "&".
	 */
	public static final String PLAY = "play?";
	public static final String BOOK_ID = "book_id=";
	public static final String CATEGORY_ID = "&category_id=";
	/**
	 * Has no leading "&", so the caller adds it before this piece.
	 */
	public static final String APP_TYPE = "app_type=";
	/**
	 * The mac value is appended as given, so it must already be URL-safe.
	 */
	public static final String MAC = "&mac=";

	/**
	 * 首页横幅的跳转链接，参数由调用处加在 "?" 之后；服务器记下点击后转到广告的目标。
	 */
	public static final String DISTRIBUTE_URL = BASE_URL + "ad/distribute";

	// 接口路径，接在 BASE_URL 之后（见 Conn）
	/** 推荐书目（首页） */
	public static final String AD_READ = "api/ad/recommend";
	/** 首页横幅 */
	public static final String STRIP_AD = "api/ad/strip";
	/** 分类下的书目，分页 */
	public static final String BOOK_LIST = "api/book/list";
	/** 一本书的详情和章节 */
	public static final String BOOK_DETAIL = "api/book/detail";
	/** 分类列表 */
	public static final String CATEGORY_LIST = "api/category/list";
	/** 推荐应用 */
	public static final String SOFTWARE_LIST = "api/app/list";
	/** 评论列表，每页 10 条 */
	public static final String COMMENT_LIST = "api/comment/list";
	/** 发表评论 */
	public static final String COMMENT_PUBLISH = "api/comment/publish";
	/** 推荐应用的点击链接；服务器记下点击后转到应用的目标 */
	public static final String AD_CLICK = "ad/click";

	/**
	 * 应用在外部存储上的文件夹（下载在其 download/ 下，图片缓存在 cache/pic 下）。
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nortator/audio";
}
