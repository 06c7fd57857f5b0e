/*
 * Builds and shows alert dialogs: Alert with one positive button, Confirm with positive and
 * negative buttons, either from text or from resource IDs.
 */
package com.torlefen.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * 提示框和确认框; 按钮的监听为null时只关闭对话框
 */
public class DialogHelper {

	public static void Alert(Context context, String title, String message, String button,
			OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).show();
	}

	public static void Confirm(Context context, CharSequence title, CharSequence message,
			CharSequence button1, OnClickListener listener1, CharSequence button2, OnClickListener listener2) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button1, listener1).setNegativeButton(button2, listener2).show();
	}

	public static void Confirm(Context context, int title, int message, int button1,
			OnClickListener listener1, int button2, OnClickListener listener2) {
		// The int overload turns each resource ID into its text with getText and hands off to the
		// text version, so both build the same dialog.
		Confirm(context, context.getText(title), context.getText(message), context.getText(button1),
				listener1, context.getText(button2), listener2);
	}
}
