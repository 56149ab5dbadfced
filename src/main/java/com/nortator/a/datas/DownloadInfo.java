/*
 * Records one download's state: the thread that fetches it, progress, speed, status, the remote
 * and local paths of the audio and of its picture, plus author and category. Progress is kept
 * three ways, as currentPosition, totalSize and percent, and no method links them, so whoever
 * updates one must update the others. The class is Serializable, so a record can be serialized
 * whole.
 */
package com.nortator.a.datas;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
	private int threadId;// 下载器id
	private String title;// 录音标题名称（也是文件名称标识）
	/**
	 * A double rather than a long; for example, currentPosition 1,048,576 against totalSize
	 * 4,194,304 corresponds to percent 25, but the caller must compute and store that.
	 */
	private double currentPosition;// 当前下载位置
	private double totalSize;// 总长度
	private int percent;// 百分比
	private String url;// 下载地址
	private String localUrl;// 本地存放路径
	private String picLocalUrl;// mp3图片本地存放路径
	private String picWebUrl;// mp3图片网络地址
	private String picWebUrlSmall;// mp3小图片网络地址
	/**
	 * Set by callers; this class does not compute it from position changes.
	 */
	private int downloadSpeed;// 网速
	private int status;// 下载状态
	private String author;// 故事作者
	private int category;// 分类

	/**
	 * Parameter order differs from field order: picWebUrl comes before picLocalUrl here, then
	 * picWebUrlSmall, so swapping those two string arguments stores the web address as the local
	 * path without any error.
	 */
	public DownloadInfo(int threadId, String title, double currentPosition,
			double totalSize, int percent, String url, String localUrl,
			String picWebUrl, String picLocalUrl, String picWebUrlSmall,
			int downloadSpeed, int status, String author, int category) {
		super();
		this.threadId = threadId;
		this.title = title;
		this.currentPosition = currentPosition;
		this.totalSize = totalSize;
		this.percent = percent;
		this.url = url;
		this.localUrl = localUrl;
		this.picWebUrl = picWebUrl;
		this.picWebUrlSmall = picWebUrlSmall;
		this.picLocalUrl = picLocalUrl;
		this.downloadSpeed = downloadSpeed;
		this.status = status;
		this.author = author;
		this.category = category;
	}

	/**
	 * Leaves every number at 0 and every string at null until setters fill them.
	 */
	public DownloadInfo() {
		super();
	}

	public String getPicWebUrlSmall() {
		return picWebUrlSmall;
	}

	public void setPicWebUrlSmall(String picWebUrlSmall) {
		this.picWebUrlSmall = picWebUrlSmall;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getTitle() {
		return title;
	}

	public String getPicLocalUrl() {
		return picLocalUrl;
	}

	public void setPicLocalUrl(String picLocalUrl) {
		this.picLocalUrl = picLocalUrl;
	}

	public String getPicWebUrl() {
		return picWebUrl;
	}

	public void setPicWebUrl(String picWebUrl) {
		this.picWebUrl = picWebUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getCurrentPosition() {
		return currentPosition;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setCurrentPosition(double currentPosition) {
		this.currentPosition = currentPosition;
	}

	public double getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(double totalSize) {
		this.totalSize = totalSize;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Lists every field, including all URLs, for logging.
	 */
	@Override
	public String toString() {
		return "DownloadInfo [threadId=" + threadId + ", title=" + title
				+ ", currentPosition=" + currentPosition + ", totalSize="
				+ totalSize + ", percent=" + percent + ", url=" + url
				+ ", localUrl=" + localUrl + ", picLocalUrl=" + picLocalUrl
				+ ", picWebUrl=" + picWebUrl + ", picWebUrlSmall="
				+ picWebUrlSmall + ", downloadSpeed=" + downloadSpeed
				+ ", status=" + status + ", author=" + author + ", category="
				+ category + "]";
	}

}
