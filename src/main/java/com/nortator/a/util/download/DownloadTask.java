/*
 * A thread that downloads one file for a DownloadInfo, resuming from the byte position stored in
 * the database, and reports progress by broadcasts keyed by the file's URL. run sends a begin
 * broadcast, then downloadFile marks the record in progress, requests a byte range from the stored
 * position and writes the response into a file under the download folder. Each time the
 * whole-number percent rises, it saves the record and broadcasts progress. It shares two static
 * flags on DownloadService with the rest of the app: isCurrentThreadRunning, set at start and
 * cleared on the finish, pause, timeout and exception paths, and pauseCurrentThread, polled after
 * each read and cleared once acted on. Records are marked 1 while downloading, 2 on timeout and 4
 * when finished.
 */
package com.nortator.a.util.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.service.DownloadService;
import com.nortator.a.util.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadTask extends Thread {
	
	private Dao dao;
	private String type;
	/**
	 * Whole-number progress from 0 to 100; oldPercent holds the value before the latest write so a
	 * rise can be detected.
	 */
	private int percent;
	private Context mContext;
	private int oldPercent;
	private int downloadSpeed ;//下载速度；
	/**
	 * Byte offset in the local file where the next write goes; kept as a double and cast to long
	 * for the range header and seek.
	 */
	private double currentPosition;
	/**
	 * Base folder; downloadFile replaces it with the target file's own directory.
	 */
	private String folderPath = Constants.SDPATH+"/download/";
	private String localUrl;//本地文件路径
	private double totalSize;//文件总大小
	final long MB = 1024 * 1024;	// 定义MB的计算常量
	private DownloadInfo info;//下载的列表对象
	
	private Intent changeProgressIntent;
	DecimalFormat df;
	
	public DownloadTask(Context context, DownloadInfo info,String type) {
		mContext = context;
		this.type = type;
		this.info = info;
		dao = Dao.getInstance(mContext);
	}
	
	@Override
	public void run() {
		// FileNotFoundException and MalformedURLException are subclasses of IOException, so they
		// must be caught first. A bad URL or missing file sends the timeout broadcast, and other
		// I/O errors send the IO broadcast. Timeouts are handled inside downloadFile and do not
		// reach here.
		try {
			
			Log.d(Constants.TAG, "--下载任务开启了-->"+this.info.toString());
			Log.d(Constants.TAG, "--下载类型-->"+type);

			beginDownloadingTask(info.getUrl());  //发送广播
			//下载文件
			downloadFile(this.info);
		} catch (MalformedURLException e) {
			Log.d(Constants.TAG, "MalformedURLException-->"+e.toString());
			sendTimeoutBroadcast(info.getUrl());
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			e.printStackTrace();
		}catch (FileNotFoundException e){
			Log.d(Constants.TAG, "FileNotFoundException-12->"+e.toString());
			sendTimeoutBroadcast(info.getUrl());
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			e.printStackTrace();
		}catch (IOException e) {
			Log.d(Constants.TAG, "IOException-12->"+e.toString());
			sendIOExceptionBroadcast(info.getUrl());
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void downloadFile(DownloadInfo info ) throws MalformedURLException,IOException,SocketTimeoutException {
		String url = info.getUrl();
		// Set before any I/O so the service sees the download slot as taken.
		DownloadService.isCurrentThreadRunning = true;
		
		// 下载中
		dao.updateDownloadStatusFlag(url, 1);
		
		// The resume point comes from the stored record, not from the DownloadInfo passed in; the
		// passed object is the one written back later.
		DownloadInfo mDownloadInfo = dao.getDownloadInfo(info.getUrl());
		currentPosition = mDownloadInfo.getCurrentPosition();

		URL file_url = null;		//URL地址

		InputStream mInput = null;//输入流,byte

		OutputStream mOutput = null; //输出流,byte
		int mBufferedOutputOpened = 0;

		RandomAccessFile mRandomAccessFile = null;
		
		try {
			file_url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) file_url.openConnection();
			// Asking for an uncompressed body keeps byte counts and ranges in terms of the stored
			// file's bytes.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Connection", "Keep-Alive");
		
			// 断点续传
			totalSize = mDownloadInfo.getTotalSize();
			// A stored total under 10 is treated as unknown. The request then asks for an
			// open-ended range, and the total is taken from the response below.
			if (totalSize < 10) {
				conn.setRequestProperty("RANGE", "bytes=" + (long)currentPosition + "-");
			}else {
				// For a stored position of 2048 and a total of 5000, the header is
				// "bytes=2048-5000".
				conn.setRequestProperty("RANGE", "bytes=" + (long)currentPosition + "-" + (long)totalSize);
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);//设置超时时间
			// The connection opens here; an error status makes this call throw, and run reports
			// it.
			mInput = conn.getInputStream();
			// A server that ignores the range answers 200 with the whole file, which is then
			// written from its start.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				currentPosition = 0;
			}
			// The response's length covers only the bytes from currentPosition on. Without one
			// (-1) the total stays unknown until the download ends.
			if (totalSize < 10 && conn.getContentLength() >= 0) {
				// With a resume position of 2048 and a response length of 3000, the total becomes
				// 5048.
				totalSize = currentPosition + conn.getContentLength();
			}
			byte[] byteBuffer = new byte[1024];//设置缓存空间

			// The local relative path is everything after the last "com/" in the URL. For
			// ".../x.com/a/b.mp3" it is "a/b.mp3".
			String relativePath = url.substring(url.lastIndexOf("com/") + 4);
			// Canonical forms resolve any ".." segments, so a relative path such as "../x"
			// resolves outside the folder. The prefix check then throws IOException, which run
			// reports through the IO broadcast.
			File baseDir = new File(folderPath).getCanonicalFile();
			File targetFile = new File(folderPath + "/" + relativePath).getCanonicalFile();
			if (!targetFile.getPath().startsWith(baseDir.getPath() + File.separator)) {
				throw new IOException("Download path outside of download folder: " + relativePath);
			}
			localUrl = folderPath + "/" + relativePath;
			// For "a/b.mp3" the folder becomes the base folder plus "/a/", and it is created below
			// if absent.
			folderPath = folderPath + "/" + relativePath.substring(0, relativePath.lastIndexOf("/") + 1);
			File file = new File(folderPath);
			
			if (!file.exists()) {
				file.mkdirs();//创建文件夹目录
			} 
			// 获取下载的输出流文件,此流为随机访问文件流,可以控制流的启始位置
			mRandomAccessFile = new RandomAccessFile(localUrl, "rwd");
			// 跳转到你要开始写入文件的位置（以字节为单位）
			mRandomAccessFile.seek((long)currentPosition);
			
			int intBytesReaded = 0;
			long downloadBytes = 0;
			long beginTime = System.currentTimeMillis();
			// Each read returns at most 1024 bytes.
			while ((intBytesReaded = mInput.read(byteBuffer)) != -1) {
				// The pause check comes before writing, so the chunk just read is dropped and this
				// path writes no status. The stored position is only the one saved at the last
				// percent rise. Resuming re-requests from there, and the seek overwrites bytes
				// already written after it.
				if (DownloadService.pauseCurrentThread) {
					sendPauseBroadcast(info.getUrl());
					DownloadService.isCurrentThreadRunning = false;
					DownloadService.pauseCurrentThread = false;
					return;
				}
				
				downloadBytes+=intBytesReaded;
				
				double lastPosition = currentPosition;
				oldPercent = percent;
				double position = 0;
				mRandomAccessFile.write(byteBuffer, 0, intBytesReaded);	// 写入文件
				currentPosition += intBytesReaded;
				// With a total of 5000 and a position of 2500 the percent is 50. With the total
				// unknown it stays 0, so the block below never runs and nothing is saved or
				// broadcast until the end.
				percent = totalSize < 10 ? 0 : (int) (currentPosition * 100 / totalSize);
				if (percent > oldPercent) {
					position = currentPosition;
					long endTime = System.currentTimeMillis();
					if (percent == 10 || percent == 30 || percent == 50 || percent == 70 || percent == 90 || percent == 100) {
						Log.d(Constants.TAG, "正在下载-->"+percent);
					}
					// 同一毫秒内无法计算速度，保留上次的值
					if (endTime > beginTime) {
						// Bytes per millisecond since the last update; 20480 bytes over 10 ms
						// gives 2048.
						downloadSpeed = (int)((downloadBytes)/(endTime-beginTime));
					}
					
					// The timer and byte count restart, so each speed covers only the stretch
					// since the previous percent rise.
					beginTime = System.currentTimeMillis();
					downloadBytes = 0;
					// 更新进度条
					showDownloadProgress(info.getUrl());
					// 数据库记录目前已经完成的，下载完成是4
					info.setLocalUrl(localUrl);
					info.setCurrentPosition(currentPosition);
					info.setPercent(percent);
					info.setDownloadSpeed(downloadSpeed);
					info.setTotalSize(totalSize);
					dao.updateDownload(info);
				}
			}

			// 下载完成
			// Without a length from the server, the total is what was read.
			if (totalSize < 10) {
				totalSize = currentPosition;
				percent = 100;
			}
			//更新数据库数据
			info.setCurrentPosition(currentPosition);
			info.setPercent(percent);
			info.setLocalUrl(localUrl);
			info.setStatus(4);
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			info.setTotalSize(totalSize);
			dao.updateDownload(info);
			// Sent once the record says finished: the lists reload it from the database.
			sendFinishBroadcast(info.getUrl());
		} catch (SocketTimeoutException e) {
			Log.d(Constants.TAG, "SocketTimeoutException-12->"+e.toString());
			info.setCurrentPosition(currentPosition);
			info.setPercent(percent);
			info.setLocalUrl(localUrl);
			info.setStatus(2);
			sendTimeoutBroadcast(info.getUrl());
			DownloadService.isCurrentThreadRunning = false;
			DownloadService.pauseCurrentThread = false;
			dao.updateDownload(info);
			e.printStackTrace();
		} finally {
			// The streams close whether the loop finished, paused or timed out; a close that fails
			// throws IOException, which run reports.
			if (mBufferedOutputOpened != 0)
				mOutput.close();
			if (mInput != null )
				mInput.close();
			if (mRandomAccessFile != null)
				mRandomAccessFile.close();
		}
	}
	
	/**
	 * Carries percent, position, total size and speed, with position and size as doubles, so
	 * receivers can update the row for this URL.
	 */
	private void showDownloadProgress(String url){
		changeProgressIntent = new Intent("com.nortator.broadcast.CHANGE_PROGRESS");
		changeProgressIntent.putExtra("url", url);
		changeProgressIntent.putExtra("percent", percent);
		changeProgressIntent.putExtra("currentPosition", currentPosition);
		changeProgressIntent.putExtra("totalSize", totalSize);
		changeProgressIntent.putExtra("downloadSpeed", downloadSpeed);
		mContext.sendBroadcast(changeProgressIntent);	

	}
	
	/**
	 * Sent before any database or network work, so listeners learn the task started even if it
	 * then fails.
	 */
	private void beginDownloadingTask(String url) {
		Intent beginIntent = new Intent("com.nortator.broadcast.BEGIN_TASK");
		beginIntent.putExtra("url", url);
		mContext.sendBroadcast(beginIntent);
		Log.d(Constants.TAG, "beginDownloadingTask-->"+url);
	}
	
	private void downloadError() {
		
	}
	
	/**
	 * Carries only the URL; receivers read the finished state from the database, which is updated
	 * just before this is sent.
	 */
	private void sendFinishBroadcast(String url) {
		changeProgressIntent = new Intent("com.nortator.broadcast.DOWNLOAD_FINISH");
		changeProgressIntent.putExtra("url", url);
		mContext.sendBroadcast(changeProgressIntent);	
		
	}
	
	/**
	 * 广播，目前下载任务暂停
	 * @param url
	 */
	private void sendPauseBroadcast(String url) {
		Log.d(Constants.TAG, "downloadTaskpause");
		changeProgressIntent = new Intent("com.nortator.broadcast.PAUSE_CURRENT_TASK");
		changeProgressIntent.putExtra("url", url);
		mContext.sendBroadcast(changeProgressIntent);
	}
	
	/**
	 * Also sent by run for a malformed URL or missing remote file, not only for socket timeouts.
	 */
	private void sendTimeoutBroadcast(String url) {
		Log.d(Constants.TAG, "DwonloadTask-->sendTimeoutBroadcast");
		changeProgressIntent = new Intent("com.nortator.broadcast.TIMEOUT_EXCEPTION");
		changeProgressIntent.putExtra("url", url);
		mContext.sendBroadcast(changeProgressIntent);
	}
	
	/**
	 * Sent by run for I/O failures other than those, including a target path outside the download
	 * folder.
	 */
	private void sendIOExceptionBroadcast(String url) {
		Log.d(Constants.TAG, "DwonloadTask-->sendTimeoutBroadcast");
		changeProgressIntent = new Intent("com.nortator.broadcast.IO_EXCEPTION");
		changeProgressIntent.putExtra("url", url);
		mContext.sendBroadcast(changeProgressIntent);
	}
}
