/*
 * Plain holder for one download entry: six strings, one int and a boolean flag, set by the
 * constructor or setters with no checks. Unlike DownloadInfo, it is not Serializable and has no
 * toString.
 */
package com.nortator.a.datas;

public class DownLoadingData {

	private String down_name;
	private String down_wangsu;
	private String down_yixia;
	private String down_total;
	private String down_baifenbi;
	/**
	 * Stored as down_tupian_id but read and written through getDown_tupian and setDown_tupian, and
	 * the matching constructor argument is named down_tupian.
	 */
	private int down_tupian_id;
	private String down_text;
	/**
	 * Defaults to false with the empty constructor.
	 */
	private boolean down_check;
	public DownLoadingData() {
		super();
	}
	/**
	 * Arguments map to fields in declaration order; the int argument fills down_tupian_id.
	 */
	public DownLoadingData(String down_name, String down_wangsu,
			String down_yixia, String down_total, String down_baifenbi,
			int down_tupian, String down_text, boolean down_check) {
		super();
		this.down_name = down_name;
		this.down_wangsu = down_wangsu;
		this.down_yixia = down_yixia;
		this.down_total = down_total;
		this.down_baifenbi = down_baifenbi;
		this.down_tupian_id = down_tupian;
		this.down_text = down_text;
		this.down_check = down_check;
	}
	public String getDown_name() {
		return down_name;
	}
	public void setDown_name(String down_name) {
		this.down_name = down_name;
	}
	public String getDown_wangsu() {
		return down_wangsu;
	}
	public void setDown_wangsu(String down_wangsu) {
		this.down_wangsu = down_wangsu;
	}
	public String getDown_yixia() {
		return down_yixia;
	}
	public void setDown_yixia(String down_yixia) {
		this.down_yixia = down_yixia;
	}
	public String getDown_total() {
		return down_total;
	}
	public void setDown_total(String down_total) {
		this.down_total = down_total;
	}
	public String getDown_baifenbi() {
		return down_baifenbi;
	}
	public void setDown_baifenbi(String down_baifenbi) {
		this.down_baifenbi = down_baifenbi;
	}
	public int getDown_tupian() {
		return down_tupian_id;
	}
	public void setDown_tupian(int down_tupian) {
		this.down_tupian_id = down_tupian;
	}
	public String getDown_text() {
		return down_text;
	}
	public void setDown_text(String down_text) {
		this.down_text = down_text;
	}
	public boolean isDown_check() {
		return down_check;
	}
	public void setDown_check(boolean down_check) {
		this.down_check = down_check;
	}

}
