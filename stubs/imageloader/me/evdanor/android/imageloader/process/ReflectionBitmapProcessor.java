// Stand-in for ReflectionBitmapProcessor of the small image-loading library
// me.evdanor.android.imageloader, which no package registry serves. It really draws the reflection.
package me.evdanor.android.imageloader.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * 倒影处理器：原图下面留一道空隙，接着是原图下半部分上下翻转的倒影，从半透明渐隐到全透明。
 * 比例和应用给封面框做的倒影（原图下半部分、4像素空隙）一致，所以封面和框能对齐。
 */
public class ReflectionBitmapProcessor implements BitmapProcessor {

	/** 原图和倒影之间的空隙，像素 */
	private static final int REFLECTION_GAP = 4;

	@Override
	public Bitmap process(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int reflectionHeight = height / 2;
		if (reflectionHeight == 0) {
			return bitmap;
		}

		// 原图下半部分上下翻转
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
		reflection.recycle();

		// 倒影的透明度从0x70渐变到0
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + REFLECTION_GAP, 0, result.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + REFLECTION_GAP, width, result.getHeight(), paint);
		return result;
	}
}
