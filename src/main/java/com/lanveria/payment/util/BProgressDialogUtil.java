package com.lanveria.payment.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the pay. Use on the UI thread with an activity.
 */
public class BProgressDialogUtil {
	private static ProgressDialog mDialog;

	/**
	 * Shows message (and title when not null), replacing a dialog still open.
	 */
	public static void showDialog(Context context, String title, String message) {
		closeDialog(context);
		mDialog = new ProgressDialog(context);
		if (title != null) {
			mDialog.setTitle(title);
		}
		mDialog.setMessage(message);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public static void closeDialog(Context context) {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
