/*
 * Downloads images for Lua one after another on a single new thread, saving each under its name in
 * the activity's image directory through HttpUtils. It sends one event per image under the key
 * given at construction. A failed image gets status 0 and the loop moves to the next one, so one
 * bad URL does not stop the batch.
 */
package com.lanveria.entity.images;

import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.utils.HttpUtils;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 在工作线程把图片下载到图片目录，每张图片以事件 luaKey {"imageName","status","type"} 回给 Lua
 */
public class DownLoadImage {
	private final String luaKey;

	public DownLoadImage(String luaKey) {
		this.luaKey = luaKey;
	}

	public void doDownloadImage(String url, String imageName, int type) {
		List<PicInfoBean> images = new ArrayList<PicInfoBean>();
		images.add(new PicInfoBean(imageName, url));
		doDownloadImages(images, type);
	}

	public void doDownloadImages(final List<PicInfoBean> images, final int type) {
		// The directory is read on the calling thread before the worker starts, so every image in
		// a batch goes to the same place.
		final String imagePath = GameActivity.mActivity.getImagePath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (PicInfoBean image : images) {
					int status = 1;
					try {
						HttpUtils.downloadFile(new File(imagePath, image.getImageName()).getPath(), image.getUrl());
					} catch (IOException e) {
						e.printStackTrace();
						status = 0;
					}
					sendResult(image.getImageName(), status, type);
				}
			}
		}).start();
	}

	private void sendResult(String imageName, int status, int type) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("imageName", imageName);
		map.put("status", status);
		map.put("type", type);
		final String result = new JsonUtil(map).toString();
		// Each result goes through runOnLuaThread because luaCallEvent writes Dict and calls into
		// Lua from there.
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(luaKey, result);
			}
		});
	}
}
