/*
 * Stores and reads app records in a SQLite database reached through DBHelper: download tasks in
 * download_info, favourites in collect_info, listening history in listen_info and cached links in
 * cacheUrl. Callers take the single shared object from getInstance, and then each method opens a
 * database handle and runs one statement or query. Rows are copied to or from DownloadInfo,
 * CollectData, ListenData or CacheUrlData, and most methods close the handle in a finally block
 * before returning. Download rows are matched by url and grouped by a status code in which 4 marks
 * a finished task and 2 a paused one. Most methods catch exceptions and report them as false, -1,
 * null or an empty list rather than throwing.
 */
package com.nortator.a.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nortator.a.datas.CacheUrlData;
import com.nortator.a.datas.CollectData;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.datas.ListenData;
import com.nortator.a.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class Dao {
	/**
	 * Kept only so that getConnection can build a new DBHelper on each call.
	 */
	private Context context;
    /**
     * Shared helper used by the methods that call getWritableDatabase directly.
     */
    private DBHelper dbHelper;
    /**
     * Opened once in the constructor and read only by CloseDB; every other method declares a local
     * db that hides this field.
     */
    private SQLiteDatabase db;
    /**
     * The single instance returned by getInstance, created on the first call.
     */
    private static Dao dao = null;

    /**
     * Private so that callers must go through getInstance.
     */
    private Dao (Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);				//初始化数据库Helper
        // Opening the database here means the constructor throws at once if the database cannot be
        // opened, instead of the first query failing later.
        db = dbHelper.getWritableDatabase();
    }

    public static Dao getInstance(Context context) {
    	// A null check with no lock: the first call creates the object, and later calls ignore
    	// their context argument and return the object built with the first one.
    	if (dao == null) {
    		dao = new Dao(context);
    	}
    	return dao;
    }
    
    // 获得连接方法
	public SQLiteDatabase getConnection() {
		// Builds a separate DBHelper for every call, so the returned handle is independent of the
		// dbHelper field. Callers also run updates and deletes through it. If opening throws, the
		// error is printed and null is returned; callers then fail with a NullPointerException
		// inside their own try blocks.
		SQLiteDatabase db = null;
		try {
			DBHelper dbHelper = new DBHelper(this.context);
			db = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
	
	/**
     * 往数据库添加一条下载任务信息
     * @param info
     * @return
     */
	public boolean addDownload(DownloadInfo info) {
    	 // Copies every DownloadInfo field into a column of the same name and inserts one row. The
    	 // result of insert is not read, so true only reports that no exception was thrown. False
    	 // is returned when one is.
    	 SQLiteDatabase db = null;
         try {
        	 db = dbHelper.getWritableDatabase();
        	 ContentValues values = new ContentValues();
        	 values.put("threadId", info.getThreadId());
        	 values.put("title", info.getTitle());
        	 values.put("currentPosition", info.getCurrentPosition());
        	 values.put("totalSize", info.getTotalSize());
        	 values.put("percent", info.getPercent());
        	 values.put("url", info.getUrl());
        	 values.put("localUrl", info.getLocalUrl());
        	 values.put("picWebUrl", info.getPicWebUrl());
        	 values.put("picWebUrlSmall", info.getPicWebUrlSmall());
        	 values.put("picLocalUrl", info.getPicLocalUrl());
        	 values.put("downloadSpeed", info.getDownloadSpeed());
             values.put("status", info.getStatus());
             values.put("author", info.getAuthor());
             values.put("category", info.getCategory());
             db.insert("download_info", null, values);
         } catch (Exception e) {
             e.printStackTrace();
             return false;
         }
         finally {
             // Runs on both the success and the failure path, because a return inside try or catch
             // still passes through finally.
             if (db != null) {
                db.close();
            }
         }
         return true;
     }
	
	/**
     * 更新一条下载任务信息 
     * @param info
     * @return
     */
	public boolean updateDownload(DownloadInfo info) {
    	 // Rewrites every column of the rows whose url equals info's url, including url itself
    	 // with the same value. If no row matches, nothing changes and the method still returns
    	 // true.
    	 SQLiteDatabase db = null;
         try {
             // A connection of its own: the download thread calls this while other threads close
             // the shared one.
             db = getConnection();
             ContentValues values = new ContentValues();
             values.put("threadId", info.getThreadId());
             values.put("title", info.getTitle());
             values.put("currentPosition", info.getCurrentPosition());
             values.put("totalSize", info.getTotalSize());
             values.put("percent", info.getPercent());
             values.put("url", info.getUrl());
             values.put("localUrl", info.getLocalUrl());
             values.put("picWebUrl", info.getPicWebUrl());
             values.put("picWebUrlSmall", info.getPicWebUrlSmall());
             values.put("picLocalUrl", info.getPicLocalUrl());
             values.put("downloadSpeed", info.getDownloadSpeed());
             values.put("status", info.getStatus());
             values.put("author", info.getAuthor());
             values.put("category", info.getCategory());
             db.update("download_info", values, "url=?", new String[]{info.getUrl()});
         } catch (Exception e) {
             e.printStackTrace();
             return false;
         }
         finally {
             if (db != null) {
                db.close();
            }
         }
         return true;
     }
	
	/**
	 * 根据下载链接查询一条下载任务信息
	 * @param urlName
	 * @return
	 */
	public DownloadInfo getDownloadInfo(String urlName) {
		// Returns the row for urlName as a DownloadInfo, or null when no row matches or the query
		// throws.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DownloadInfo mDownloadInfo = null;

		try {
			db = getConnection();
			cursor = db.rawQuery("select * from download_info where url=?", new String[]{urlName});

			// If several rows share the url, each one overwrites mDownloadInfo, so the last row
			// the cursor returns is the one kept.
			while (cursor.moveToNext()) {
				int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPostiton = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picWebUrl = cursor.getString(cursor.getColumnIndex("picWebUrl"));
				String picWebUrlSmall = cursor.getString(cursor.getColumnIndex("picWebUrlSmall"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int category = cursor.getInt(cursor.getColumnIndex("category"));
				String author = cursor.getString(cursor.getColumnIndex("author"));
				// The arguments follow the DownloadInfo constructor's order, which places
				// picLocalUrl before picWebUrlSmall. This is not the order in which the columns
				// were read above.
				mDownloadInfo = new DownloadInfo(threadId, title, currentPostiton, totalSize,
						percent, url, localUrl, picWebUrl, picLocalUrl, picWebUrlSmall, downloadSpeed,
						status, author, category);
			}
			// Returning inside try still runs the finally block, so the cursor and the handle are
			// closed before the caller gets the value.
			return mDownloadInfo;

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Reached only when the query or the row mapping threw.
		return null;
	}
	
	/**
     * 判断已经完成的下载的任务列表内是否存在此条信息
     * @param url
     * @return
     */
	public boolean isDownloadInfoExist(String url) {
        // Answers whether a finished download (status 4) exists for url. Only the row count is
        // used, and no row data is read.
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getConnection();

            cursor = db.rawQuery("select * from download_info where url = ? and status = 4",
                    new String[]{url});
            Log.d(Constants.TAG, "curser的数量-->" + cursor.getCount());
            // A count of zero means no finished row. Two rows with the same url still give true.
            if (cursor.getCount() < 1) {
                Log.d(Constants.TAG, "此条目在数据库中不存在");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An error reads as "not present", so callers cannot tell a failed query from an empty
            // result.
            return false;
        }
        finally {
        	if (cursor != null) {
        		cursor.close();
        	}
            if (db != null) {
                db.close();
            }
        }
        Log.d(Constants.TAG, "此info在数据库中存在");
        return true;
    }
	
	/**
     * 判断下载列表内是否存在此条
     * @param url
     * @return
     */
	public boolean isDownloadInfoExistAll(String url) {
        // Same as isDownloadInfoExist but without the status filter, so rows in any state count.
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getConnection();

            cursor = db.rawQuery("select * from download_info where url = ?",
                    new String[]{url});
            Log.d(Constants.TAG, "curser的数量-->" + cursor.getCount());
            if (cursor.getCount() < 1) {
                Log.d(Constants.TAG, "此条目在数据库中不存在");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
        	if (cursor != null) {
        		cursor.close();
        	}
            if (db != null) {
                db.close();
            }
        }
        Log.d(Constants.TAG, "此info在数据库中存在");
        return true;
    }
	
	/**
     * 判断下载任务列表内是否存在未完成的任务
     * @return
     */
	public boolean hasUnFinishDownloadInfo() {
        // Uses status != 4, which is broader than getAllUnFinishedTasks' status < 4. For example,
        // a single row with status 5 makes this method return true, while getAllUnFinishedTasks
        // returns an empty list.
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getConnection();

            cursor = db.rawQuery("select * from download_info where status != 4",
                    null);
            Log.d(Constants.TAG, "curser的数量-->" + cursor.getCount());
            if (cursor.getCount() < 1) {
                Log.d(Constants.TAG, "没有未完成的任务");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
        	if (cursor != null) {
        		cursor.close();
        	}
            if (db != null) {
                db.close();
            }
        }
        Log.d(Constants.TAG, "有未完成的任务");
        return true;
    }
	
	/**
     * 读取所有的未完成任务（status小于4，包括暂停的）
     * @return
     */
	public synchronized ArrayList<DownloadInfo> getAllUnFinishedTasks() {
        ArrayList<DownloadInfo> unFinishedDownloadInfos = new ArrayList<DownloadInfo>();
        // Opened outside the try. If getConnection returns null, the rawQuery call below throws
        // inside the try, the exception is caught, and an empty list is returned.
        SQLiteDatabase db = getConnection();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from download_info where status < 4",
                    null);

            // Builds one DownloadInfo per row in cursor order, with the same column-to-argument
            // mapping as getDownloadInfo.
            while (cursor.moveToNext()) {
                int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPostiton = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picWebUrl = cursor.getString(cursor.getColumnIndex("picWebUrl"));
				String picWebUrlSmall = cursor.getString(cursor.getColumnIndex("picWebUrlSmall"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int category = cursor.getInt(cursor.getColumnIndex("category"));
				String author = cursor.getString(cursor.getColumnIndex("author"));
				DownloadInfo downloadInfo = new DownloadInfo(threadId, title, currentPostiton,
						totalSize, percent, url, localUrl, picWebUrl, picLocalUrl, picWebUrlSmall,
						downloadSpeed, status, author, category);
				unFinishedDownloadInfos.add(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace( );
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Never null: the list is empty when there are no matching rows or when the query failed
        // part-way, and in the second case it keeps only the rows read before the error.
        return unFinishedDownloadInfos;
    }
	
	/**
     * 读取已完成的任务列表
     * @return
     */
	public synchronized ArrayList<DownloadInfo> getFinishedTasks() {
        // Reads every row with status 4, meaning finished. It is locked and reports errors the
        // same way as getAllUnFinishedTasks.
        ArrayList<DownloadInfo> finishedDownloadInfos = new ArrayList<DownloadInfo>();
        SQLiteDatabase db = getConnection();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from download_info where status = 4",
                    null);

            while (cursor.moveToNext()) {
                int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPostiton = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picWebUrl = cursor.getString(cursor.getColumnIndex("picWebUrl"));
				String picWebUrlSmall = cursor.getString(cursor.getColumnIndex("picWebUrlSmall"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				int category = cursor.getInt(cursor.getColumnIndex("category"));
				String author = cursor.getString(cursor.getColumnIndex("author"));
				// Status is read after category and author here, but it is still passed in the
				// same constructor position as in the other readers.
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				DownloadInfo downloadInfo = new DownloadInfo(threadId, title, currentPostiton,
						totalSize, percent, url, localUrl, picWebUrl, picLocalUrl, picWebUrlSmall,
						downloadSpeed, status, author, category);
				finishedDownloadInfos.add(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace( );
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return finishedDownloadInfos;
    }
	
	/**
     * 更新数据库中某条下载信息的状态flag 
     * @param url
     * @param status
     * @return
     */
	public boolean updateDownloadStatusFlag(String url, int status) {
   	 // Changes only the status column of the rows with this url and leaves progress, size and
   	 // paths as they were. It returns true even when no row matches.
   	 SQLiteDatabase db = null;
        try {
            // A connection of its own, as in updateDownload.
            db = getConnection();
            ContentValues values = new ContentValues();
            values.put("status", status);
            db.update("download_info", values, "url=?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (db != null) {
               db.close();
           }
        }
        return true;
    }
	
	/**
     * 将数据库中所有未完成的任务改成暂停状态
     * @return
     */
	public boolean updateAllDownloadStatus2Pause() {
      	 // One SQL statement sets status 2 on every row that is not finished. For example, rows
      	 // with status 1, 2 and 4 end up as 2, 2 and 4. It goes through the shared helper rather
      	 // than getConnection.
      	 SQLiteDatabase db = null;

           try
           {
               db = dbHelper.getWritableDatabase();
               // The != 4 condition also catches codes above 4, the same set that
               // hasUnFinishDownloadInfo counts.
               String updateSql = "update download_info set status = 2 where status != 4";
               db.execSQL(updateSql);
           }
           catch (Exception e) {
               e.printStackTrace();
               return false;
           }
           finally {
               if (db != null) {
                  db.close();
              }  
           }
           return true;
       }
	
	/**
	 * 删除download表里的一条或多条记录
	 * @param infoList
	 * @return 
	 */
	public boolean deleteDownload(List<DownloadInfo> infoList) {
		// Deletes the rows whose url matches each item in infoList, one statement per item, with
		// no enclosing transaction. If an exception is thrown part-way, the earlier deletes stay
		// done and false is returned. An empty list deletes nothing and returns true, and a null
		// list throws inside the try and returns false.
		SQLiteDatabase db = null;

        try
        {
            // A connection of its own: the delete runs off the main thread.
            db = getConnection();
            for (int i = 0; i < infoList.size(); i++) {
                // The url is passed as a bind argument, so quotes inside it are not read as SQL.
                db.execSQL("delete from download_info where url = ?",
                        new Object[]{infoList.get(i).getUrl()});
            }
            Log.d(Constants.TAG, "delete-->" + infoList.toString());
        } catch (Exception e) {
        	Log.d(Constants.TAG, "delete-->" + e.toString());
            e.printStackTrace();
            return false;
        } finally {
        	// Logged on every exit, successful or not, before the handle is closed.
        	Log.d(Constants.TAG, "finally-->");
            if (db != null) {
                db.close();
            }  
        }
        return true;
	}
	
	/**
	 * 插入结果数据到收藏数据表
	 * @param data 收藏的信息(单个)
	 */
	public long insertCollectData(CollectData data) {
		// Returns the new row id from insert, or -1. The -1 comes either from insert itself or
		// from the catch block, so callers see one failure value for both cases.
		SQLiteDatabase db = null;
	    try {
	        db = dbHelper.getWritableDatabase();			//获得数据库类
	        ContentValues value = new ContentValues();
			
	        // Only the id and the title are stored. Other CollectData fields are not saved in
	        // collect_info.
	        value.put("audio_id", data.getId());
	        value.put("title", data.getTitle());
	        long row = db.insert("collect_info", null, value);	//添加数据
	        return row;
	    }catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }finally {
	        if (db != null) {
	           db.close();
	        }  
	    }
	}
	
	/**
	 * 获得收藏数据表中的所有数据
	 * @return CollectData信息列表
	 */
	public ArrayList<CollectData> getCollectList() {
		// Returns every favourite in the order the query yields, with an empty list when the table
		// is empty and null when the query throws.
		SQLiteDatabase db = null;
		ArrayList<CollectData> list = new ArrayList<CollectData>();
		Cursor cursor = null;
		try{
			db = dbHelper.getWritableDatabase();
			String strsql = "SELECT * FROM collect_info";
	    	cursor = db.rawQuery(strsql, null);
	    	while (cursor.moveToNext()) {
	    		CollectData item = new CollectData();
	    		item.setId(cursor.getInt(cursor.getColumnIndex("audio_id")));
	    		item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	    		list.add(item);
			}
	    	
	    	return list;
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			// The database is closed inside the cursor check, so the two are closed together only
			// when rawQuery produced a cursor.
			if(cursor!=null){
				cursor.close();
				db.close();
			}
			
		}
		
		return null;
	}
	
	/**
	 * 删除收藏数据表中那条记录
	 * @param id 收藏信息的id号
	 * @return 成功与否
	 */
	public long DelCollectData(int id){
		// Removes every favourite whose audio_id equals id. It returns 0 whether or not a row
		// matched, and -1 only when the statement throws.
		SQLiteDatabase db = null;
	    try {
	        db = dbHelper.getWritableDatabase();
	        // The int is placed between quotes inside the SQL text; SQLite compares it against
	        // audio_id using that column's type affinity.
	        String strsql = "DELETE FROM collect_info WHERE audio_id = '"+id+"'";		//SQL语句
	    	db.execSQL(strsql);					//执行SQL语句
	        return 0;
	    }catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }finally {								//最终关闭数据库
	        if (db != null) {
	           db.close();
	        }  
	    }
	}
	
	/**
	 * 清空收藏数据表中的所有数据
	 * @return 成功与否
	 */
	public long ClearCollectData(){
		// Removes every row of collect_info, returning 0 on success, including when the table was
		// already empty, and -1 on an exception.
		SQLiteDatabase db = null;
	    try {
	        db = dbHelper.getWritableDatabase();
	        String strsql = "DELETE FROM collect_info";		//SQL语句
	    	db.execSQL(strsql);					//执行SQL语句
	        return 0;
	    }catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }finally {								//最终关闭数据库
	        if (db != null) {
	           db.close();
	        }  
	    }
	}
	
	/**
	 * 收藏表中是否有数据存在,算法:通过id查数据
	 * @param id 索引值
	 * @return 有无数据
	 */
	public boolean isHadCollectData(int id) {
		// Answers whether any favourite has this audio_id by counting the matching rows.
		SQLiteDatabase db = null;
		boolean had = false;
		Cursor cursor = null;
		
		try {
			 db = dbHelper.getWritableDatabase();		//读写
			 String strsql = "SELECT * FROM collect_info WHERE audio_id = '"+id+"'";	//SQL语句
			 cursor = db.rawQuery(strsql, null);		//游标执行查询语句
			 // Only zero versus non-zero matters. For example, two duplicate favourites still give
			 // true.
			 int size = cursor.getCount();				//遍历行个数,为0则无
			 if(size==0)
				 had = false;
			 else
				 had = true;					//查询到数据
		}catch(Exception e){
			// had keeps its initial false, so an error reads as "not a favourite".
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
				db.close();
			}
		}
	
		return had;
	}
	
	/**
	 * 插入结果数据到试听数据表
	 * @param data 试听的信息(单个)
	 */
	public long insertListenData(ListenData data) {
		// Inserts one listening-history row built from all the ListenData fields and returns the
		// new row id, or -1 on failure.
		SQLiteDatabase db = null;
	    try {
	        db = dbHelper.getWritableDatabase();			//获得数据库类
	        ContentValues value = new ContentValues();
			
	        value.put("audio_id", data.getId());
	        value.put("title", data.getTitle());
	        value.put("percent", data.getPercent());
	        value.put("author", data.getAuthor());
	        value.put("source_url", data.getSource_url());
	        value.put("poster_400_400", data.getPoster_400_400());
	        value.put("webPicSmall", data.getWebPicSmall());
	        value.put("hasNext", data.getHasNext());
	        value.put("nextUrl", data.getNextUrl());
	        value.put("type", data.getType());
	        value.put("numOfSeries", data.getNumOfSeries());
	        value.put("currentPosition", data.getCurrentPosition());
	        value.put("mp3Duration", data.getMp3Duration());
	        value.put("category", data.getCategory());
	        long row = db.insert("listen_info", null, value);	//添加数据
	        return row;
	    }catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }finally {
	        if (db != null) {
	           db.close();
	        }  
	    }
	}
	
	/**
	 * 更新试听专辑信息
	 * @param info 相应试听专辑信息
	 */
	public boolean updataListen(ListenData info){
		// Overwrites the listen_info rows whose audio_id matches info's id with every field of
		// info. flag turns false only when an exception is thrown, not when no row matches.
		SQLiteDatabase db  = null;
		boolean flag = true;
		try{
			db = dbHelper.getWritableDatabase();	//读写
			ContentValues values = new ContentValues();		//保存的数据
			values.put("author", info.getAuthor());
	        values.put("percent",info.getPercent());
	        values.put("poster_400_400",info.getPoster_400_400());
	        values.put("webPicSmall",info.getWebPicSmall());
	        values.put("source_url",info.getSource_url());
	        values.put("title", info.getTitle());
	        values.put("hasNext", info.getHasNext());
	        values.put("nextUrl", info.getNextUrl());
	        values.put("numOfSeries", info.getNumOfSeries());
	        values.put("type", info.getType());
	        // The key is written in lower case here and as currentPosition elsewhere; SQLite
	        // treats column names without regard to case, so both name the same column.
	        values.put("currentposition", info.getCurrentPosition());
	        values.put("audio_id", info.getId());
	        values.put("mp3Duration", info.getMp3Duration());
	        values.put("category", info.getCategory());
			// The int id is turned into a String with +"" because selection arguments must be
			// strings.
			db.update("listen_info",values, "audio_id=?", new String[]{info.getId()+""});	//根据id更新收听数据
		}catch(Exception e){
			flag = false;
		}
			
		return flag;
		}
	
	/**
	 * 通过id获得试听数据表中的一条数据
	 * @param id 试听信息的id号
	 * @return ListenData信息
	 */
	public ListenData getListenData(String id) {
		// Returns a ListenData even when nothing matches: the object is created before the query,
		// so a missing id yields an item with default field values, not null. Null is returned
		// only when an exception is thrown.
		SQLiteDatabase db = null;
		ListenData item = new ListenData();
		Cursor cursor = null;
		try{
	    	db = dbHelper.getWritableDatabase();
	    	String strsql = "SELECT * FROM listen_info where audio_id = ?";
	    	cursor = db.rawQuery(strsql, new String[]{String.valueOf(id)});
	    	// Each matching row overwrites the same item, so with duplicate audio_ids the last row
	    	// read wins.
	    	while (cursor.moveToNext()) {
	    		item.setId(cursor.getInt(cursor.getColumnIndex("audio_id")));
	    		item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	    		// percent is read as text, while in download_info the percent column is read as an
	    		// int.
	    		item.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
	    		item.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
	    		item.setPoster_400_400(cursor.getString(cursor.getColumnIndex("poster_400_400")));
	    		item.setWebPicSmall(cursor.getString(cursor.getColumnIndex("webPicSmall")));
	    		item.setSource_url(cursor.getString(cursor.getColumnIndex("source_url")));
	    		item.setCurrentPosition(cursor.getLong(cursor.getColumnIndex("currentPosition")));
	    		item.setMp3Duration(cursor.getInt(cursor.getColumnIndex("mp3Duration")));
	    		item.setHasNext(cursor.getInt(cursor.getColumnIndex("hasNext")));
	    		item.setNextUrl(cursor.getString(cursor.getColumnIndex("nextUrl")));
	    		item.setType(cursor.getString(cursor.getColumnIndex("type")));
	    		item.setNumOfSeries(cursor.getInt(cursor.getColumnIndex("numOfSeries")));
	    		item.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
	    	}
	    	return item;
	    	
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
				db.close();
			}
		}
		
		return null;
	}
	
	
	/**
	 * 获得试听数据表中的所有数据,按照_id倒序排列
	 * @return ListenData信息列表
	 */
	public ArrayList<ListenData> getListenList() {
		// Returns the whole history with the highest _id first; row order in the list follows the
		// ORDER BY clause.
		SQLiteDatabase db = null;
		ArrayList<ListenData> list = new ArrayList<ListenData>();
		Cursor cursor = null;
		try{
			
	    	db = dbHelper.getWritableDatabase();
	    	String strsql = "SELECT * FROM listen_info order by _id desc";
	    	cursor = db.rawQuery(strsql, null);
	    	while (cursor.moveToNext()) {
	    		ListenData item = new ListenData();
	    		item.setId(cursor.getInt(cursor.getColumnIndex("audio_id")));
	    		item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	    		item.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
	    		item.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
	    		item.setPoster_400_400(cursor.getString(cursor.getColumnIndex("poster_400_400")));
	    		item.setWebPicSmall(cursor.getString(cursor.getColumnIndex("webPicSmall")));
	    		item.setSource_url(cursor.getString(cursor.getColumnIndex("source_url")));
	    		item.setCurrentPosition(cursor.getLong(cursor.getColumnIndex("currentPosition")));
	    		item.setMp3Duration(cursor.getInt(cursor.getColumnIndex("mp3Duration")));
	    		item.setHasNext(cursor.getInt(cursor.getColumnIndex("hasNext")));
	    		item.setNextUrl(cursor.getString(cursor.getColumnIndex("nextUrl")));
	    		item.setType(cursor.getString(cursor.getColumnIndex("type")));
	    		item.setNumOfSeries(cursor.getInt(cursor.getColumnIndex("numOfSeries")));
	    		item.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
	    		list.add(item);
			}
	    	// Returned from inside try; the finally block closes the cursor and the handle first.
	    	return list;
	    	
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
				db.close();
			}
		}
		
		// Reached only when the query or the row mapping threw.
		return null;
	}
	
	/**
	 * 删除试听数据表中那条记录
	 * @param id 试听信息的id号
	 * @return 成功与否
	 */
	public long DelListenData(int id){
		// Same pattern as DelCollectData, applied to listen_info.
		SQLiteDatabase db = null;
	    try {
	        db = dbHelper.getWritableDatabase();
	        String strsql = "DELETE FROM listen_info WHERE audio_id = '"+id+"'";		//SQL语句
	    	db.execSQL(strsql);					//执行SQL语句
	        return 0;
	    }catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }finally {								//最终关闭数据库
	        if (db != null) {
	           db.close();
	        }  
	    }
	}
	
	/**
	 * 清空试听数据表中的所有数据
	 * @return 成功与否
	 */
	public long ClearListenData(){
		// Empties listen_info. It returns 0 on success and -1 on an exception.
		SQLiteDatabase db = null;
	    try {
	        db = dbHelper.getWritableDatabase();
	        String strsql = "DELETE FROM listen_info";		//SQL语句
	    	db.execSQL(strsql);					//执行SQL语句
	        return 0;
	    }catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }finally {								//最终关闭数据库
	        if (db != null) {
	           db.close();
	        }  
	    }
	}
	
	/**
	 * 试听表中是否有数据存在,算法:通过id查数据
	 * @param id 索引值
	 * @return 有无数据
	 */
	public boolean isHadListenData(int id) {
		// Same counting check as isHadCollectData, applied to listen_info. An error also yields
		// false here.
		SQLiteDatabase db = null;
		boolean had = false;
		Cursor cursor = null;
		
		try {
			 db = dbHelper.getWritableDatabase();		//读写
			 String strsql = "SELECT * FROM listen_info WHERE audio_id = '"+id+"'";	//SQL语句
			 cursor = db.rawQuery(strsql, null);		//游标执行查询语句
			 int size = cursor.getCount();				//遍历行个数,为0则无
			 if(size==0)
				 had = false;
			 else
				 had = true;					//查询到数据
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
				db.close();
			}
		}
	
		return had;
	}
	
	/**
	 * 关闭数据库连接
	 */
	public void CloseDB(){
		// Closes the handle opened in the constructor. The field is assigned there before the
		// object escapes, so it is not null here.
		db.close();
	}
	
	/**
	 * 插入结果数据到cacheUrl数据表
	 * @param data cacheUrl的信息(单个)
	 */
	public long insertCacheUrl(CacheUrlData data) {
	    // Writes the caller's id into the id column explicitly, so getCacheUrl and isHasCacheUrl
	    // can later look the row up by the same number.
	    SQLiteDatabase db = null;
	    try {
	        db = dbHelper.getWritableDatabase();			//获得数据库类
	        ContentValues value = new ContentValues();		//ContentValues
	        value.put("id", data.getId());
	        value.put("url", data.getUrl());
	        value.put("title", data.getTitle());
	        long row = db.insert("cacheUrl", null, value);	//添加数据
	        return row;
	    }catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }finally {
	        if (db != null) {
	           db.close();
	        }  
	    }
	}
	
	/**
	 * 通过id查询cacheUrl表
	 * @param id 缓存信息的id号
	 */
	public CacheUrlData getCacheUrl(int id) {
		// Returns the cacheUrl row for id as a CacheUrlData, or null when nothing matches or the
		// query throws. If several rows match, the last one read is kept.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		CacheUrlData mCacheUrlData = null;

		try {
			db = getConnection();
			// The id is bound as a string argument, while isHasCacheUrl puts it into the SQL text.
			cursor = db.rawQuery("select * from cacheUrl where id=?", new String[]{id+""});
			while (cursor.moveToNext()) {
				int mId = cursor.getInt(cursor.getColumnIndex("id"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
		    	mCacheUrlData = new CacheUrlData(mId, url, title);
		    }
			return mCacheUrlData;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return null;
	}
	
	/**
	 * 缓存表中是否有数据存在,算法:通过id查数据
	 * @param id 索引值
	 * @return 有无数据
	 */
	public boolean isHasCacheUrl(int id) {
		// Counts the cacheUrl rows with this id. An error leaves had false, so it reads as "not
		// cached".
		SQLiteDatabase db = null;
		boolean had = false;
		Cursor cursor = null;
		
		try {
			 db = dbHelper.getWritableDatabase();		//读写
			 String strsql = "SELECT * FROM cacheUrl WHERE id = '"+id+"'";	//SQL语句
			 cursor = db.rawQuery(strsql, null);		//游标执行查询语句
			 // Any non-zero count means present. For example, a count of 3 gives true, the same as
			 // 1.
			 int size = cursor.getCount();				//遍历行个数,为0则无
			 if(size==0)
				 had = false;
			 else
				 had = true;					//查询到数据
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
				db.close();
			}
		}
	
		return had;
	}
}
