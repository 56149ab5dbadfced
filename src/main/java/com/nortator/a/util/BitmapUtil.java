/*
 * Image helpers that build a cover with a fading mirror reflection beneath it and load cached
 * covers from the app's external-storage picture folder.
 */
package com.nortator.a.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;

import java.io.File;

/**
 * 图片处理：倒影、读取本地缓存的封面
 */
public class BitmapUtil {

	/**
	 * 生成带倒影的新图片：原图下面是原图下半部分的翻转，向下渐隐。
	 * 返回的是新的Bitmap，调用者可以回收原图。
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage) {
		// Pixels of empty space left between the image and its reflection.
		final int reflectionGap = 4;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// 原图下半部分上下翻转
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);
		// Output height is the original plus the gap plus half the original; a 200-pixel image
		// gives 200 + 4 + 100 = 304.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + reflectionGap + height / 2, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
		// The flipped copy is freed once it has been drawn; the original stays with the caller.
		reflectionImage.recycle();

		// 倒影从半透明渐变到全透明
		Paint paint = new Paint();
		// The gradient runs from the top of the reflection to the bottom of the output, from
		// partly opaque to fully transparent.
		LinearGradient shader = new LinearGradient(0, height + reflectionGap, 0, bitmapWithReflection.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// DST_IN keeps the reflection pixels already drawn but scales their alpha by the gradient,
		// so the reflection fades toward the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + reflectionGap, width, bitmapWithReflection.getHeight(), paint);
		return bitmapWithReflection;
	}

	/**
	 * 从SD卡的图片缓存目录读取封面，如"12_small"；没有缓存时返回null
	 */
	public static Bitmap getDiskBitmap(String name) {
		// The name is appended directly to the cache path, with no extension added.
		File file = new File(Constants.SDPATH + "/cache/pic/" + name);
		if (!file.exists()) {
			return null;
		}
		Log.d(Constants.TAG, "getDiskBitmap-->" + file.getPath());
		// decodeFile returns null if the file exists but cannot be decoded as an image.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
