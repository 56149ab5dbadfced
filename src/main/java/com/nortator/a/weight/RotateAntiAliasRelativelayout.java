/*
 * Sets a draw filter on the canvas before the layout draws its children, so their drawing gets
 * anti-aliasing and bitmap filtering added to each paint.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RotateAntiAliasRelativelayout extends RelativeLayout {
	PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG); 
    
	public RotateAntiAliasRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Set before super.dispatchDraw so the children drawn in this pass use it; the clear mask
		// is 0, so no paint flags are removed.
		canvas.setDrawFilter(pdf);
		super.dispatchDraw(canvas); 
	}

}
