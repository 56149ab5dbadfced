// Stand-in for ImageSize of the small image-loading library me.evdanor.android.imageloader, which
// no package registry serves. The loading itself is handed on to Universal Image Loader 1.9.1.
package me.evdanor.android.imageloader.util;

/**
 * 图片尺寸，单位像素；用作解码的最大尺寸
 */
public class ImageSize {

	private final int width;
	private final int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
