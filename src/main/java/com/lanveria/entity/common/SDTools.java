/*
 * Storage helpers: check the external storage state, test for an image under the activity's image
 * directory, seed that directory from bundled assets, download a URL to a file on its own thread,
 * and copy streams. copy is the shared primitive and closes both streams, so callers hand over the
 * streams they pass. download sends progress to a Handler as whole percentages in arg1 and reports
 * the outcome through the listener.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lanveria.application.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 存储卡、图片目录与下载
 */
public class SDTools {
	/**
	 * Asset folder that holds the default images batchSaveBmp copies.
	 */
	private static final String ASSET_IMAGES = "images";

	public static boolean isExternalStorageWriteable() {
		// Only MEDIA_MOUNTED counts; read-only mounts and removed cards give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 图片目录下 folder/path 存在时返回 1，否则 0
	 */
	public static int imageIsExist(String folder, String path) {
		// A null folder means the image directory itself. For example, folder "head" and path
		// "a.png" check <imagePath>/head/a.png, and a directory at that path gives 0.
		File dir = new File(GameActivity.mActivity.getImagePath(), folder == null ? "" : folder);
		return new File(dir, path).isFile() ? 1 : 0;
	}

	/**
	 * 在工作线程下载 url 到 filePath，进度（百分比）以 msg.arg1 发给 handler，结束后在该线程回调 listener。
	 */
	public static void download(Activity activity, final String url, final String filePath,
			final ICallBackListener listener, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(filePath);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.onFailed();
						return;
					}
					// Content length is -1 when the server sends none; then the loop sends no
					// percentages and only the final 100 goes out.
					long total = conn.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					int last = -1;
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							// A message goes out only when the whole percent changes. With total
							// 20000 and full 8192-byte reads, done is 8192, 16384, 20000, which
							// sends 40, 81 and 100, one message per change rather than per byte.
							if (total > 0 && (int) (done * 100 / total) != last) {
								last = (int) (done * 100 / total);
								sendProgress(handler, last);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					// On success the handler sees 100 last, even when the length was unknown.
					if (last != 100) {
						sendProgress(handler, 100);
					}
					listener.onSucceed();
				} catch (IOException e) {
					// Removes the partial file so a failed download does not leave a file that
					// looks complete; String.valueOf turns a null message into "null".
					file.delete();
					listener.onNetWorkError(String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static void sendProgress(Handler handler, int percent) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = percent;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 把 assets/images 里的默认图片复制到 imagePath，已有的不覆盖
	 */
	public static void batchSaveBmp(Activity activity, String imagePath) {
		AssetManager assets = activity.getAssets();
		try {
			String[] names = assets.list(ASSET_IMAGES);
			if (names == null) {
				return;
			}
			new File(imagePath).mkdirs();
			for (String name : names) {
				File target = new File(imagePath, name);
				// Existing files are kept, so images already downloaded or copied earlier are not
				// replaced.
				if (target.exists()) {
					continue;
				}
				InputStream in = assets.open(ASSET_IMAGES + "/" + name);
				OutputStream out = new FileOutputStream(target);
				copy(in, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies in to out, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
