/*
 * Lets the player pick a picture from the gallery or take a camera photo, saves it under a chosen
 * name in the game's image directory, and reports the outcome to Lua. A pick method stores the
 * name and starts the system activity with request 1001 or 1002. When the result arrives,
 * saveBitmapImage or cropImage turns it into a bitmap and calls save. save writes the file and
 * posts {"status","imageName"} to the luaKey event on the Lua thread.
 */
package com.lanveria.entity.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 * 从相册（请求 1001）或相机（请求 1002）取一张图片，以 imageName 存到图片目录，
 * 并以事件 luaKey {"status","imageName"} 告诉 Lua
 */
public class SaveImage {
	public static final int REQUEST_GALLERY = 1001;
	public static final int REQUEST_CAMERA = 1002;

	private final Activity activity;
	private final String luaKey;
	/**
	 * This is shared between a pick call and the later result, so a second pick before the first
	 * result arrives replaces the name the first image is saved under.
	 */
	private String imageName;

	public SaveImage(Activity activity, String luaKey) {
		this.activity = activity;
		this.luaKey = luaKey;
	}

	public void pickImageFromGallery(String name) {
		// The name is stored before launching because the result handlers read it later, not this
		// call.
		imageName = name;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	public void pickImageFromCamera(String name) {
		imageName = name;
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	/**
	 * 相册返回的图片
	 */
	public void saveBitmapImage(Intent data) {
		Bitmap bitmap = null;
		// A null intent or a missing uri, as when the picker is cancelled, leaves bitmap null, so
		// save still sends an event with status 0.
		Uri uri = data == null ? null : data.getData();
		if (uri != null) {
			try {
				InputStream in = activity.getContentResolver().openInputStream(uri);
				try {
					// decodeStream returns null for data it cannot decode, which also ends in
					// status 0.
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		save(bitmap);
	}

	/**
	 * 相机返回的照片（extra "data"）：取中间的正方形
	 */
	public void cropImage(Intent data) {
		Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		Bitmap square = null;
		if (photo != null) {
			// Takes the centred square, for example 160x120: side 120, x offset (160-120)/2 = 20,
			// y offset 0, giving a 120x120 crop that starts at column 20.
			int side = Math.min(photo.getWidth(), photo.getHeight());
			square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
		}
		save(square);
	}

	private void save(Bitmap bitmap) {
		int status = 0;
		// Without a bitmap or a name nothing is written and status stays 0.
		if (bitmap != null && imageName != null) {
			File file = new File(GameActivity.mActivity.getImagePath(), imageName);
			// Picks the format from the extension, ignoring case: "a.PNG" is saved as PNG, while
			// ".jpg", any other extension or none gives JPEG. PNG ignores the quality value of 90.
			Bitmap.CompressFormat format = imageName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					// Status becomes 1 as soon as compress reports success, before the stream is
					// closed.
					if (bitmap.compress(format, 90, out)) {
						status = 1;
					}
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("status", status);
		// A null name is sent as "", so the event always carries both keys.
		map.put("imageName", imageName == null ? "" : imageName);
		final String result = new JsonUtil(map).toString();
		// The JSON is built here and only the final string is handed to the Lua thread, which
		// raises the event.
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(luaKey, result);
			}
		});
	}
}
