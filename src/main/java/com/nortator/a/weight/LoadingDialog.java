/*
 * A loading dialog with no title bar and a transparent window background, showing the
 * dialog_loading layout.
 */
package com.nortator.a.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.nortator.a.glqj.R;

/**
 * 加载中的对话框：无标题，透明底，中间一个转圈和“正在加载...”
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Taps outside do not cancel it, while the back key still can.
		setCanceledOnTouchOutside(false);
	}
}
