// Stand-in for the ImageLoader of the small image-loading library me.evdanor.android.imageloader,
// which no package registry serves. It hands the loading on to Universal Image Loader 1.9.1, whose
// singleton NortatorAudioApplication configures at start.
package me.evdanor.android.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import me.evdanor.android.imageloader.task.display.DisplayOptions;
import me.evdanor.android.imageloader.util.ImageSize;

/**
 * 图片加载：把图片地址异步加载显示到ImageView上（下载、缓存、解码交给Universal Image Loader）。
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * 不传显示选项时用的默认选项
	 */
	private final DisplayOptions defaultOptions;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		defaultOptions = new DisplayOptions(context);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 按默认选项显示图片
	 */
	public void display(String uri, ImageView imageView) {
		display(uri, imageView, defaultOptions);
	}

	/**
	 * 显示图片
	 * @param uri 图片地址
	 * @param imageView 显示图片的ImageView
	 * @param options 显示选项
	 */
	public void display(final String uri, final ImageView imageView, final DisplayOptions options) {
		// 可在任意线程调用（首页在后台线程准备广告图），Universal Image Loader 只接受主线程
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				public void run() {
					display(uri, imageView, options);
				}
			});
			return;
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri,
				new OptionsImageViewAware(imageView, options), options.getDisplayImageOptions());
	}

	/**
	 * 按显示选项给出解码的目标尺寸（不超过最大尺寸）和缩放方式的ImageView包装
	 */
	private static class OptionsImageViewAware extends ImageViewAware {

		private final ImageSize maxSize;
		private final ImageView.ScaleType scaleType;

		OptionsImageViewAware(ImageView imageView, DisplayOptions options) {
			super(imageView);
			maxSize = options.getMaxSize();
			scaleType = options.getScaleType();
		}

		@Override
		public int getWidth() {
			int width = super.getWidth();
			if (maxSize != null && (width <= 0 || width > maxSize.getWidth())) {
				return maxSize.getWidth();
			}
			return width;
		}

		@Override
		public int getHeight() {
			int height = super.getHeight();
			if (maxSize != null && (height <= 0 || height > maxSize.getHeight())) {
				return maxSize.getHeight();
			}
			return height;
		}

		@Override
		public ViewScaleType getScaleType() {
			if (scaleType == null) {
				return super.getScaleType();
			}
			switch (scaleType) {
			case CENTER_CROP:
			case CENTER:
			case MATRIX:
				return ViewScaleType.CROP;
			default:
				return ViewScaleType.FIT_INSIDE;
			}
		}
	}
}
