package com.lanveria.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.plugin.PluginManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class WxShareManager {
	public static final String SHARE_IMAGE_PREFIX = "shareImage";
	public static final String SHARE_IMAGE_SUFFIX = ".png";

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

	public WxShareManager(Activity activity) {
	}

	public boolean isWxInstalled() {
		PluginManager pm = PluginManager.getInstance();
		return pm.isWxInstalled();
	}

	public void startQQShare(final int shareType, final Map<String, Object> params) {
		final Bitmap shareBmp = (Bitmap) params.get("bitmap");
		if (shareBmp == null || shareBmp.isRecycled()) {
			Toast.makeText(GameActivity.mActivity, "截图错误", Toast.LENGTH_LONG).show();
			return;
		}
		MobclickAgent.onEvent(GameActivity.mActivity, "QQShare");
		ThreadTask.start(GameActivity.mActivity, "正在准备分享...", false, new OnThreadTask() {
			private String fileName = null;

			@Override
			public void onThreadRun() {
				Log.d("share", "onThreadRun =" + sdf.format(new Date()));
				fileName = null;
				fileName = ScreenShot.saveBitmapAsFile(shareBmp,
						SHARE_IMAGE_PREFIX + sdf.format(new Date()) + SHARE_IMAGE_SUFFIX);
			}

			@Override
			public void onAfterUIRun() {
				if (fileName != null && !"".equals(fileName)) {
					boolean isFriends = (Boolean) params.get("isFriends");
					params.put("isQzone", !isFriends);
					params.put("fileName", fileName);
					PluginManager.getInstance().startShare(9, shareType, params);
				} else {
					Log.d("share", "保存图片失败，无法分享");
					GameActivity.getHandler().sendEmptyMessage(40);
				}
			}

			@Override
			public void onUIBackPressed() {
			}
		});
	}

	public void startWeixinShare(final int shareType, final Map<String, Object> params) {
		MobclickAgent.onEvent(GameActivity.mActivity, "WeixinShare");
		Bitmap shareBmp = (Bitmap) params.get("bitmap");
		if (shareBmp == null || shareBmp.isRecycled()) {
			Toast.makeText(GameActivity.mActivity, "截图错误", Toast.LENGTH_LONG).show();
			return;
		}
		boolean isFriends = (Boolean) params.get("isFriends");
		params.put("isTimelineCb", !isFriends);
		PluginManager.getInstance().startShare(3, shareType, params);
	}

	public void startShare(int shareType, Map<String, Object> params) {
		// 1, 2: QQ; 3, 4: WeChat
		switch (shareType) {
		case 1:
		case 2:
			startQQShare(shareType, params);
			break;
		case 3:
		case 4:
			startWeixinShare(shareType, params);
			break;
		}
	}
}
