/*
 * Sets up process-wide state when the app starts and gives one way to shut it all down. onCreate
 * initializes the local database, the Volley helper, device and version strings, the fragment
 * list, three shared image display presets and the Universal Image Loader disk cache, and stores
 * most results in static fields that other code reads directly. Activities register through
 * addActivity so that exit can stop the playback timer service, finish each of them and then end
 * the app. Static fields stay null until onCreate has run.
 */
package com.nortator.a.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.nortator.a.datas.FrgMag;
import com.nortator.a.db.DBManager;
import com.nortator.a.glqj.R;
import com.nortator.a.service.PlayTimerService;
import com.nortator.a.util.Constants;
import com.nortator.a.util.Utils;
import com.nortator.a.volley.CommonVolley;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.evdanor.android.imageloader.process.ReflectionBitmapProcessor;
import me.evdanor.android.imageloader.process.RoundedCornerBitmapProcessor;
import me.evdanor.android.imageloader.task.display.DisplayOptions;
import me.evdanor.android.imageloader.util.ImageSize;

public class NortatorAudioApplication extends Application {

    /**
     * Set in onCreate; getInstance falls back to constructing one if asked earlier, and the MAC
     * and version lookups pass this field rather than this.
     */
    private static NortatorAudioApplication instance;

    /**
     * Presets for the DisplayOptions image library, built in onCreate and null before it; all
     * three use disk caching only, with memory caching turned off.
     */
    public static DisplayOptions mDisplayOptions, mDisplayOptions_nomal,
            mDisplayOptions_cornor;

    public static String VersionName;

    public static String CurrentapiVersion;
    //mac地址
    public static String AppMac;
    //碎片栈管理
    private static ArrayList<FrgMag> fragMag;
    @Override
    public void onCreate() {
        Log.d(Constants.TAG, "onCreate");
        // The database is opened, initialized and closed straight away, before super.onCreate, so
        // the application itself keeps no connection open.
        DBManager db = new DBManager(getApplicationContext());// 初始化SqliteDatabase
        db.initDB();
        db.CloseDB();
        super.onCreate();
        CommonVolley.init(this);
        instance = this;
        // instance must already be assigned at this point, because getMacAddress and
        // getVersionName hand the static field, not this, to Utils.
        AppMac=getMacAddress();

        CurrentapiVersion = getCurrentapiVersion();

        /**
         * 碎片管理栈数据
         */
        fragMag = new ArrayList<FrgMag>();
        // 创建.nomedia文件,屏蔽掉一些无关的资源文件
        Utils.createNoMedia();
        // A failed version lookup is only logged; VersionName then stays null, and callers must
        // tolerate that.
        try {
            VersionName = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cover preset: crops to fill the view, caps decoding at 200 by 300, and passes each
        // bitmap through ReflectionBitmapProcessor.
        mDisplayOptions = new DisplayOptions(instance)
                .setLoadingDrawable(R.drawable.default_loading)
                .setLoadFailDrawable(R.drawable.fail_loading)
                .setEmptyUriDrawable(R.drawable.default_loading)
                .setEnableDiskCache(true).setEnableMemoryCache(false)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setEnableProgressCallback(true)
                .setMaxSize(new ImageSize(200, 300))
                .setProcessor(new ReflectionBitmapProcessor());
        // Same caching as above, but with transparent placeholders and no scale type, size cap or
        // processor.
        mDisplayOptions_nomal = new DisplayOptions(instance)
                .setLoadingDrawable(R.drawable.trans_img)
                .setLoadFailDrawable(R.drawable.trans_img)
                .setEmptyUriDrawable(R.drawable.trans_img)
                .setEnableDiskCache(true).setEnableMemoryCache(false)
                .setEnableProgressCallback(true);
        // Identical to mDisplayOptions except that RoundedCornerBitmapProcessor with argument 5
        // replaces the reflection processor.
        mDisplayOptions_cornor = new DisplayOptions(instance)
                .setLoadingDrawable(R.drawable.default_loading)
                .setLoadFailDrawable(R.drawable.fail_loading)
                .setEmptyUriDrawable(R.drawable.default_loading)
                .setEnableDiskCache(true).setEnableMemoryCache(false)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setEnableProgressCallback(true)
                .setMaxSize(new ImageSize(200, 300))
                .setProcessor(new RoundedCornerBitmapProcessor(5));
        initImageLoader(getApplicationContext());
    }

    /**
     * 初始化图片加载框架
     *
     * @param context
     */
    private void initImageLoader(Context context) {

        // The cache lives on external storage under /nortator/audio/cache/pic. If mkdirs fails, only
        // a message is printed and configuration still goes ahead.
        String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdpath + "/nortator/audio/cache/pic");
        boolean result;
        if (!file.exists()) {
            result = file.mkdirs();
            if (result) {
                System.out.println("文件夹创建成功");
            } else {
                System.out.println("创建失败");
            }
        }
        // Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3; the newest requests load
        // first (LIFO); cached files are named by the MD5 of their URI and saved as JPEG at
        // quality 75 within 480 by 800; the folder is capped at 50 * 1024 * 1024 = 52,428,800
        // bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheExtraOptions(                    // 设置缓存的详细信息
                        480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                        .discCacheSize(50 * 1024 * 1024) // 设置缓存最大容量为50M
                .discCache(new TotalSizeLimitedDiscCache(file, 50 * 1024 * 1024))   // 设置缓存路径
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Before onCreate has run, this returns an object built with new, which the system has not
     * attached to any context.
     */
    public static NortatorAudioApplication getInstance() {
        if (instance == null) {
            instance = new NortatorAudioApplication();
        }
        return instance;
    }

    /**
     * Returns the shared list itself, not a copy, so changes made by any caller are seen
     * everywhere; it is null before onCreate.
     */
    public static ArrayList<FrgMag> getFragMags(){
        return fragMag;
    }

    /**
     * Every Activity registered here is finished by exit(); finished activities are dropped from
     * the list when the next one registers.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Removes activities that are already finishing before adding the new one, so the list does
     * not keep closed screens; duplicates are not checked.
     */
    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activityList.add(activity);
    }

    /**
     * 退出 关闭所有的Activity
     */
    public void exit() {
        // The order is: stop the playback timer service, finish every registered activity, then
        // let Utils.exitApp end the application.
        Intent service = new Intent(getApplicationContext(),
                PlayTimerService.class);
        stopService(service);
        for (Activity activity : activityList) {
            activity.finish();
        }
        Utils.exitApp(getApplicationContext());
    }

    /**
     * 获取mac地址
     */
    public String getMacAddress(){
        return Utils.getMacAddress(instance);
    }
    /**
     * 获取版本号
     */
    public String getVersionName() throws Exception {
        return Utils.getVersion(instance);
    }


    /**
     * 获取当前apiVersion
     */
    public String getCurrentapiVersion(){
        return Utils.getCurrentapiVersion();
    }
}
