package com.lanveria.entity.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lanveria.application.ConstantValue;

/**
 * APK 下载完成：打开安装界面并发出下载完成通知
 */
public class UpdateReceiver extends BroadcastReceiver {

	/**
	 * Only the download SystemInfo queued (ConstantValue.mDownloadId) counts; others are left
	 * alone. A failed download ends the update without the install screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (id != ConstantValue.mDownloadId) {
			return;
		}
		ConstantValue.isUpdating = false;
		Cursor cursor = ConstantValue.downloadManager.query(new DownloadManager.Query().setFilterById(id));
		boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		cursor.close();
		if (done) {
			ConstantValue.updateReplaceVersion(context, ConstantValue.uriString);
		}
	}
}
