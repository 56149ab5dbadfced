/*
 * Holds one playable entry: identity, display strings and picture addresses, series navigation
 * through hasNext, nextUrl and numOfSeries, and resume data as currentPosition and mp3Duration.
 * Unlike DetailData, id and category are ints, and the class is not Serializable.
 */
package com.nortator.a.datas;

public class ListenData {
	/**
	 * An int here, while DetailData and RecommendGvData hold id as a String, so moving ids between
	 * them needs a conversion.
	 */
	private int id;
	private String title;
	/**
	 * Stored as a string, not computed from currentPosition and mp3Duration.
	 */
	private String percent;// 百分比
	private String author;
	private String source_url;
	private String poster_400_400;
	private String webPicSmall;// 小图片地址
	/**
	 * An int rather than a boolean; nextUrl is stored separately and is not checked against it.
	 */
	private int hasNext;
	private String nextUrl;
	private int numOfSeries;
	private String type;
	/**
	 * A long, wider than mp3Duration and than DetailEpisode's int currentPosition, so copying it
	 * into DetailEpisode needs an explicit cast.
	 */
	private long currentPosition;
	private int mp3Duration;
	/** 分类 **/
	private int category;

	/**
	 * Leaves numbers at 0 and strings at null until setters run.
	 */
	public ListenData() {
		super();
	}

	/**
	 * Fourteen arguments are mapped to fields in declaration order, with category last; nothing is
	 * checked.
	 */
	public ListenData(int id, String title, String percent, String author,
			String source_url, String poster_400_400, String webPicSmall,
			int hasNext, String nextUrl, int numOfSeries, String type,
			long currentPosition, int mp3Duration,int category) {
		super();
		this.id = id;
		this.title = title;
		this.percent = percent;
		this.author = author;
		this.source_url = source_url;
		this.poster_400_400 = poster_400_400;
		this.webPicSmall = webPicSmall;
		this.hasNext = hasNext;
		this.nextUrl = nextUrl;
		this.numOfSeries = numOfSeries;
		this.type = type;
		this.currentPosition = currentPosition;
		this.mp3Duration = mp3Duration;
		this.category = category;
	}

	public int getMp3Duration() {
		return mp3Duration;
	}

	public void setMp3Duration(int mp3Duration) {
		this.mp3Duration = mp3Duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWebPicSmall() {
		return webPicSmall;
	}

	public void setWebPicSmall(String webPicSmall) {
		this.webPicSmall = webPicSmall;
	}

	public int getHasNext() {
		return hasNext;
	}

	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public int getNumOfSeries() {
		return numOfSeries;
	}

	public void setNumOfSeries(int numOfSeries) {
		this.numOfSeries = numOfSeries;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public String getPoster_400_400() {
		return poster_400_400;
	}

	public void setPoster_400_400(String poster_400_400) {
		this.poster_400_400 = poster_400_400;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public String toString() {
		// Prints every field; the mp3Duration entry has no space after its comma, unlike the
		// others.
		return "ListenData [id=" + id + ", title=" + title + ", percent="
				+ percent + ", author=" + author + ", source_url="
				+ source_url + ", poster_400_400=" + poster_400_400
				+ ", webPicSmall=" + webPicSmall + ", hasNext=" + hasNext
				+ ", nextUrl=" + nextUrl + ", numOfSeries=" + numOfSeries
				+ ", type=" + type + ", currentPosition=" + currentPosition
				+",mp3Duration=" + mp3Duration + ", category=" + category + "]";
	}

}
