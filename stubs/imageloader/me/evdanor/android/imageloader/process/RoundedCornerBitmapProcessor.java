// Stand-in for RoundedCornerBitmapProcessor of the small image-loading library
// me.evdanor.android.imageloader, which no package registry serves. It really rounds the corners.
package me.evdanor.android.imageloader.process;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 圆角处理器：图片大小不变，四个角按给定半径裁成圆角，角外透明
 */
public class RoundedCornerBitmapProcessor implements BitmapProcessor {

	private final int roundPixels;

	/**
	 * @param roundPixels 圆角半径，像素
	 */
	public RoundedCornerBitmapProcessor(int roundPixels) {
		this.roundPixels = roundPixels;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, width, height), roundPixels, roundPixels, paint);
		return result;
	}
}
