/*
 * Downloads the update packages listed in a JSON reply, checks each one against the MD5 held in
 * its file name, and copies them into the update directory. updatePackage parses the list on the
 * calling thread. One background thread then runs downloadPackage, isDownloadFinish, deleteFiles
 * and movePackages in that order. If any file fails the check, the thread stops before the old
 * update directory is cleared. Packages are copied in ascending version order, and each temp file
 * is removed only after its copy succeeds.
 */
package com.lanveria.application;

import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.utils.HttpUtils;
import com.lanveria.entity.common.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotUpdate {

	public void updatePackage(String jsonRes) {
		System.out.println("updatePackage");
		System.out.println(jsonRes);

		try {
			final String tmpPath = Sys.getString("storage_tmp");
			final String updatePath = Sys.getString("storage_update_zip");

			final List<PackageConfig> packages = parsePackageConfig(jsonRes);
			// parsePackageConfig returns null on malformed JSON and an empty list when "data" has
			// no entries; in both cases no thread is started.
			if (packages == null || packages.size() <= 0) {
				return;
			}

			// 创建一个线程下载资源
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 下载完成的之后的在本地位置
					List<LocalPackageConfig> updateConfigs = downloadPackage(tmpPath, packages);

					// 检验下载是否完成
					if (!isDownloadFinish(updateConfigs)) {
						System.out.println("download failed");
						return;
					} else {
						// 删除原来的补丁文件
						deleteFiles(updatePath);
						System.out.println("download success");
					}

					// 文件拷贝到更新目录，并删除
					movePackages(updatePath, updateConfigs);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts in place by ascending version, comparing slot i with every later slot and swapping
	 * when they are out of order; for example versions [3,1,2] become [1,3,2] and then [1,2,3].
	 */
	private void bubbleSort(List<LocalPackageConfig> configs) {
		for (int i = 0; i < configs.size() - 1; i++) {
			for (int j = i + 1; j < configs.size(); j++) {
				if (configs.get(i).getVersion() > configs.get(j).getVersion()) {
					LocalPackageConfig config;
					config = configs.get(i);
					configs.set(i, configs.get(j));
					configs.set(j, config);
				}
			}
		}
	}
	
	/**
	 * The sort fixes the copy order, and each copy keeps its temp file's name inside updatePath.
	 */
	private void movePackages(String updatePath, List<LocalPackageConfig> updateConfigs) {
		bubbleSort(updateConfigs);
		for (LocalPackageConfig config : updateConfigs) {
			// 拷贝失败时保留下载的补丁
			if (copyFile(config.getPath(), updatePath + "/" + new File(config.getPath()).getName())) {
				new File(config.getPath()).delete();
			}
			System.out.println("copy and delete");
		}
	}

	/*
	 * 检查是否下载完成
	 */
	private boolean isDownloadFinish(List<LocalPackageConfig> updateConfigs) {
		// An empty list counts as finished, because the loop never clears the flag.
		boolean flag = true;
		for (LocalPackageConfig config : updateConfigs) {
			if (!checkUpdatePackageMd5(config.getPath())) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Each package gets its LocalPackageConfig entry before the download starts, so the list names
	 * every expected file. An exception stops the loop and returns the entries gathered so far,
	 * which isDownloadFinish then checks.
	 */
	private List<LocalPackageConfig> downloadPackage(String tmpPath, List<PackageConfig> packages) {
		List<LocalPackageConfig> localConfigs = new ArrayList<LocalPackageConfig>();
		try {
			for (PackageConfig config : packages) {
				// The name is taken from the last "/" of the URL onward.
				String filename = config.getUrl().substring(config.getUrl().lastIndexOf("/"));
				String tempFilename = tmpPath + "/" + filename;
				localConfigs.add(new LocalPackageConfig(config.getVersion(), tempFilename));

				// A temp file left from an earlier run is reused when its MD5 already matches,
				// which avoids a repeat download.
				if (new File(tempFilename).exists()) {
					if (!checkUpdatePackageMd5(tempFilename)) {
						HttpUtils.downloadFile(tempFilename, config.getUrl());
					}
				} else {
					HttpUtils.downloadFile(tempFilename, config.getUrl());
				}
				System.out.println("downloading => " + tempFilename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localConfigs;
	}

	private List<PackageConfig> parsePackageConfig(String json) {
		List<PackageConfig> list = null;
		try {
			list = new ArrayList<PackageConfig>();
			JSONArray jsonData = new JSONObject(json).getJSONArray("data");

			for (int i = 0; i < jsonData.length(); i++) {
				JSONObject temp = (JSONObject) jsonData.get(i);

				// optInt and optString give 0 and "" for missing keys instead of throwing.
				PackageConfig config = new PackageConfig(temp.optInt("version"), temp.optString("url"));

				System.out.println("add package " + temp.optInt("version"));
				list.add(config);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/*
	 * 校验文件的md5是否与文件名中最后一个 "_" 与最后一个 "." 之间的md5一致
	 */
	private boolean checkUpdatePackageMd5(String fullPath) {
		boolean flag = false;

		if (fullPath != null) {
			try {
				// The expected hash is the text between the last "_" and the last "." of the whole
				// path. For example, "/tmp/p_abc123.zip" gives "abc123", which must equal the
				// computed file MD5 exactly, letter case included.
				int start = fullPath.lastIndexOf("_");
				int end = fullPath.lastIndexOf(".");
				int length = fullPath.length();

				// When the path has no "_" or no "." the check is skipped and the result stays
				// false.
				if (start > 0 && start < length && end > 0 && end < length) {
					String nameMd5 = fullPath.substring(fullPath.lastIndexOf("_") + 1, fullPath.lastIndexOf("."));
					System.out.println("filename md5:" + nameMd5);

					try {
						String checkMd5 = MD5Utils.generateFileMD5(fullPath);
						System.out.println("check md5:" + checkMd5);
						flag = checkMd5.equals(nameMd5);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	public static final String UMENG_DOWNLOAD_UPDATE_SUCCESS = "down_load_updates_success";

	/*
	 * 删除目录下的文件
	 */
	private void deleteFiles(String path) {
		File file = new File(path);
		// listFiles returns null when the path is not a readable directory; only direct entries
		// are deleted.
		File[] oldUpdates = file.listFiles();
		if (oldUpdates != null) {
			for (File lastUpdate : oldUpdates) {
				System.out.println("delete => " + lastUpdate.getPath());
				lastUpdate.delete();
			}
		}
	}

	/**
	 * Returns true only when the source exists and the whole copy finishes. A missing source or
	 * any exception returns false.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}
	

	/**
	 * Pairs a package version with the local temp path it was downloaded to.
	 */
	public static class LocalPackageConfig {
		private int version;
		private String path;

		public LocalPackageConfig() {
		}

		public LocalPackageConfig(int version, String path) {
			this.version = version;
			this.path = path;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

	}

	/**
	 * One entry of the "data" array: a package version and its download URL.
	 */
	public static class PackageConfig {
		private int version;
		private String url;

		public PackageConfig() {
		}

		public PackageConfig(int version, String url) {
			this.version = version;
			this.url = url;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

}
