/*
 * Starts an APK update download through the system DownloadManager. The download id, managers and
 * target file URI are stored in ConstantValue, and the completion receiver reads them there.
 * isUpdating blocks a second start until that receiver clears it.
 */
package com.lanveria.entity.sysInfo;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lanveria.application.ConstantValue;
import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.SDTools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APK 更新：交给系统下载管理器下载，下载完成由 UpdateReceiver 处理
 */
public class SystemInfo {

	/**
	 * data is {"url":...}. Returns ConstantValue.NO_SDCARD (1) without writable storage,
	 * ISUPDATING (4) while an update is downloading, NO_URL (0) without a url, else queues the APK
	 * with the download manager and returns SDCARD_SUCCESS (2).
	 */
	public int updateVersion(String data) {
		// Storage is checked first, so code 1 is returned even while an update is running.
		if (!SDTools.isExternalStorageWriteable()) {
			return ConstantValue.NO_SDCARD;
		}
		if (ConstantValue.isUpdating) {
			return ConstantValue.ISUPDATING;
		}
		String url;
		try {
			// Invalid JSON or a missing "url" key returns NO_URL.
			url = new JSONObject(data).getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
			return ConstantValue.NO_URL;
		}
		Context context = GameActivity.mActivity;
		Uri uri = Uri.parse(url);
		// The last path segment ignores the query, so ".../apk/game.apk?v=2" is saved as
		// "game.apk".
		String fileName = uri.getLastPathSegment();
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
		ConstantValue.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ConstantValue.notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Stores a file URI for the same path the request downloads to, for use at install time.
		ConstantValue.uriString = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)).toString();
		// The id is stored so the receiver can match its completion broadcast.
		ConstantValue.mDownloadId = ConstantValue.downloadManager.enqueue(request);
		// The flag is set only after enqueue returns, so an exception thrown by enqueue leaves it
		// false.
		ConstantValue.isUpdating = true;
		return ConstantValue.SDCARD_SUCCESS;
	}
}
