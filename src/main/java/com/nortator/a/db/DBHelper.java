/*
 * Creates the SQLite file download.db at schema version 1 and builds its four tables on first
 * open. onUpgrade is empty, so raising the version number changes no schema.
 */
package com.nortator.a.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// A null cursor factory selects the default cursors; onUpgrade would compare against the
		// version 1 passed here.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses create table if not exists, so running it against a database that
		// already has the table leaves that table and its rows as they are. SQLite accepts loose
		// type names such as string and double through its affinity rules rather than rejecting
		// them.
		db.execSQL("create table if not exists download_info(" +
				"_id integer PRIMARY KEY AUTOINCREMENT, threadId integer, title string, "
				+ "currentPosition double, totalSize double,percent integer,url string,"
				+ "localUrl string,picWebUrl string,picLocalUrl string,picWebUrlSmall string,downloadSpeed int,status int, author string,category int)");

		db.execSQL("create table if not exists collect_info(" +
				"_id integer PRIMARY KEY AUTOINCREMENT, audio_id integer, title string)");

		db.execSQL("create table if not exists listen_info(" +
				"_id integer PRIMARY KEY AUTOINCREMENT, audio_id integer, title string, percent string, author string, source_url string, hasNext integer, nextUrl string, type string, numOfSeries integer, poster_400_400 string, webPicSmall string, currentPosition long, mp3Duration integer, category int)");
		
		db.execSQL("create table if not exists cacheUrl(" +
				"_id integer PRIMARY KEY AUTOINCREMENT,id integer,url string,title string)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
