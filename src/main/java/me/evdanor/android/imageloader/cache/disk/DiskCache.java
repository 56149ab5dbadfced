package me.evdanor.android.imageloader.cache.disk;

import java.io.File;

import me.evdanor.android.imageloader.task.download.DownloadRequest;

/**
 * Callers must handle a null from createFile and treat false from applyForSpace as "not yet",
 * because reclaiming runs on another thread and finishes after the call returns.
 */
public interface DiskCache {

    /**
     * 设置
     * @param dir 硬盘缓存目录
     */
    public void setDir(File dir);

    /**
     * 设置预留存储空间大小
     * @param reserveSize 存以字节为单位
     */
    public void setReserveSize(int reserveSize);

    /**
     * 根据图片地址获取硬盘缓存文件
     * @param imageUri 图片地址
     * @return 硬盘缓存文件
     */
    public File getCacheFileByUri(String imageUri);

    /**
     * 为指定的请求创建硬盘缓存文件，硬盘缓存管理器会先尝试删除旧的文件来触发空间，然后再创建文件，如果空间不足创建不了文件则返回null，如果当前空间充足则会创建文件
     * @param imageLoaderRequest 请求
     * @return 硬盘缓存文件
     */
    public File createFile(DownloadRequest imageLoaderRequest);

    /**
     * 申请使用空间
     * @param size 回收如果空间不足空间重新打开一个线程回收空间，然后返回false，如果当前可用空间充足则返回true
     * @return 申请结果：true：当前可用空间充足；false：当前可用空间不足，硬盘缓存管理器正在回收空间中
     */
    public boolean applyForSpace(long size);

    /**
     * 清除缓存
     */
    public void clear();
}
