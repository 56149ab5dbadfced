/*
 * Shows confirm dialogs with two or three buttons. Both overloads build an AlertDialog from the
 * given texts and listeners and hand it to show, which lets a dialog be raised from a context that
 * is not an activity by turning its window into a system alert.
 */
package com.nortator.a.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * 确认对话框
 */
public class DialogUtil {

	/**
	 * 三个按钮的确认对话框
	 */
	public static void showConformDialog(Context context, String title, String message,
			String okText, String cancelText, String neutralText,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnClickListener neutralListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Ok, cancel and neutral map to the positive, negative and neutral buttons in that order;
		// a null listener just dismisses the dialog when its button is tapped.
		builder.setPositiveButton(okText, okListener);
		builder.setNegativeButton(cancelText, cancelListener);
		builder.setNeutralButton(neutralText, neutralListener);
		show(context, builder.create());
	}

	/**
	 * 两个按钮的确认对话框
	 */
	public static void showConformDialog(Context context, String title, String message,
			String okText, String cancelText,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, okListener);
		builder.setNegativeButton(cancelText, cancelListener);
		show(context, builder.create());
	}

	/**
	 * 不是从Activity弹出（如服务中用的application context）时，对话框作为系统提示窗口显示
	 */
	private static void show(Context context, AlertDialog dialog) {
		if (!(context instanceof Activity)) {
			// The window type has to be set before show, because a context that is not an activity
			// has no window token for a normal dialog; adding a system-alert window also requires
			// the system alert window permission.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}
}
