/*
 * Runs a task's work on a new thread and its follow-up on the UI thread, with an optional progress
 * dialog tied to a shared cancel flag. The flag is a one-element array so both anonymous classes
 * can share and change it. It is written in onCancel and read in the UI-thread Runnable, so both
 * happen on the UI thread.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 后台任务：有提示语时显示等待框，onThreadRun 在工作线程执行，完成后 onAfterUIRun 回到 UI 线程。
 * 可取消的任务按返回键时关闭等待框并调用 onUIBackPressed，之后不再调用 onAfterUIRun。
 */
public class ThreadTask {

	public static void start(final Activity activity, String tip, boolean cancelable, final OnThreadTask task) {
		final boolean[] cancelled = { false };
		final ProgressDialog dialog;
		// A null or empty tip shows no dialog; such a task cannot be cancelled, and onAfterUIRun
		// runs once the work ends.
		if (!TextUtils.isEmpty(tip)) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(tip);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					cancelled[0] = true;
					task.onUIBackPressed();
				}
			});
			dialog.show();
		} else {
			dialog = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cancelling does not stop onThreadRun; it only keeps onAfterUIRun from running
				// after the work finishes.
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (!cancelled[0]) {
							task.onAfterUIRun();
						}
					}
				});
			}
		}).start();
	}
}
