/*
 * Describes one audio item's details: catalogue strings, poster image addresses at several sizes,
 * counters, and its list of DetailEpisode entries. Every scalar field is a String, including
 * durations and counts, so any arithmetic needs parsing first. The class is Serializable with a
 * fixed serialVersionUID, and DetailEpisode is Serializable too, so a whole object with its
 * episodes can be serialized.
 */
package com.nortator.a.datas;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailData implements Serializable {
	/**
	 * Fixed at 1L, so after fields change, older serialized data still loads, with added fields
	 * left null and removed ones ignored.
	 */
	private static final long serialVersionUID = 1L;
	private String category;// 分类
	private String title;
	private String id;
	private String author;
	private String reader;
	/**
	 * Raw duration string; duration_format holds a display form, and the two are set
	 * independently.
	 */
	private String duration;
	private String source_path;// 源地址
	private String poster_source;
	private String poster_180_260;// 180*260图片地址
	private String poster_400_400;// 400*400图片地址
	/**
	 * A string flag, not a boolean; its values come from whoever fills the object.
	 */
	private String last;// 是否最后一个
	/**
	 * Episodes in list order; this is null after the empty constructor until setEpisode runs.
	 */
	private ArrayList<DetailEpisode> episode;
	private String intro;// 介绍
	private String duration_format;// 播放时间格式化
	private String play;// 播放次数
	private String comment;// 评论数
	private String praise;// 点赞数

	public DetailData() {
	}

	/**
	 * Copies each argument into the field of the same name, in declaration order; nothing is
	 * validated and the episode list is stored by reference.
	 */
	public DetailData(String category, String title, String id, String author,
			String reader, String duration, String source_path,
			String poster_source, String poster_180_260, String poster_400_400,
			String last, ArrayList<DetailEpisode> episode, String intro,
			String duration_format, String play, String comment, String praise) {
		super();
		this.category = category;
		this.title = title;
		this.id = id;
		this.author = author;
		this.reader = reader;
		this.duration = duration;
		this.source_path = source_path;
		this.poster_source = poster_source;
		this.poster_180_260 = poster_180_260;
		this.poster_400_400 = poster_400_400;
		this.last = last;
		this.episode = episode;
		this.intro = intro;
		this.duration_format = duration_format;
		this.play = play;
		this.comment = comment;
		this.praise = praise;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDuration_format() {
		return duration_format;
	}

	public void setDuration_format(String duration_format) {
		this.duration_format = duration_format;
	}

	public String getPlay() {
		return play;
	}

	public void setPlay(String play) {
		this.play = play;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getReader() {
		return reader;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSource_path() {
		return source_path;
	}

	public void setSource_path(String source_path) {
		this.source_path = source_path;
	}

	public String getPoster_source() {
		return poster_source;
	}

	public void setPoster_source(String poster_source) {
		this.poster_source = poster_source;
	}

	public String getPoster_180_260() {
		return poster_180_260;
	}

	public void setPoster_180_260(String poster_180_260) {
		this.poster_180_260 = poster_180_260;
	}

	public String getPoster_400_400() {
		return poster_400_400;
	}

	public void setPoster_400_400(String poster_400_400) {
		this.poster_400_400 = poster_400_400;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	/**
	 * Returns the stored list reference, so adding episodes through it changes this object.
	 */
	public ArrayList<DetailEpisode> getEpisode() {
		return episode;
	}

	public void setEpisode(ArrayList<DetailEpisode> episode) {
		this.episode = episode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	@Override
	public String toString() {
		// Includes the episode list, which prints each DetailEpisode through its own toString.
		return "DetailData [category=" + category + ", title=" + title
				+ ", id=" + id + ", author=" + author + ", reader=" + reader
				+ ", duration=" + duration + ", source_path=" + source_path
				+ ", poster_source=" + poster_source + ", poster_180_260="
				+ poster_180_260 + ", poster_400_400=" + poster_400_400
				+ ", last=" + last + ", episode=" + episode + ", intro="
				+ intro + ", duration_format=" + duration_format + ", play="
				+ play + ", comment=" + comment + ", praise=" + praise + "]";
	}

}
