/*
 * Blocking HTTP client for the content server. Each fetch method builds a URL from
 * Constants.BASE_URL, an endpoint path and URL-encoded query values, then calls request, which
 * sends a GET or a form POST and parses the reply body as one JSON object. A connection error, a
 * non-200 status or an unparseable body is logged and turned into null. requestAdVartLog never
 * contacts the server; it only returns a link string.
 */
package com.nortator.a.util;

import android.util.Log;

import com.nortator.a.application.NortatorAudioApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与内容服务器的通信。每个请求都是阻塞的，调用处在后台线程里调用；失败（连不上、不是 200、不是 JSON）时返回
 * null，调用处判断 null。返回的 JSON 由 JsonUtils 解析。
 */
public class Conn {

	/**
	 * Ten seconds each for connecting and for reading, so a stalled request ends in null rather
	 * than blocking the calling thread indefinitely.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * 首页推荐书目（JsonUtils.JsonAvData）
	 */
	public static JSONObject getAdRead() {
		return get(Constants.BASE_URL + Constants.AD_READ);
	}

	/**
	 * 首页横幅（JsonUtils.JsonStripData）
	 */
	public static JSONObject getStripAd() {
		return get(Constants.BASE_URL + Constants.STRIP_AD);
	}

	/**
	 * 一个分类下的书目，按页取（JsonUtils.JsonStorytellData）。
	 * @param category 分类 id
	 * @param hot "yes" 按播放次数排，"no" 按最新排
	 * @param page 页码，从 1 开始
	 * @param pageSize 每页条数
	 */
	public static JSONObject get_lastest_book_list(String category, String hot, String page, String pageSize) {
		// Every parameter goes through encode, so a null argument becomes an empty value, as in
		// category=&hot=yes.
		return get(Constants.BASE_URL + Constants.BOOK_LIST + "?category=" + encode(category) + "&hot=" + encode(hot)
				+ "&page=" + encode(page) + "&size=" + encode(pageSize));
	}

	/**
	 * 一本书的详情和章节（JsonUtils.parsePopuJson）
	 */
	public static JSONObject getBookDetail(String bookId) {
		return get(Constants.BASE_URL + Constants.BOOK_DETAIL + "?id=" + encode(bookId));
	}

	/**
	 * 分类列表（JsonUtils.JsonData）
	 */
	public static JSONObject getCategoryList() {
		return get(Constants.BASE_URL + Constants.CATEGORY_LIST);
	}

	/**
	 * 推荐应用（JsonUtils.JsonSoftwareData）
	 */
	public static JSONObject getSoftwareList() {
		return get(Constants.BASE_URL + Constants.SOFTWARE_LIST);
	}

	/**
	 * 一本书的评论，最新的在前，每页 10 条（JsonUtils.JsonCommentData）。
	 * @param audioId 书的 id
	 * @param page 页码，从 1 开始
	 */
	public static JSONObject getCommentList(String audioId, String page) {
		return get(Constants.BASE_URL + Constants.COMMENT_LIST + "?audio_id=" + encode(audioId) + "&page=" + encode(page));
	}

	/**
	 * 发表评论。回复里的 "code"：200 成功，404 失败（内容为空或没有这本书）。
	 * @param content 已经 URL 编码过的评论内容（CommentsActivity 编码后传入），原样放进表单
	 */
	public static JSONObject publishComment(String name, int userId, String audioId, String content, String category) {
		// userId is an int and is written as its decimal digits without encoding.
		String form = "name=" + encode(name) + "&user_id=" + userId + "&audio_id=" + encode(audioId)
				+ "&content=" + content + "&category=" + encode(category);
		return post(Constants.BASE_URL + Constants.COMMENT_PUBLISH, form);
	}

	/**
	 * 推荐应用的点击链接：服务器记下这次点击，再转到应用的地址。只拼出链接，由调用处打开。
	 */
	public static String requestAdVartLog(String id, String app_id, String type_id) {
		// The device MAC held by the application object is encoded like the other values; a null
		// MAC gives an empty parameter.
		return Constants.BASE_URL + Constants.AD_CLICK + "?id=" + encode(id) + "&app_id=" + encode(app_id)
				+ "&type_id=" + encode(type_id) + "&platform=android&mac=" + encode(NortatorAudioApplication.AppMac);
	}

	private static JSONObject get(String url) {
		// A null form is what makes request send a GET.
		return request(url, null);
	}

	private static JSONObject post(String url, String form) {
		return request(url, form);
	}

	/**
	 * GET（form 为 null）或以表单 POST，读出 UTF-8 的 JSON。
	 */
	private static JSONObject request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			Log.d(Constants.TAG, "Conn-->" + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (form != null) {
				// The form is turned into bytes first so its exact length can be declared for
				// fixed-length streaming before the output stream opens.
				byte[] body = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 yields null and the body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(Constants.TAG, "Conn-->" + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The whole body is collected in 4 KB chunks before decoding, so a multi-byte UTF-8
			// character split across two chunks still decodes correctly.
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// A body that is not a JSON object, such as a JSON array or an HTML error page, throws
			// JSONException and is handled below.
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (IOException e) {
			Log.d(Constants.TAG, "Conn-->" + e.toString());
			return null;
		} catch (JSONException e) {
			Log.d(Constants.TAG, "Conn-->" + e.toString());
			return null;
		} finally {
			// Runs on every path, including the early null returns, so each opened connection is
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String value) {
		// Null becomes an empty string so that an absent argument never appears in the URL as the
		// text null.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback of returning the raw
			// value does not occur in practice.
			return value;
		}
	}
}
