// Stand-in for the bitmap processor type of the small image-loading library
// me.evdanor.android.imageloader, which no package registry serves. DisplayOptions hands a
// processor on to Universal Image Loader as its postProcessor.
package me.evdanor.android.imageloader.process;

import android.graphics.Bitmap;

/**
 * 图片处理器：图片解码之后、显示之前对它做处理
 */
public interface BitmapProcessor {

	/**
	 * 处理图片
	 * @param bitmap 解码得到的图片，可能还在内存缓存里，所以不要回收它
	 * @return 处理后的新图片
	 */
	public Bitmap process(Bitmap bitmap);
}
