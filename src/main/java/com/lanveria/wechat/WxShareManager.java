/*
 * Runs screenshot sharing and WeChat login for the game through PluginManager and the WechatPlugin
 * singleton. startShare sends share types 1 and 2 down the QQ path, which first saves the bitmap
 * to a file in a ThreadTask and then calls PluginManager.startShare(9, ...) with fileName and
 * isQzone added. Types 3 and 4 take the WeChat path, which hands the bitmap itself to
 * PluginManager.startShare(3, ...) with isTimelineCb added. The screenshot helpers build their
 * parameter map from ScreenShot.bitmap and the static shareTip and shareUrlPrefix. Login asks
 * WechatPlugin for a code and passes it to Lua as the "WeiXinLogin" event.
 */
package com.lanveria.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.application.AppHandler;
import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.WechatPlugin;
import com.lanveria.plugin.PluginManager;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WxShareManager {
	public static final String SHARE_IMAGE_PREFIX = "shareImage";
	public static final String SHARE_IMAGE_SUFFIX = ".png";

	/**
	 * Formats the current time into the middle of each saved screenshot name, between
	 * SHARE_IMAGE_PREFIX and SHARE_IMAGE_SUFFIX.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/** 截图分享的文字和链接 */
	public static String shareTip = "";
	/**
	 * Both statics are read by shotParams on each call, so a new value applies from the next
	 * screenshot share.
	 */
	public static String shareUrlPrefix = "";

	public WxShareManager(Activity activity) {
	}

	public boolean isWxInstalled() {
		PluginManager pm = PluginManager.getInstance();
		return pm.isWxInstalled();
	}

	public void startQQShare(final int shareType, final Map<String, Object> params) {
		final Bitmap shareBmp = (Bitmap) params.get("bitmap");
		// Checked before the task starts, because a null or recycled bitmap cannot be saved.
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
				// The saved name stays in the task's own field for onAfterUIRun; a null or empty
				// name means the save failed.
				fileName = ScreenShot.saveBitmapAsFile(shareBmp,
						SHARE_IMAGE_PREFIX + sdf.format(new Date()) + SHARE_IMAGE_SUFFIX);
			}

			@Override
			public void onAfterUIRun() {
				if (fileName != null && !"".equals(fileName)) {
					// Unboxing needs "isFriends" to be present; shotParams sets it to false, which
					// gives isQzone true.
					boolean isFriends = (Boolean) params.get("isFriends");
					params.put("isQzone", !isFriends);
					params.put("fileName", fileName);
					PluginManager.getInstance().startShare(9, shareType, params);
				} else {
					Log.d("share", "保存图片失败，无法分享");
					// A failed save is reported through the game handler and nothing is shared.
					GameActivity.getHandler().sendEmptyMessage(AppHandler.HANDLER_SAVE_PIC_FAILED);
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
		// For example, isFriends false gives isTimelineCb true; unlike the QQ path, nothing is
		// written to a file.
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

	public void register() {
		// register, unRegister and handleIntent each do nothing while no WechatPlugin instance
		// exists.
		if (WechatPlugin.instance != null) {
			WechatPlugin.instance.regToWx();
		}
	}

	public void unRegister() {
		if (WechatPlugin.instance != null) {
			WechatPlugin.instance.onDestroy();
		}
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
		if (WechatPlugin.instance != null) {
			WechatPlugin.instance.handleIntent(intent, eventHandler);
		}
	}

	/**
	 * 微信授权登录，拿到的 code 交给 sendLoginCodeToLua
	 */
	public void requestLoginCode() {
		// A missing plugin instance is treated as WeChat not being installed.
		if (WechatPlugin.instance == null) {
			Toast.makeText(GameActivity.mActivity, "您未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			WechatPlugin.instance.login(new JSONObject(), new IResultListener() {
				@Override
				public void onResult(Result result) {
					// without a code (cancelled or refused) Lua hears an empty one
					Object code = result.getResultMap().get("code");
					if (code == null) {
						Toast.makeText(GameActivity.mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
					sendLoginCodeToLua(code == null ? "" : code.toString());
				}
			});
		} catch (JSONException e) {
			// On this exception Lua gets no WeiXinLogin event at all.
			e.printStackTrace();
		}
	}

	public void sendLoginCodeToLua(String code) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("code", code);
		// The JSON string, for example {"code":"abc"}, is built here, and only that string is
		// captured by the Runnable.
		final String json = new JsonUtil(map).toString();
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("WeiXinLogin", json);
			}
		});
	}

	/**
	 * 截图分享到微信朋友圈，交给微信时返回 true
	 */
	public boolean startWeixinShare(String title) {
		// the share path itself tells the player about a missing picture or WeChat
		boolean handedOver = ScreenShot.bitmap != null && !ScreenShot.bitmap.isRecycled() && isWxInstalled();
		// The share starts even when handedOver is false, so the downstream checks can show their
		// own messages.
		startWeixinShare(3, shotParams(title));
		return handedOver;
	}

	/**
	 * 截图分享到QQ空间
	 */
	public void startQzoneShare(String title) {
		// Share type 1 with isFriends false, so the QQ path sets isQzone to true.
		startQQShare(1, shotParams(title));
	}

	private Map<String, Object> shotParams(String title) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The bitmap is read when this is called and may be null; the share paths check it.
		params.put("bitmap", ScreenShot.bitmap);
		params.put("title", title);
		params.put("content", shareTip);
		params.put("target_url", shareUrlPrefix);
		params.put("isFriends", false);
		return params;
	}
}
