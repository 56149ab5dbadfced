// Stand-in for DisplayOptions of the small image-loading library me.evdanor.android.imageloader,
// which no package registry serves. The options are mapped onto Universal Image Loader 1.9.1's
// DisplayImageOptions, which does the loading.
package me.evdanor.android.imageloader.task.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import me.evdanor.android.imageloader.process.BitmapProcessor;
import me.evdanor.android.imageloader.util.ImageSize;

/**
 * 显示选项：占位图、缓存、缩放方式、最大尺寸和图片处理器。setter都返回自己，可以连着写。
 * 默认：没有占位图，内存和硬盘缓存都开，不限尺寸，不处理。
 */
public class DisplayOptions {

	private int loadingDrawable;
	private int loadFailDrawable;
	private int emptyUriDrawable;
	private boolean enableDiskCache = true;
	private boolean enableMemoryCache = true;
	private ImageView.ScaleType scaleType;
	private ImageSize maxSize;
	private BitmapProcessor processor;

	/**
	 * 由上面的选项生成的Universal Image Loader选项；任何setter都让它重新生成
	 */
	private DisplayImageOptions displayImageOptions;

	/**
	 * @param context 占位图按资源id在显示时由ImageView自己的资源取，这里不需要保存context
	 */
	public DisplayOptions(Context context) {
	}

	/**
	 * 加载中显示的图片
	 */
	public DisplayOptions setLoadingDrawable(int resId) {
		loadingDrawable = resId;
		displayImageOptions = null;
		return this;
	}

	/**
	 * 加载失败时显示的图片
	 */
	public DisplayOptions setLoadFailDrawable(int resId) {
		loadFailDrawable = resId;
		displayImageOptions = null;
		return this;
	}

	/**
	 * 图片地址为空时显示的图片
	 */
	public DisplayOptions setEmptyUriDrawable(int resId) {
		emptyUriDrawable = resId;
		displayImageOptions = null;
		return this;
	}

	public DisplayOptions setEnableDiskCache(boolean enableDiskCache) {
		this.enableDiskCache = enableDiskCache;
		displayImageOptions = null;
		return this;
	}

	public DisplayOptions setEnableMemoryCache(boolean enableMemoryCache) {
		this.enableMemoryCache = enableMemoryCache;
		displayImageOptions = null;
		return this;
	}

	/**
	 * 解码时按这个缩放方式把图片适配到目标尺寸（CENTER_CROP等裁剪类：短边不小于目标；其他：整图放进目标）。
	 * 不改ImageView自己的ScaleType。
	 */
	public DisplayOptions setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}

	/**
	 * 是否回调下载进度。这个接口的display没有进度监听器，所以没有要回调的对象。
	 */
	public DisplayOptions setEnableProgressCallback(boolean enableProgressCallback) {
		return this;
	}

	/**
	 * 解码的最大尺寸：ImageView比它大或者还没有尺寸时，按它解码
	 */
	public DisplayOptions setMaxSize(ImageSize maxSize) {
		this.maxSize = maxSize;
		return this;
	}

	/**
	 * 显示前对图片做的处理，如倒影、圆角
	 */
	public DisplayOptions setProcessor(BitmapProcessor processor) {
		this.processor = processor;
		displayImageOptions = null;
		return this;
	}

	public ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	public ImageSize getMaxSize() {
		return maxSize;
	}

	/**
	 * 对应的Universal Image Loader显示选项
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		if (displayImageOptions == null) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.showImageOnLoading(loadingDrawable)
					.showImageOnFail(loadFailDrawable)
					.showImageForEmptyUri(emptyUriDrawable)
					// 没有加载中的图片时先清空，列表复用的行不会留着别的行的图
					.resetViewBeforeLoading(true)
					.cacheOnDisc(enableDiskCache)
					.cacheInMemory(enableMemoryCache);
			if (processor != null) {
				final BitmapProcessor p = processor;
				builder.postProcessor(new com.nostra13.universalimageloader.core.process.BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return p.process(bitmap);
					}
				});
			}
			displayImageOptions = builder.build();
		}
		return displayImageOptions;
	}
}
