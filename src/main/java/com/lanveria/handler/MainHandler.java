/*
 * Dispatches game messages by their code. Plugin login, pay and exit requests go to PluginManager
 * through a posted Runnable, and direct payments go through one lazily created LanveriaPay. Login
 * and sharing go through a static WxShareManager, and web payment opens AliPayActivity with a URL
 * read from JSON. gameShare parses a JSON share request, picks an image by image_type (a
 * screenshot, the bundled icon or a downloaded URL), then routes by shareType to mxManager, a
 * popup or SMS. Screenshot and URL images finish asynchronously, so for those the share call runs
 * from a callback or from onPostExecute instead of at the end of gameShare.
 */
package com.lanveria.handler;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;

import com.lanveria.application.AliPayActivity;
import com.lanveria.application.AppHandler;
import com.lanveria.application.ConstantValue;
import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.utils.ImageFormatTools;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.entity.pay.LanveriaPay;
import com.lanveria.entity.phone.PhoneTools;
import com.lanveria.errenmajiang.R;
import com.lanveria.plugin.PluginManager;
import com.lanveria.wechat.WxShareManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHandler extends AppHandler {

	public static final int LANVERIA_PASS_REQUEST_CODE = 100;
	/**
	 * onHandleMessage switches on these codes; MainLuaEvent pairs codes 102–105 with the
	 * k-prefixed key of the same name below.
	 */
	public static final int HANDLER_LANVERIA_PAY = 102;
	public static final int HANDLER_WEIXIN_LOGIN = 103;
	public static final int HANDLER_GAME_SHARE = 104;
	public static final int HANDLER_ALI_WEB_PAY = 105;
	public static final int HANDLER_QQ_LOGIN = 106;

	public static final String kLanveriaPay = "LanveriaPay";
	public static final String kWeiXinLogin = "WeiXinLogin";
	public static final String kGameShare = "GameShare";
	public static final String kAliWebPay = "AliWebPay";
	public static final String kQQLogin = "QQConnectLogin";

	private String sharePath = null;

	private LanveriaPay lanveriaPay = null;

	/**
	 * Static, so each new MainHandler replaces the instance seen everywhere, including pending
	 * BitmapTasks and screenshot callbacks.
	 */
	public static WxShareManager mxManager = null;

	public MainHandler(GameActivity mActivity) {
		super(mActivity);
		mxManager = new WxShareManager(mActivity);
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		// The three plugin cases read "data" now but defer the PluginManager call to a posted
		// Runnable; a message without "data" throws a NullPointerException at toString.
		case HANDLER_MUTI_LOGIN: {
			final String loginParam = msg.getData().get("data").toString();
			postMessage(new Runnable() {
				public void run() {
					PluginManager.getInstance().onHandMessage("MutiLogin", loginParam, resultListener);
				}
			});
			break;
		}
		case HANDLER_MUTI_PAY: {
			final String productInfo = msg.getData().get("data").toString();
			postMessage(new Runnable() {
				public void run() {
					PluginManager.getInstance().onHandMessage("MutiPay", productInfo, resultListener);
				}
			});
			break;
		}
		case HANDLER_MUTI_EXIT: {
			final String exitInfo = msg.getData().get("data").toString();
			postMessage(new Runnable() {
				public void run() {
					PluginManager.getInstance().onHandMessage("MutiExit", exitInfo, resultListener);
				}
			});
			break;
		}

		case HANDLER_LANVERIA_PAY: {
			String payData = msg.getData().get("data").toString();
			// One LanveriaPay is kept and reused for later payments.
			if (lanveriaPay == null) {
				lanveriaPay = new LanveriaPay();
			}
			lanveriaPay.pay(payData);
		}
			break;
		case HANDLER_WEIXIN_LOGIN:
			mxManager.requestLoginCode();
			break;
		case HANDLER_GAME_SHARE: {
			String data = (String) msg.getData().get("data");
			gameShare(data);
		}
			break;
		case HANDLER_ALI_WEB_PAY: {
			// If the JSON cannot be parsed or has no "url" key, the JSONException is only logged
			// and no activity starts.
			String data = (String) msg.getData().get("data");
			System.out.println("webPayData = " + data);
			try {
				JSONObject payjson = new JSONObject(data);
				String url = payjson.getString("url");
				Intent intent = new Intent();
				// Starts the activity from the static GameActivity.mActivity, not from this
				// handler's own activity reference.
				intent.setClass(GameActivity.mActivity, AliPayActivity.class);
				intent.putExtra("url", url);
				GameActivity.mActivity.startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;

		case HANDLER_RESTART_SHARE:
			// msg.obj must be a GameActivity.ScreenShotListener or null, because any other type
			// fails the cast. The listener gets the last bitmap held in ScreenShot.bitmap,
			// together with sharePath.
			GameActivity.ScreenShotListener listener = ((GameActivity.ScreenShotListener) msg.obj);
			if (listener != null) {
				listener.onScreenShotFinish(ScreenShot.bitmap, sharePath);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Expects JSON with title, content, image_type, target_url, userName, friends and shareType. A
	 * missing key throws a JSONException, which is caught and logged, so nothing is shared.
	 * image_url is read only for the url image type.
	 */
	public void gameShare(String data) {
		try {
			JSONObject object = new JSONObject(data);
			// 获取传递参数
			final String title = object.getString("title");
			final String content = object.getString("content");
			String image_type = object.getString("image_type");
			String target_url = object.getString("target_url");
			final String userName = object.getString("userName");
			boolean isFriends = false;
			// Only friends == 1 sets isFriends; 0, 2 or any other number leaves it false.
			if (object.getInt("friends") == 1) {
				isFriends = true;
			}
			// 分享方式：0 截图后弹出分享窗口 1-4 交给 mxManager 5 发短信
			final int shareType = object.getInt("shareType");
			// This map is shared with the async screenshot callback and BitmapTask, which add the
			// "bitmap" entry later.
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("title", title);
			params.put("content", content);
			params.put("target_url", target_url);
			params.put("isFriends", isFriends);

			if (image_type != null && "capture".equals(image_type)) {
				// The screenshot finishes asynchronously, so the bitmap is added to params and types
				// 1–4 are shared only inside the callback. For shareType 0 the popup opens only when a
				// share image was built.
				mActivity.get().startShotcut(sharePath, new GameActivity.ScreenShotListener() {
					@Override
					public void onScreenShotFinish(Bitmap img, String file_path) {
						Bitmap shareBmp = createShareImage(img, mActivity.get().getImagePath(),
								content, userName);
						params.put("bitmap", shareBmp);

						if (shareType == 0 && shareBmp != null) {
							PopupwindowManager.getPopupwindowManager().showPopupWindow(mActivity.get(), 6, params);
						} else if (shareType == 1 || shareType == 2 || shareType == 3 || shareType == 4) {
							mxManager.startShare(shareType, params);
						}
					}
				});
			} else if (image_type != null && "local".equals(image_type)) {
				// Decodes the icon synchronously, so the share below can use it at once.
				Bitmap shareBmp = getRes("icon");
				params.put("bitmap", shareBmp);
			} else if (image_type != null && "url".equals(image_type) && shareType != 5) {
				String image_url = object.getString("image_url");
				BitmapTask task = new BitmapTask(image_url, params, shareType);
				task.execute();
				// Returning skips the synchronous share below; BitmapTask shares once the download
				// ends.
				return;
			}

			// Types 1–4 go to mxManager (a capture's from its callback). Type 5 texts content followed
			// by target_url. Type 0 and any other value do nothing here.
			if (!"capture".equals(image_type) && (shareType == 1 || shareType == 2 || shareType == 3 || shareType == 4)) {
				mxManager.startShare(shareType, params);
			} else if (shareType == 5) {
				if (content != null && target_url != null) {
					// Plain concatenation with no separator, so content "abc" and target_url "xyz"
					// give "abcxyz".
					String share_content = content + target_url;
					shareToContactsFriends(share_content);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 取本地资源
	private Bitmap getRes(String name) {
		// Resolves the drawable by name at run time within the app's own package; getIdentifier
		// returns 0 when no drawable has that name.
		ApplicationInfo appInfo = GameActivity.mActivity.getApplicationInfo();
		int resID = GameActivity.mActivity.getResources().getIdentifier(name, "drawable", appInfo.packageName);
		return BitmapFactory.decodeResource(GameActivity.mActivity.getResources(), resID);
	}

	private void shareToContactsFriends(String content) {
		PhoneTools.getInstance().sendSMS(content);
	}

	/**
	 * Downloads image_url off the main thread. On completion it stores the result, which may be
	 * null, as "bitmap" in params and shares types 1–4 through mxManager; other types are dropped.
	 */
	class BitmapTask extends AsyncTask {
		String image_url;
		Map<String, Object> params;
		int shareType;

		BitmapTask(String image_url, Map<String, Object> params, int shareType) {
			this.image_url = image_url;
			this.params = params;
			this.shareType = shareType;
		}

		protected Object doInBackground(Object... args0) {
			Bitmap bitmap = null;
			try {
				URL myFileUrl = new URL(image_url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data it cannot decode, and that null is still put
				// into params.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				System.out.println("IOException e");
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
				System.out.println("NullPointerException e");
			}
			return bitmap;
		}

		protected void onPostExecute(Object bmp) {
			System.out.println("onPostExecute !!!!!!!!!!!!!!!!");
			params.put("bitmap", bmp);
			if (shareType == 1 || shareType == 2 || shareType == 3 || shareType == 4) {
				mxManager.startShare(shareType, params);
			}
		}
	}

	/**
	 * Draws the screenshot on a white canvas with a 10 px margin, adds a bottom bar 18% of its
	 * height with the icon, app name, text and userName, and returns null when file_path is null.
	 * Example: a 1000×600 screenshot gives imgHeight 108, a 98×98 icon and a 1020×728 bitmap.
	 */
	Bitmap createShareImage(Bitmap screen_img, String file_path, String textContent, String userName) {
		Bitmap shareBitmap = null;
		// screen_img must not be null; its size sets every offset below.
		int width = screen_img.getWidth();
		int height = screen_img.getHeight();

		int sep = 10;
		int imgHeight = (int) (height * 0.18);
		int fontSize = 40;

		if (file_path != null) {
			int imgWidth = width;
			Drawable drawable = mActivity.get().getResources().getDrawable(R.drawable.icon);
			Bitmap icon = ImageFormatTools.Drawable2Bitmap(drawable);
			icon = ImageFormatTools.resizeBitmap(icon, imgHeight - 10, imgHeight - 10);

			shareBitmap = Bitmap.createBitmap(width + sep * 2, height + imgHeight + sep * 2, Bitmap.Config.ARGB_8888);
			shareBitmap.eraseColor(Color.WHITE);
			Canvas canvas = new Canvas(shareBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// 画屏幕截图
			canvas.drawBitmap(screen_img, sep, sep, paint);
			// 画底栏图标和文字
			canvas.drawBitmap(icon, sep, sep + height + sep, paint);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(fontSize);
			// Text starts at imgHeight + 30, just right of the icon. In the example x is 138 and
			// the app name's baseline is 620 + 27 + 20 − 5 = 662.
			canvas.drawText(mActivity.get().getResources().getString(com.lanveria.muti.R.string.app_name), imgHeight + sep * 3, height + sep
					+ sep + imgHeight / 4 + paint.getTextSize() / 2 - 5, paint);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setTextSize(fontSize - 5);
			// The content line sits near the bottom of the bar: its baseline in the example is 620
			// + 108 − 17.5 = 710.5.
			canvas.drawText(textContent, imgHeight + sep * 3, height + sep + sep + imgHeight - paint.getTextSize() / 2,
					paint);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setTextSize(fontSize - 5);
			int userNameWidth = (int) paint.measureText(userName);
			// 用户名右对齐
			canvas.drawText(userName, imgWidth - sep * 2 - userNameWidth, sep + height + sep + imgHeight
					- paint.getTextSize() / 2, paint);
		}
		return shareBitmap;
	}

	@Override
	public void executeOnCreate() {
		super.executeOnCreate();
	}

	@Override
	public void executeOnResume() {
		super.executeOnResume();
		// 创建快捷图标
		ConstantValue.createShortCut(mActivity.get(), R.drawable.icon, com.lanveria.muti.R.string.app_name);
	}

	@Override
	public void startShare(int type, Map<String, Object> params) {
		// Lets code that holds this handler share through the static mxManager.
		mxManager.startShare(type, params);
	}

	@Override
	public void executeOnDestory() {
		super.executeOnDestory();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is passed on to PluginManager after the base
		// class has handled it.
		PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
