/*
 * Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent). Umeng's update server can't be
 * had: the answer comes from an update feed whose address is the Java system property
 * "umeng.update.feed" (the launcher and the tests point it at update.json on the stand-in game
 * server). The feed is JSON: {"versionCode":341,"version":"3.4.1","path":"<APK url, or relative to the feed>","size":"..."}
 * (optional "target_size"). A versionCode above the app's is an update (status 0), else status 1;
 * a feed that can't be read is a time-out (status 3). Answers and download events reach the
 * listeners on the main thread. No update dialog is shown and only full packages are fetched.
 */
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UmengUpdateAgent {
	public static final String FEED_PROPERTY = "umeng.update.feed";
	private static final int TIMEOUT_MS = 5000;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	/** Checks run on any network here; the game turns the Wi-Fi limit off. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** This stand-in shows no update dialog (the game turns the popup off), so no button is pressed. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/** This stand-in never pops up the update dialog: the game handles every answer itself. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** The feed holds full packages only, so this stand-in always downloads the whole APK. */
	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void update(Context context) {
		check(context.getApplicationContext());
	}

	public static void forceUpdate(Context context) {
		check(context.getApplicationContext());
	}

	/** The APK already downloaded for this answer, or null. */
	public static File downloadedFile(Context context, UpdateResponse response) {
		File apk = apkFile(context, response);
		return apk.isFile() ? apk : null;
	}

	public static void startDownload(Context context, final UpdateResponse response) {
		final File apk = apkFile(context, response);
		final UmengDownloadListener listener = downloadListener;
		new Thread(new Runnable() {
			public void run() {
				Log.d("UmengUpdateAgent", "download " + response.path);
				onMain(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.OnDownloadStart();
						}
					}
				});
				int result = 1;
				File part = new File(apk.getPath() + ".part");
				try {
					HttpURLConnection connection = open(response.path);
					long total = connection.getContentLengthLong();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buffer = new byte[4096];
					long done = 0;
					int last = -1;
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						done += n;
						final int progress = total > 0 ? (int) (done * 100 / total) : -1;
						if (progress >= 0 && progress != last) {
							last = progress;
							onMain(new Runnable() {
								public void run() {
									if (listener != null) {
										listener.OnDownloadUpdate(progress);
									}
								}
							});
						}
					}
					out.close();
					in.close();
					if (!part.renameTo(apk)) {
						throw new IOException("can't keep " + apk);
					}
				} catch (IOException e) {
					Log.d("UmengUpdateAgent", "download failed: " + e);
					part.delete();
					result = 0;
				}
				final int end = result;
				onMain(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.OnDownloadEnd(end, apk.getPath());
						}
					}
				});
			}
		}).start();
	}

	public static void startInstall(Context context, File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
	}

	private static void check(final Context context) {
		final UmengUpdateListener listener = updateListener;
		new Thread(new Runnable() {
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					String feed = System.getProperty(FEED_PROPERTY);
					if (feed == null) {
						throw new IOException("no update feed set");
					}
					HttpURLConnection connection = open(feed);
					JSONObject answer = new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
					int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					response = new UpdateResponse();
					response.hasUpdate = answer.getInt("versionCode") > current;
					response.version = answer.optString("version", String.valueOf(answer.getInt("versionCode")));
					// a relative path is read from the feed's own server
					response.path = answer.has("path") ? new URL(new URL(feed), answer.getString("path")).toString() : null;
					response.size = answer.optString("size", null);
					response.target_size = answer.optString("target_size", null);
					status = response.hasUpdate ? 0 : 1;
				} catch (Exception e) {
					Log.d("UmengUpdateAgent", "update feed can't be read: " + e);
					response = null;
					status = 3;
				}
				Log.d("UmengUpdateAgent", "update status " + status);
				final int answerStatus = status;
				final UpdateResponse answerResponse = response;
				onMain(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onUpdateReturned(answerStatus, answerResponse);
						}
					}
				});
			}
		}).start();
	}

	private static File apkFile(Context context, UpdateResponse response) {
		return new File(context.getCacheDir(), "umeng_update_" + response.version + ".apk");
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		return connection;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
