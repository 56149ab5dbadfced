/*
 * Opens download.db for writing as soon as the object is constructed and keeps that handle until
 * CloseDB closes it; initDB only logs.
 */
package com.nortator.a.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nortator.a.util.Constants;

public class DBManager {
	private Context mContext;
	private SQLiteDatabase db;
	private DBHelper helper;


	public DBManager(Context context) {
		mContext = context;
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 初始化数据库
	 */
	public void initDB(){
		
		Log.d(Constants.TAG, "initDB");
	}
	
	/**
	 * 关闭数据库
	 */
	public void CloseDB(){
		db.close();
	}
}
