/*
 * Routes messages posted to the activity's handler into payment, WeChat login and screenshot
 * sharing. The constructor creates and registers a WxShareManager kept in a static field, and
 * executeOnDestory unregisters it before the base class's teardown. A share request first captures
 * the screen and opens popup 6. startShare then picks WeChat or Qzone. A Qzone share waits in
 * ScreenShot.pendingShareTarget while the image is not ready, and the restart message replays it
 * through startShare.
 */
package com.lanveria.made.handler;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.entity.page.SharePopuWindow;
import com.lanveria.entity.pay.LanveriaPay;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHandler;
import com.lanveria.application.AppHelper;
import com.lanveria.payment.R;
import com.lanveria.payment.util.BPayConfigUtil;
import com.lanveria.wechat.WxShareManager;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHandler extends AppHandler {
	public static final int LANVERIA_PASS_REQUEST_CODE = 100;

	public static final String kLanveriaPay = "LanveriaPay";
	public static final String kWeiXinLogin = "WeiXinLogin";
	public static final String kGameShare = "GameShare";

	public static final int HANDLER_LANVERIA_PAY = 102;
	public static final int HANDLER_WEIXIN_LOGIN = 103;
	public static final int HANDLER_GAME_SHARE = 104;

	private LanveriaPay lanveriaPay = null;

	/**
	 * Static, so each new MainHandler replaces it; the login, share and intent methods below all
	 * delegate to it.
	 */
	public static WxShareManager mxManager = null;

	public MainHandler(AppActivity activity) {
		super(activity);
		mxManager = new WxShareManager(activity);
		mxManager.register();

	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_LANVERIA_PAY:
			// toString() on the bundle's "data" entry assumes the entry is present; if it is
			// missing, this line throws NullPointerException before any payment starts.
			String boyaPayJSON = msg.getData().get("data").toString();
			// One LanveriaPay instance is created on first use and reused for later payments.
			if (lanveriaPay == null) {
				lanveriaPay = new LanveriaPay();
			}
			lanveriaPay.pay(boyaPayJSON);

			break;
		case HANDLER_WEIXIN_LOGIN:
			mxManager.requestLoginCode();
			break;
		case HANDLER_GAME_SHARE:
			// A share request is dropped silently while the share popup is already shown or while
			// a screenshot is still being taken.
			if (!SharePopuWindow.isShown) {
					if (ScreenShot.shottingEnded) {
						String shareString = (String) msg.getData().get("data");
						System.out.println("shareData = " + shareString);
						try {
							JSONObject shareData = new JSONObject(shareString);
							// getString throws if a key is missing. If only urlPrefix is absent,
							// tip has already been stored, but the screenshot and popup are
							// skipped.
							WxShareManager.shareTip = shareData.getString("tip");
							WxShareManager.shareUrlPrefix = shareData.getString("urlPrefix");
							// Captures the whole screen, from (0,0) to the width and height stored
							// in AppHelper.
							mActivity.get().startShotcut(0, 0, AppHelper.mWidth, AppHelper.mHeight);
							// 6: share popup window
							PopupwindowManager.getPopupwindowManager().showPopupWindow(AppActivity.mActivity, 6, null, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			break;
		// Retries a share that was deferred because the image was not ready. It uses the target
		// saved in pendingShareTarget.
		case HANDLER_RESTART_SHARE:
			Log.i("share", "重新启动分享, 关闭弹窗");
			startShare(ScreenShot.pendingShareTarget);
			break;
		default:
			break;
		}
	}

	@Override
	public void startShare(int shareType) {
		// Clears any pending target first. The restart case still works because its argument is
		// read before this call.
		ScreenShot.pendingShareTarget = 0;
		// Type 1 goes to WeChat and type 2 to Qzone; any other value only clears the pending
		// target.
		if (shareType == 1) {
			// The popup stays open when the WeChat share reports failure, so the user can pick
			// again.
			if (startWeixinShare(mActivity.get().getResources().getString(R.string.app_name))) {
				PopupwindowManager.getPopupwindowManager().closePopupWindow(6);
			}
		} else if (shareType == 2) {
			PopupwindowManager.getPopupwindowManager().closePopupWindow(6);
			boolean isSdCardMounted = SDTools.isExternalStorageWriteable();// 检测sd卡是否存在
			if (isSdCardMounted) {
				// Qzone needs a bitmap that exists, is not recycled and has finished capturing;
				// otherwise type 2 is saved as pending for a later retry.
				if (ScreenShot.bitmap != null && !ScreenShot.bitmap.isRecycled() && ScreenShot.shottingEnded) {
					startQQZoneShare(mActivity.get().getResources().getString(R.string.app_name));
					
				} else {
					if(!ScreenShot.shottingEnded){
						ScreenShot.pendingShareTarget = shareType;
						Toast.makeText(mActivity.get(), "正在压缩图片，请稍等", Toast.LENGTH_SHORT).show();
					}else {
						// The shot has ended but the bitmap is missing or recycled, so a fresh
						// full-screen capture is also started.
						ScreenShot.pendingShareTarget = shareType;
						Toast.makeText(mActivity.get(), "正在压缩图片，请稍等", Toast.LENGTH_SHORT).show();
						mActivity.get().startShotcut(0, 0, AppHelper.mWidth, AppHelper.mHeight);
					}
				}

			} else {
				Toast.makeText(mActivity.get(), "抱歉，未检测到sd卡，无法使用分享功能", Toast.LENGTH_SHORT).show();
			}
		}
	
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
		mxManager.handleIntent(intent, eventHandler);
	}

	public boolean startWeixinShare(String title) {
		return mxManager.startWeixinShare(title);
	}

	public void startQQZoneShare(String title) {
		mxManager.startQzoneShare(title);
	}

	public void sendLoginCodeToLua(String code) {
		mxManager.sendLoginCodeToLua(code);
	}

	@Override
	public void executeOnCreate() {
		super.executeOnCreate();
		// 预加载支付配置
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// Fixed app and site ids sent with the payment config preload.
		parameterMap.put("appid", "338");
		parameterMap.put("sid", "7");
		BPayConfigUtil.preLoadConfigInfo(mActivity.get().getApplicationContext(), parameterMap);

	}

	@Override
	public void executeOnResume() {
		super.executeOnResume();
		// This runs on every resume, not only the first one.
		ConstantValue.createShortCut(mActivity.get(), com.lanveria.errenmajiang.R.drawable.icon, R.string.app_name);
	}

	@Override
	public void executeOnDestory() {
		// The WeChat manager is unregistered before the base class's own destroy handling runs.
		mxManager.unRegister();
		super.executeOnDestory();

	}

}
