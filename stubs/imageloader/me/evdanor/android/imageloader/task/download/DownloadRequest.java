// Stand-in for DownloadRequest of the small image-loading library me.evdanor.android.imageloader,
// which no package registry serves. Only the type that the first commit's cache/disk/DiskCache
// names: downloads are done by Universal Image Loader, and nothing implements DiskCache.
package me.evdanor.android.imageloader.task.download;

/**
 * 图片下载请求
 */
public interface DownloadRequest {
}
