/*
 * Stand-in for the engine's crash-dump uploader. The native engine writes dumps when it crashes;
 * none is ever written here, so there is nothing to upload.
 */
package com.lanveria.engine.common;

import android.app.Activity;

public class UploadDumpFile {
	private static UploadDumpFile instance;

	public static synchronized UploadDumpFile getInstance() {
		if (instance == null) {
			instance = new UploadDumpFile();
		}
		return instance;
	}

	public void execute(Activity activity, String type) {
		System.out.println("engine dump upload (" + type + "): no dump");
	}
}
