// Stand-in for the QQ SDK: no sign-in or share is done. login, shareToQQ, shareToQzone and
// publishToQzone answer onCancel() (on the main thread, after the call returns), as a player who
// cancels; no session is ever valid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.open.utils.ThreadManager;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		cancel(listener);
		return true;
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Log.d("Tencent", "login " + appId + " " + scope);
		cancel(listener);
		return 0;
	}

	public void logout(Context context) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.d("Tencent", "shareToQQ " + params);
		cancel(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.d("Tencent", "shareToQzone " + params);
		cancel(listener);
	}

	public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.d("Tencent", "publishToQzone " + params);
		cancel(listener);
	}

	private static void cancel(final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}
}
