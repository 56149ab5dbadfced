/*
 * Draws the drawable as a circle that fills the shorter side of the padded area, using a bitmap
 * shader whose local matrix scales, centres and rotates the picture. Two static flags, shared by
 * every instance, drive the spin: while isPlaying is set, each draw adds half a degree and
 * requests another draw, and isNew resets the angle on the next draw and then clears itself. The
 * bitmap and shader are rebuilt only when a different drawable object is set.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形封面：图片裁成圆形画出；播放中（isPlaying）每一帧转一点，像唱片一样；换了节目（isNew）从头转起。
 */
public class RoundImageView extends ImageView {

	/** 正在播放时封面转动 */
	public static boolean isPlaying = false;
	/** 换了节目，转角归零 */
	public static boolean isNew = false;

	/** 每帧转动的角度 */
	private static final float DEGREES_PER_FRAME = 0.5f;

	/**
	 * Current turn in degrees, kept below 360 by the modulo in onDraw.
	 */
	private float mDegrees = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Matrix mMatrix = new Matrix();
	/** 上次画的图片，没变就沿用它的 shader */
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// Compared by identity, so setting the same drawable object again reuses the cached
		// shader.
		if (drawable != mShaderDrawable) {
			mShaderDrawable = drawable;
			mBitmap = toBitmap(drawable, width, height);
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		if (isNew) {
			// Cleared at once, so only the first instance that draws after the flag was set resets
			// its angle.
			isNew = false;
			mDegrees = 0;
		}

		float size = Math.min(width, height);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// 图片按短边铺满圆，居中裁剪
		float scale = size / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		// Example: a 200x100 bitmap in a 100x100 area scales by 100 / 100 = 1, is centred, and
		// loses 50px on each side to the circle.
		mMatrix.reset();
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
		mMatrix.postRotate(mDegrees, cx, cy);
		mPaint.getShader().setLocalMatrix(mMatrix);
		canvas.drawCircle(cx, cy, size / 2f, mPaint);

		if (isPlaying) {
			// At half a degree per frame, one full turn takes 720 frames.
			mDegrees = (mDegrees + DEGREES_PER_FRAME) % 360;
			// Requests the next frame, which keeps the spin going until isPlaying is cleared.
			invalidate();
		}
	}

	/**
	 * 图片转成 Bitmap；不是 BitmapDrawable 的按视图大小画一张
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size is rendered at the view's padded size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
