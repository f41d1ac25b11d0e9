/*
 * Runs Lua-requested platform work on this handler's thread. Lua names a Java method, OnLuaCall
 * finds it by reflection and invokes it with the stored parameter, and most such methods wrap that
 * parameter into a Message whose what code selects a case in handleMessage. Cases usually parse a
 * JSON payload from the bundle entry "data", then act on the activity, dialogs, clipboard, push
 * queue or SDK helpers, and often answer Lua by running HandMachine.luaCallEvent through
 * runOnLuaThread. Delayed messages with ids in [1000, 2000) serve as Lua timers, tracked in a
 * shared map under a lock. Lifecycle hooks register and unregister a download-complete receiver,
 * and codes without a case fall through to onHandleMessage for subclasses.
 */
package com.lanveria.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.common.APNUtil;
import com.lanveria.common.CommonEvent;
import com.lanveria.engine.made.AppHttpPost;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.DownLoadRes;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.DownAddReadFile;
import com.lanveria.entity.common.utils.DownloadImageFile;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.PicInfoBean;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.entity.pay.UnitePay;
import com.lanveria.entity.phone.PhoneTools;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.entity.update.UpdateReceiver;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.LanveriaLoginView;
import com.lanveria.plugin.PluginManager;
import com.lanveria_sdk.base.CloseCallBack;
import com.lanveria_sdk.data.LanveriaAPI;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：UI线程Handler 功能：所有UI线程的功能主动到达该处，然后由Handler转移到UI线程中执行，匹配Handler实际功能
 */
public class AppHandler extends Handler {
	public static final String TAG="AppHandler";
	/**
	 * Suffix added to a key to form the Dict field that holds that key's parameter;
	 * getParm("DeviceShake") reads section "DeviceShake", field "DeviceShake_parm".
	 */
	public static final String kparmPostfix="_parm";
	/**
	 * 退出并显示广告
	 */
	public static final String KExitShowAds="ExitShowAds";
	/**
	 * 用户离开房间
	 */
	public static final String KUserLeaveRoom="UserLeaveRoom";
	/**
	 * 复制内容到剪贴板
	 */
	public static final String KCopyContent="CopyContent";
	/** 通行证界面请求码 */
	public static final int LANVERIA_PASS_REQUEST_CODE = 100;
	/**
	 * Message codes dispatched by handleMessage. Code 0 is also the what of Runnables sent through
	 * postMessage, but those carry a callback, so dispatchMessage runs them directly and they
	 * never reach this case.
	 */
	static final int HANDLER_HTTPPOST_TIMEOUT = 0;
	static final int HANDLER_SHOW_DIALOG = 1;
	static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_CLOSE_START_DIALOG = 3;
	public static final int HANDLER_OPENGL_NOT_SUPPORT = 4;
	public static final int HANDLER_CLOSE_LOADBACK_DIALOG = 5;
	public static final int HANDLER_SPIDER_LOGIN = 6;
	public static final int HANDLER_SAVE_IMAGE = 7;
	public static final int HANDLER_UPLOAD_IMAGE = 8;
	public static final int HANDLER_DOWNLOAD_IMAGE = 9;
	public static final int HANDLER_DOWNLOAD_IMAGES = 10;
	public static final int HANDLER_DOWNLOAD_RES = 11;
	public static final int HANDLER_UMENG_UPDATA_PACK = 12;
	public static final int HANDLER_UMENG_CHECKAPKSIZE = 13;
	public static final int HANDLER_GET_NETWORKTYPE = 14;
	public static final int HANDLER_GET_PHONEMODEL = 15;
	public static final int HANDLER_LOAD_SOUND_RES = 16;
	public static final int HANDLER_CHANGE_BRIGHTNESS = 17;
	public static final int HANDLER_SHOW_WEBVIEW = 18;
	public static final int HANDLER_SHOW_SETTING_WEBVIEW = 19;
	public static final int HANDLER_SHOW_ROOM_FAN_HELP = 20;
	public static final int HANDLER_SHOW_MINIHUODONG = 21;
	public static final int HANDLER_CLOSE_POPUWINDOW = 22;
	/**
	 * Values only need to differ from each other and from the timer range [1000, 2000); their
	 * order in this list does not matter.
	 */
	public static final int HANDLER_DOWNLOAD_APK = 34;
	public static final int HANDLER_DEVICE_SHAKE = 23;
	public static final int HANDLER_EXIT = 24;
	public static final int HANDLER_REPORT_LUA_ERROR = 25;
	public static final int HANDLER_REPORT_BUTTON_EVENT = 26;
	public static final int HANDLER_SHOW_PASSPORT_QUICK_WND = 27;
	public static final int HANDLER_MUTI_LOGIN = 28;
	public static final int HANDLER_MUTI_CHANGE = 29;
	public static final int HANDLER_MUTI_PAY = 30;
	protected static final int HANDLER_PHOTO_DATA = 31;
	protected static final int HANDLER_CAMERA_DATA = 32;
	public static final int HANDLER_BROKE_PUSH = 33;
	public static final int HANDLER_UNICOM_PAY = 35;
	public static final int HANDLER_MM_PAY = 36;
	public static final int HANDLER_TIANYI_PAY = 37;
	public static final int HANDLER_LUOMA_PAY = 38;
	protected static final int HANDLER_RESTART_SHARE = 39;
	public static final int HANDLER_SAVE_PIC_FAILED = 40;
	public static final int HANDLER_TYLUOMA_PAY = 41;
	public static final int HANDLER_UPDATE_VERSION = 42;
	public static final int HANDLER_UNITE_PAY = 43;
	public static final int HANDLER_CALL_CLIENT = 44;
	public static final int HANDLER_UNICOMLUOMA_PAY = 45;
	public static final int HANDLER_MUTI_EXIT = 46;
	public static final int HANDLER_FRESH_PUSH = 47;
	public static final int HANDLER_HOT_UPDATE = 48;
	public static final int HANDLER_INISDK = 49;
	public static final int HANDLER_SHOWADSEND_EXITGAME = 50;
	public static final int HANDLER_USER_ENTER_ROOM = 51;
	public static final int HANDLER_USER_LEAVE_ROOM = 52;
	public static final int HANDLER_GET_QRCODE_IMAGE = 53;
	public static final int HANDLER_COPY_CONTENT = 54;
	public static final int HANDLER_MATCH_PUSH = 55;
	public static final int HANDLER_COMMENT_APP = 56;
	public static final int HANDLER_LOBBY_LOGIN_SUCCESS = 57;
	public static final int HANDLER_LUA_RESUME = 58;
	
	
	//悬浮球
	public static final int HANDLER_SHOW_FLOAT_MENU = 201;
	/**
	 * Neither float-menu code has a case in handleMessage, so both reach onHandleMessage through
	 * the default branch.
	 */
	public static final int HANDLER_HIDE_FLOAT_MENU = 202;

	/**
	 * The string keys name the Dict entry that static sendMessage reads through
	 * HandMachine.getParm before posting the matching code; kActivityGoFunction is also given to
	 * the activity SDK in initActivityData as the Lua event type.
	 */
	public static final String kActivityGoFunction = "ActivityGoFunction";
	public static final String kReportLuaError = "ReportLuaError";
	public static final String kReportButtonEvent = "ReportButtonEvent";
	public static final String kUserEnterRoom = "UserEnterRoom";
	public static final String kCloseRoomPopu = "CloseRoomPopu";
	public static final String kChangeBrightness = "ChangeBrightness";
	public static final String kShowWebView = "ShowWebView";
	public static final String kShowSettingWebView = "ShowSettingWebView";
	public static final String kShowRoomFanHelp = "ShowRoomFanHelp";
	public static final String kShowMiniHuodong = "ShowMiniHuodong";
	public static final String kDownloadApk = "DownloadApk";
	public static final String kDeviceShake = "DeviceShake";
	public static final String kExit = "Exit";
	public static final String kMutiLogin = "MutiLogin";
	public static final String kMutiExit = "MutiExit";
	public static final String kMutiChange = "MutiChange";
	public static final String kMutiPay = "MutiPay";
	public static final String kUnicomPay = "UnicomPay";
	public static final String kMMPay = "MMPay";
	public static final String kTianYiPay = "TianYiPay";
	public static final String kBrokePush = "BrokePush";
	public static final String kFreshPush = "FreshPush";
	public static final String kMatchPush = "MatchPush";
	public static final String kUpdateVersion = "UpdateVersion";
	public static final String kCallClient = "CallClient";
	public static final String kHotUpdate = "hotUpdate";
	public static final String kGetQRcodeImage = "GetQRcodeImage";
	public static final String kIniSdk = "IniSdk";
	public static final String kCommentApp = "CommentApp";
	// 悬浮球
	public static final String kShowFloatMenu = "ShowFloatMenu";
	public static final String kHideFloatMenu = "HideFloatMenu";
	// 游戏大厅登录成功
	public static final String kLobbyLoginSuccess = "LobbyLoginSuccess";
	public static final String kLuaResume = "onLuaResume";
	public static final String kLuaCallEvent = "LuaCallEvent";
	public static final String kSpiderLogin = "SpiderLogin";
	public static final String kSaveImage = "SaveImage";
	public static final String kUploadImage = "UploadImage";
	public static final String kDownloadImage = "DownloadImage";
	public static final String kDownloadImages = "DownloadImages";
	public static final String kDownloadRes = "DownloadRes";
	public static final String kUmengUpdate = "UmengUpdate";
	public static final String kUmengCheckApkSize = "UmengCheckApkSize";
	public static final String kGetNetWorkType = "GetNetWorkType";
	public static final String kGetPhoneModel = "GetPhoneModel";
	public static final String kLoadSoundRes = "LoadSoundRes";
	public static final String kLuoMaPay = "LuoMaPay";
	public static final String kTyLuoMaPay = "TyLuoMaPay";
	public static final String kUniconLuoMaPay = "UniconLuoMaPay";
	public static final String kUnitePay = "UnitePay";
	public static final String kOrderCallback = "OrderCallback";
	public static final String kPlayButtonEffect = "PlayButtonEffect";
	/**
	 * Held weakly so queued messages do not keep the activity alive; get() returns null once it is
	 * collected, and most cases use the static GameActivity.mActivity instead.
	 */
	protected WeakReference<GameActivity> mActivity;
	/**
	 * Receiver for DownloadManager completion broadcasts; it and isUpdateRegister change only in
	 * executeOnCreate and executeOnDestory.
	 */
	private UpdateReceiver updateReceiver = null;
	private boolean isUpdateRegister = false;

	/**
	 * Queues the daily-login push and may start PushService at once; startService there uses the
	 * static GameActivity.mActivity, so that must be set before this handler is built.
	 */
	public AppHandler(GameActivity activity) {
		this.mActivity = new WeakReference<GameActivity>(activity);
		everydayPush();//游戏一启动先把每日登录的消息放到推送队列里，然后判断service是否正在运行，如果没运行则启动
	}

	/**
	 * HTTP延时任务
	 * 计时器消息ID范围从[1000,2000),通过交换MessageID触发计时器
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	/**
	 * SetTimeout drops ids outside this range, so timer codes never collide with the switch cases,
	 * which all sit below 1000.
	 */
	public static final int TIMEOUT_MSG_ID_END = 2000;

	/**
	 * Lock shared by SetTimeout, ClearTimeout and the default case, so checking and removing an id
	 * in mTimeoutMsgIds happens as one step.
	 */
	public static Object mSyncMsgIds = new Object();
	/**
	 * Pending timer ids, each mapped to itself and used as a set; an id leaves the map when its
	 * message fires or is cleared, so a later message with that what is not treated as a timer.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();

	// 重写的函数，具体用到再重写
	protected void onHandleMessage(Message msg) {
	}

	/**
	 * Runs on this handler's Looper thread; each case reads its payload from the bundle entry
	 * "data" filled by static sendMessage, and replies to Lua by posting a Runnable through
	 * runOnLuaThread.
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case HANDLER_BROKE_PUSH:
			// Expects {"totalTime": int}; the delay is stored before type 1 is queued, and a parse
			// failure queues nothing. PushService is not started here; terminateProcess starts it
			// later when the queue is not empty.
			String brokePushData = (String) msg.getData().get("data");
			try {
				Log.i("PushService", "测试本地推送"+brokePushData);
				JSONObject json = new JSONObject(brokePushData);
				PushService.bank_delay_time = json.getInt("totalTime");
				
				PushService.wait_to_push.push(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_FRESH_PUSH:
			String freshPushData = (String) msg.getData().get("data");
			try {
				Log.i("PushService", "测试本地新注推送"+freshPushData);
				JSONObject json = new JSONObject(freshPushData);
				// All five step fields must be present: a missing one throws after the earlier
				// ones are already stored, and type 2 is then not queued.
				PushService.freshPushStep_1 = json.getInt("freshPushStep_1");
				PushService.freshPushStep_2 = json.getInt("freshPushStep_2");
				PushService.freshPushStep_3 = json.getInt("freshPushStep_3");
				PushService.freshPushStep_4 = json.getInt("freshPushStep_4");
				PushService.freshPushStep_5 = json.getInt("freshPushStep_5");
				// A fixed delay of 100 is used for this push whatever the payload holds.
				PushService.fresh_delay_time = 100;
				
				PushService.wait_to_push.push(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 		
			break;
		case HANDLER_MATCH_PUSH:
			String matchPushData = (String) msg.getData().get("data");
			try {
				Log.i("PushService", "设置定时赛本地推送: "+matchPushData);
				JSONObject json = new JSONObject(matchPushData);
				// Expects {"startTime": string, "msg": string}; both are stored before type 3 is
				// queued.
				String startTime = json.getString("startTime");
				String matchMsg = json.getString("msg");
				PushService.match_start_time = startTime;
				PushService.match_msg = matchMsg;
				PushService.wait_to_push.push(3);
				// Unlike types 1 and 2, type 3 starts PushService at once with extra pushType 3
				// instead of waiting for terminateProcess.
				Intent intent = new Intent(GameActivity.mActivity, PushService.class);
				intent.putExtra("pushType", 3);
				GameActivity.mActivity.startService(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_CALL_CLIENT:
			String str = (String) (msg.getData().get("data"));
			try {
				JSONObject json = new JSONObject(str);
				// Expects {"telNum": string}; the call is placed only when the user confirms, and
				// the negative button has no listener, so it just closes the dialog.
				final String phone = json.getString("telNum");
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity
						.get());
				builder.setMessage("是否拨打客服电话："+phone+"\nQQ群号："+"123456789")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										PhoneTools.getInstance().call(phone);
									}
								}).setNegativeButton("取消", null).create()
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case HANDLER_UNITE_PAY:
			// The raw payload is passed on unparsed to UnitePay.dispatchPay; the payment result
			// later comes back through onActivityResult, which also forwards to UnitePay.
			String unitePayInfo = msg.getData().get("data").toString();
			UnitePay.getInstance().dispatchPay(unitePayInfo);

			break;

		case HANDLER_DOWNLOAD_APK:
		case HANDLER_UPDATE_VERSION:
			// Both codes share one path: HandMachine.handle receives the payload first, then
			// updateVersion checks the download manager and starts the APK download.
			Bundle updateBundle = msg.getData();
			HandMachine.getHandMachine().handle(msg.what, updateBundle.get("data"));
			updateVersion(updateBundle.get("data"));
			break;
		case HANDLER_TYLUOMA_PAY:
			String tyPayData = (String) msg.getData().get("data");
			// This code is only logged; nothing else is done with the payload.
			Log.d("ADMPay", tyPayData);
			break;
		case HANDLER_OPENGL_NOT_SUPPORT:
			// Consumed with no action so it does not fall through to onHandleMessage.
			break;

		case HANDLER_CLOSE_START_DIALOG:
			System.out.println("close start dialog");
			AppHelper.dismissStartDialog();
			break;

		case HANDLER_CLOSE_LOADBACK_DIALOG:
			System.out.println("close load back dialog");
			AppHelper.dismissLoadDialog();
			break;

		case HANDLER_SPIDER_LOGIN: // 进入登陆界面
			// Expects {"type": int}: 4 answers Lua with isSavedBid=true and opens nothing, 2 opens
			// the passport view in change-account mode, 3 in register mode, and any other value
			// opens it with no mode extra.
			String byParam = msg.getData().get("data").toString();
			try {
				JSONObject byJson = new JSONObject(byParam);
				int loginType = byJson.getInt("type");
				System.out.println("byParam: " + byParam);
				System.out.println("type: " + loginType);
				// Built before the type check so the mode branches can add their extras to the
				// same intent.
				Intent passIntent = new Intent(mActivity.get(), LanveriaLoginView.class);

				if (loginType == 4) {//登录常用账号
					TreeMap<String, Object> data = new TreeMap<String, Object>();
					data.put("isSavedBid", true);
					final String spiderResult = new JsonUtil(data).toString();
					mActivity.get().runOnLuaThread(new Runnable() {
						public void run() {
							HandMachine.getHandMachine().luaCallEvent(
									"SpiderLogin", spiderResult);
						}
					});

					// This break leaves the whole switch, so the root_url extra and the activity
					// launch below are skipped for type 4.
					break;
				} else if (loginType == 2) {
					passIntent.putExtra("change_pass_account", true);
				} else if (loginType == 3) {
					passIntent.putExtra("register", true);
				}

				// 设置通行证网址
				passIntent.putExtra("root_url", PassportData.PASSPORT_H5_URL);
				// The result returns to the activity under request code LANVERIA_PASS_REQUEST_CODE
				// (100).
				mActivity.get().startActivityForResult(passIntent,
						LANVERIA_PASS_REQUEST_CODE);
			} catch (JSONException e) {
				Log.e("ERROR", "spider login param = null !!! ");
			}
			break;
		// 通信部分
		case HANDLER_SHOW_DIALOG:
			// msg.obj must be a DialogMessage, as built by showMessageBox.
			showDialog(msg);
			break;
		// 通信部分
		case HANDLER_SHOW_EDITBOX_DIALOG:
			// Consumed without reading msg.obj; no edit box is shown here.
			break;
		case HANDLER_HTTPPOST_TIMEOUT:
			// AppHttpPost reads the timeout details from the message itself.
			AppHttpPost.HandleTimeout(msg);
			break;

		// 保存图片
		case HANDLER_SAVE_IMAGE:
			// The picture source is asked for first; the choice comes back later as
			// HANDLER_PHOTO_DATA or HANDLER_CAMERA_DATA with the same bundle.
			showSelectImageDialog(msg);
			break;

		// 头像上传
		case HANDLER_UPLOAD_IMAGE:
			uploadImage(msg);
			break;

		// 头像下载
		case HANDLER_DOWNLOAD_IMAGE:
			String imageData = (String) msg.getData().get("data");
			// The constructor is called only for its effect; the instance is not kept.
			new DownloadImageFile(imageData,
					"DownloadImage");
			break;

		// 头像下载
		case HANDLER_DOWNLOAD_IMAGES:
			try {
				// Expects {"imageMap": [{"imageName", "url"}, ...], "type": int}; one entry
				// missing a field, or a missing type, aborts the whole batch before any download
				// starts.
				JSONObject jsonResult = new JSONObject(
						(String) msg.getData().get("data"));
				JSONArray imageArr = jsonResult.getJSONArray("imageMap");
				List<PicInfoBean> imageList = new ArrayList<PicInfoBean>();
				for (int i = 0; i < imageArr.length(); i++) {
					JSONObject temp = imageArr.getJSONObject(i);
					imageList.add(new PicInfoBean(temp.getString("imageName"),
							temp.getString("url")));
				}
				int type = jsonResult.getInt("type");
				DownLoadImage downloadImages = new DownLoadImage(
						"DownloadImage");
				downloadImages.doDownloadImages(imageList, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		// 资源下载
		case HANDLER_DOWNLOAD_RES:
			String resData = (String) msg.getData().get("data");
			// The payload string is parsed inside resDownload.
			resDownload(resData);
			break;

		// 友盟自动更新
		case HANDLER_UMENG_UPDATA_PACK:
			String updataData = (String) msg.getData().get("data");
			try {
				// Four int flags are read; only isCheckForProcess becomes a boolean (1 means true,
				// any other value false), and UmengUtil.update takes them in the order delta, act,
				// force, checkForProcess.
				JSONObject json = new JSONObject(updataData);
				int isActUpdata = json.getInt("isActUpdata");
				int isDeltaUpdate = json.getInt("isDeltaUpdate");
				int isForceUpdate = json.getInt("isForceUpdate");
				int isCheckForProcess = json.getInt("isCheckForProcess");
				boolean checkForProcess = 1 == isCheckForProcess;
				UmengUtil.update(isDeltaUpdate, isActUpdata, isForceUpdate,
						checkForProcess);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// 友盟checkApkSize
		case HANDLER_UMENG_CHECKAPKSIZE:
			UmengUtil.checkApkSize();
			break;

		// 获取当前网络状态
		case HANDLER_GET_NETWORKTYPE:
			// The result goes back to Lua as {"netWorkType": value} under the event name
			// GetNetWorkType.
			String netWorkType = APNUtil.checkNetWork(GameActivity.mActivity);
			TreeMap<String, Object> netWorkTypeMap = new TreeMap<String, Object>();
			netWorkTypeMap.put("netWorkType", netWorkType);
			final String netWorkTypeResult = new JsonUtil(netWorkTypeMap)
					.toString();
			GameActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("GetNetWorkType",
							netWorkTypeResult);
				}
			});

			break;

		case HANDLER_GET_PHONEMODEL:
			TreeMap<String, Object> modelMap = new TreeMap<String, Object>();
			// The value sent under the key phoneModel is ConstantValue.imei; nothing from the
			// payload is read.
			modelMap.put("phoneModel", ConstantValue.imei);
			final String modelResult = new JsonUtil(modelMap).toString();
			GameActivity.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("GetPhoneModel",
							modelResult);
				}
			});
			break;

		case HANDLER_LOAD_SOUND_RES:

			// Set on every LOAD_SOUND_RES before loadAllSoundRes runs, whether or not sound turns
			// out to be usable.
			ConstantValue.isLuaVMready = true;

			final String allSound = msg.getData().get("data").toString();
			System.out.println("allSound" + allSound);
			loadAllSoundRes(allSound);

			break;

		// 调节屏幕亮度
		case HANDLER_CHANGE_BRIGHTNESS:
			String param = msg.getData().getString("data");
			// Starts from the window's current brightness so a malformed payload keeps that value;
			// setScreenBrightness then raises anything below 0.1, a negative value included, to
			// 0.1.
			float brightness = GameActivity.mActivity.getWindow().getAttributes().screenBrightness;
			try {
				JSONObject json = new JSONObject(param);
				brightness = (float) json.getDouble("brightness");
			} catch (JSONException e) {
				Log.e("ERROR", "HANDLER_CHANGE_BRIGHTNESS brightness = null !!! ");
			}
			setScreenBrightness(brightness);
			break;

		case HANDLER_SHOW_WEBVIEW:
			String webViewData = (String) msg.getData().get("data");
			 // Same path as HANDLER_SHOW_MINIHUODONG: the whole payload goes to the activity SDK
			 // through openWeb.
			 openWeb(webViewData);
			break;

		// 设置广告界面
		case HANDLER_SHOW_SETTING_WEBVIEW:
			String settingWebViewData = msg.getData().getString("data");
			try {
				JSONObject jsonResult = new JSONObject(settingWebViewData);
				String url = jsonResult.getString("url");
				Log.d("DEBUG", "settingWebView load url ======== " + url);
				String paramFile = jsonResult.getString("file");
				Log.d("DEBUG", "settingWebView load paramFile ======== " + paramFile);
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("file", paramFile);
				// Popup 2 by default; the file name privacy_policy selects popup 3. Example:
				// {"url": u, "file": "privacy_policy"} shows popup 3 with url u and params
				// {file=privacy_policy}.
				int popuId = 2;
				if ("privacy_policy".equals(paramFile)) {
					popuId = 3;
				}
				PopupwindowManager.getPopupwindowManager().showPopupWindow(
						GameActivity.mActivity, popuId, url, paramMap);
			} catch (JSONException e) {
				Log.e("ERROR", "settingWebView load url = null !!! ");
			}
			break;

		// 游戏中订阅厅弹窗事件
		case HANDLER_SHOW_ROOM_FAN_HELP:
			String roomFanData = msg.getData().getString("data");
			try {
				System.out.println("roomFanData " + roomFanData);
				JSONObject jsonResult = new JSONObject(roomFanData);
				// popuId arrives as a JSON string and is parsed to int here; the popup is shown
				// with no url and no params.
				int popuId = Integer.parseInt(jsonResult.getString("popuId"));
				PopupwindowManager.getPopupwindowManager().showPopupWindow(
						GameActivity.mActivity, popuId, null, null);
			} catch (JSONException e) {
				Log.e("ERROR", "HANDLER_SHOW_ROOM_FAN_HELP load popuId = null !!! ");
			}
			break;

		// 小活动界面
		case HANDLER_SHOW_MINIHUODONG:
			String miniHuodongData = (String) msg.getData().get("data");
			openWeb(miniHuodongData);
			break;
		case HANDLER_CLOSE_POPUWINDOW:
			String popuData = msg.getData().getString("data");
			try {
				JSONObject jsonResult = new JSONObject(popuData);
				// Expects {"popuId": "<number as string>"}; only that popup is closed.
				int popuId = Integer.parseInt(jsonResult.getString("popuId"));
				PopupwindowManager.getPopupwindowManager().closePopupWindow(
						popuId);
			} catch (JSONException e) {
				Log.e("ERROR", "HANDLER_CLOSE_POPUWINDOW popuId = null !!! ");
			}
			break;

		case HANDLER_DEVICE_SHAKE:
			// Pattern {0, 500}: no initial wait, then 500 ms of vibration; repeat index -1 plays
			// it once.
			long[] pattern = { 0, 500 };
			Vibrator mVibrator = (Vibrator) GameActivity.mActivity.getSystemService(
					Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(pattern, -1);
			break;

		case HANDLER_EXIT:
		case HANDLER_SHOWADSEND_EXITGAME:
			// Both codes exit the same way through KeyDispose; the Lua payload is not used.
			KeyDispose keyDispose = new KeyDispose();
			keyDispose.exit(kExit, "");
			break;
		case HANDLER_LUOMA_PAY:
		// Consumed with no action so these codes do not reach onHandleMessage.
		case HANDLER_INISDK:
		case HANDLER_USER_ENTER_ROOM:
		case HANDLER_USER_LEAVE_ROOM:
		case HANDLER_GET_QRCODE_IMAGE:

			break;
		case HANDLER_REPORT_LUA_ERROR:
			// Expects {"faultInfo": text}; only that text is sent to MobclickAgent as an error
			// report.
			String faultStr = msg.getData().get("data").toString();
			try {
				JSONObject faultInfo = new JSONObject(faultStr);
				String faultInfoStr = faultInfo.getString("faultInfo");
				MobclickAgent.reportError(GameActivity.mActivity, faultInfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case HANDLER_REPORT_BUTTON_EVENT:
			String clickStr = msg.getData().get("data").toString();
			try {
				JSONObject clickInfo = new JSONObject(clickStr);
				String eventKey = clickInfo.getString("eventKey");
				// param is optional; without it the event is reported by key alone through the
				// two-argument onEvent.
				String eventParam = null;
				if (clickInfo.has("param")) {
					eventParam = clickInfo.getString("param");
				}
				System.out.println("上报事件："+eventKey);
				if (eventParam == null) {
					MobclickAgent.onEvent(GameActivity.mActivity, eventKey);
				} else {
					MobclickAgent.onEvent(GameActivity.mActivity, eventKey, eventParam);
				}					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case HANDLER_SHOW_PASSPORT_QUICK_WND:
			// Popup 5 is shown without reading the bundle.
			PopupwindowManager.getPopupwindowManager().showPopupWindow(
					mActivity.get(), 5, null, null);
			break;
			
		case HANDLER_PHOTO_DATA:
			((Game) GameActivity.mActivity).pickImages(msg, SaveImage.REQUEST_GALLERY);
			break;

		case HANDLER_CAMERA_DATA:
			((Game) GameActivity.mActivity).pickImages(msg, SaveImage.REQUEST_CAMERA);
			break;

		case HANDLER_SAVE_PIC_FAILED:
			// Shown when saving a picture for sharing fails; nothing is sent back to Lua from
			// here.
			Toast.makeText(GameActivity.mActivity, "无法保存图片，分享失败", Toast.LENGTH_SHORT).show();
			break;

		case HANDLER_COPY_CONTENT:
			String content = (String) msg.getData().get("data");
			copyContent(content);
			break;
		case HANDLER_HOT_UPDATE:
			String packName = (String) msg.getData().get("data");
			// The payload string is used directly as the package name for HotUpdate.updatePackage.
			new HotUpdate().updatePackage(packName);
			break;
		case HANDLER_COMMENT_APP:
			try {
		        Uri uri = Uri.parse("market://details?id=" + GameActivity.mActivity.getPackageName());  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameActivity.mActivity.startActivity(intent);
		    } catch (Exception e) {  
		    	Toast.makeText(GameActivity.mActivity, "没有找到应用市场", Toast.LENGTH_SHORT).show();
		    }
			break;
		case HANDLER_LOBBY_LOGIN_SUCCESS:
			// A room id already set is used as is; only when none is set is the clipboard read for
			// one.
			if(GameActivity.mActivity.battleRoomID == null ||GameActivity.mActivity.battleRoomID.isEmpty() ){
				getClipBattleRoomNum();// 获取链接推送房间号参数
				
			}
			if(GameActivity.mActivity.battleRoomID!=null && !GameActivity.mActivity.battleRoomID.isEmpty()){
				final String jsondata = GameActivity.mActivity.battleRoomID;
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("enterBattleRoom", jsondata);
					}
				});
				// Reset to "" after posting so the same room is entered once per id.
				GameActivity.mActivity.battleRoomID = "";
			}
			break;
			case HANDLER_LUA_RESUME:
			{
				// Same flow as HANDLER_LOBBY_LOGIN_SUCCESS, run when Lua reports it has resumed.
				if(GameActivity.mActivity.battleRoomID == null || GameActivity.mActivity.battleRoomID.isEmpty()){
					getClipBattleRoomNum(); // 获取链接推送房间号参数
				}
				Log.d("onBrowerLaunch", "LuaResume:" + GameActivity.mActivity.battleRoomID);
				if (GameActivity.mActivity.battleRoomID != null && (!GameActivity.mActivity.battleRoomID.isEmpty())) {
					final String jsondata = GameActivity.mActivity.battleRoomID;
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						public void run() {
							// Names the Lua thread before the call; the login-success path does
							// not do this.
							Thread.currentThread().setName("LuaThread");
							HandMachine.getHandMachine().luaCallEvent("enterBattleRoom", jsondata);// 进入房间							
						}
					});
					GameActivity.mActivity.battleRoomID = "";
				}
				break;
			}
			default:
				// Only ids recorded by SetTimeout and not yet cleared count as timers; each fires
				// once, since its entry is removed here.
				synchronized (mSyncMsgIds) {
					if (mTimeoutMsgIds.containsKey(msg.what)) {
						final int id = msg.what;
						mTimeoutMsgIds.remove(id);
						GameActivity.mActivity.runOnLuaThread(new Runnable() {
							public void run() {
								System.out.println("定时器到达"+id);
								// Lua reads the fired id from Dict SystemTimer.Id; it is written
								// on the Lua thread right before event_system_timer, so each event
								// sees its own id.
								Dict.setInt("SystemTimer", "Id", id);
								Sys.callLua("event_system_timer");
							}
						});
				}
			}
			// Every code without a case, timer ids included, is passed on to onHandleMessage,
			// which is empty in this class.
			onHandleMessage(msg);
		}
		super.handleMessage(msg);
	}
	/**
	 * 
	* 说明：推送Service是否正在运行
	* 返回：boolean
	 */
	private boolean pushServiceIsRunning(){
		ActivityManager manager = (ActivityManager)mActivity.get().getSystemService(Context.ACTIVITY_SERVICE);  
		  
		// Only the first 50 running services are examined; if PushService is not among them it
		// counts as not running, and everydayPush starts it again.
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(50);  
		        
		if (!(serviceList.size()>0)) {  
			return false;  
		}  
		  
		int size = serviceList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				// Matched by the fully qualified class name as a string, so moving or renaming
				// PushService needs this literal changed too.
				if(serviceList.get(i).service.getClassName().equals("com.lanveria.application.PushService")){
					return true;
				}
			}
		}
	return false;  
	}  
	/**
	 * 
	* 说明：从剪贴板中解析对战房间号
	* 返回：boolean
	 */
	private boolean getClipBattleRoomNum(){
		// Clipboard text is cleared as soon as it is read, even when no room number is found in
		// it.
		String buff = getClipContentAndClear();
		int brid = 0;//赛场ID
		boolean isSucc = false;
		Log.d("LuaResume", "clip:" + buff);
		if(!buff.isEmpty())
		{
			// Uses the first '[' and the first ']': "join [12345] now" gives "12345"; "a]b[1]"
			// fails because ']' comes first; "[0]" or "[abc]" leave brid at 0 and nothing is set.
			int x = buff.indexOf('[');
			int y = buff.indexOf(']');
			if(x != -1 && y != -1 && x < y)
			{				
				String numstr = buff.substring(x + 1, y);
				Log.d("LuaResume", "numstr:" + numstr);
				try{
					brid = Integer.parseInt(numstr);
				}catch(Exception e){
				}
				if(brid!= 0){
					
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					// The digits are stored as the original string, not the parsed int, and the
					// resulting JSON text is kept in battleRoomID for the caller to send.
					map.put("iBattleRoomID", numstr);
					GameActivity.mActivity.battleRoomID = new JsonUtil(map).toString();
					isSucc = true;
				}
			}
		}
		return isSucc;
	}
	/**
	 * 
	* 说明：获取剪贴板内容并进行清空
	* 返回：String
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	@SuppressWarnings("deprecation")
	private String getClipContentAndClear(){
		String buff = "";
		// Newer API levels use the content ClipboardManager; older ones fall back to the text
		// ClipboardManager.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager c=(ClipboardManager) GameActivity.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			if(c.hasPrimaryClip())
			{
				// Only the first clip item is read; an item with no text gives null and leaves the
				// clipboard as it is.
				CharSequence text = c.getPrimaryClip().getItemAt(0).getText();
				if(text != null)
				{
					buff = text.toString();
					// Clearing is done by replacing the clip with an empty plain-text clip.
					c.setPrimaryClip(ClipData.newPlainText("", ""));
				}
			}
		}
		else
		{
			android.text.ClipboardManager c=(android.text.ClipboardManager) GameActivity.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence text=c.getText();
			if(text != null)
			{
				buff=text.toString();
				c.setText("");
			}
		}
		return buff;
	}
	/**
	 * 
	* 说明：复制内容到剪切板
	* 返回：void
	 */
	private void copyContent(String content) {

		// The clip label is fixed; only content is what a paste returns, and the toast appears
		// after the clip is set.
		ClipboardManager clipboardManager = (ClipboardManager) GameActivity.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		@SuppressLint("NewApi") ClipData mClipData = ClipData.newPlainText("lanveria", content);
		clipboardManager.setPrimaryClip(mClipData);
		Toast.makeText(GameActivity.mActivity, "复制成功，赶快分享给好友吧！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	* 函数说明：APK更新函数，在Handler中处理
	* 返回：void
	*/
	private void updateVersion(Object data) {
		// Null data does nothing, not even the download-manager check.
		if(data != null ) {
			
			// Reads the enabled state of the system downloads provider package; when it is
			// disabled, the user is sent to that package's details page instead of starting the
			// download.
			int state = GameActivity.mActivity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

			// 2、3、4 表示下载管理器处于被禁用的状态
			if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
				Toast.makeText(GameActivity.mActivity, "下载失败，请启动下载管理器", Toast.LENGTH_LONG).show();
				try {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

					intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
					GameActivity.mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Fallback when no activity handles the app-details screen: opens the general
					// application list.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					GameActivity.mActivity.startActivity(intent);

				}
			} else {

					// The returned code decides the feedback: NO_SDCARD warns, SDCARD_SUCCESS and
					// ISUPDATING are silent, any other code shows a generic error.
					int returnCode = new SystemInfo().updateVersion((String)data);

					if (returnCode == ConstantValue.NO_SDCARD) {
						// 没有SD卡
						Toast.makeText(GameActivity.mActivity, "没有SD卡，更新失败",
								Toast.LENGTH_LONG).show();
						// Lua hears of the failure only when update_control is 1, as event
						// Updating with updateCode 2.
						if (ConstantValue.update_control == 1) {
							TreeMap<String, Object> map = new TreeMap<String, Object>();
							map.put("msg", "没有SD卡，更新失败");
							map.put("updateCode", 2);
							final String errorStr = new JsonUtil(map).toString();
							GameActivity.mActivity.runOnLuaThread(new Runnable() {
								public void run() {
									HandMachine.getHandMachine().luaCallEvent(
											"Updating", errorStr);
								}
							});
						}
					} else if (returnCode == ConstantValue.SDCARD_SUCCESS || returnCode == ConstantValue.ISUPDATING) {// 已经开始下载
						
					} else {
						Toast.makeText(GameActivity.mActivity, "更新异常，请检查SD卡",
								Toast.LENGTH_LONG).show();
					}

			}
			
		}
	}
	
	/**
	 * Each request resets tips and both per-type maps, so only the type in this payload is tracked
	 * afterwards.
	 */
	private void resDownload(String resData) {

		ConstantValue.tips = 1;

		ConstantValue.downloadResult.clear();
		ConstantValue.downloadUrl.clear();
		boolean is_repeat = false;
		boolean is_ok = false;
		try {
			JSONObject js = new JSONObject(resData);
			// Expects {"isopen": int, "type": int, "url": string}; with isopen other than 1
			// nothing is recorded in the maps.
			int open = js.getInt("isopen");
			int type = js.getInt("type");
			String url = js.getString("url");
			if (open == 1) {
				if (!is_repeat && ConstantValue.downloadResIsSuccess(type)) {
					if (type == ConstantValue.LOADSOUND) {
						Toast.makeText(GameActivity.mActivity, "声音已经下载", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GameActivity.mActivity, "表情已经下载", Toast.LENGTH_SHORT).show();
					}
				}
				boolean result = is_repeat ? false : ConstantValue.downloadResIsSuccess(type);
				if (result) {
					// 2 marks a type already downloaded, 0 one still to fetch; the url is recorded
					// in both cases.
					ConstantValue.downloadResult.put(type, 2);
				} else {
					ConstantValue.downloadResult.put(type, 0);
				}
				ConstantValue.downloadUrl.put(type, url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The storage check comes after recording, so the maps are filled even when nothing can be
		// downloaded.
		if (!SDTools.isExternalStorageWriteable()) {
			Toast.makeText(mActivity.get(), "您的手机没有sd卡,无法下载资源!",
					Toast.LENGTH_LONG).show();
		} else {
			if (is_ok == true) {
				if (APNUtil.getMProxyType(mActivity.get()) == 2) {
					int type = ConstantValue.getDownloadResType();
					if (type != 0)
						DownLoadRes.downloadRes(type);
				}
			} else {
				// A type of 0 skips the download; any other type is handed to DownLoadRes.
				int type = ConstantValue.getDownloadResType();
				if (type != 0)
					DownLoadRes.downloadRes(type);
			}
		}
	}


	/**
	 * Built on the weakly held activity; the Ok listener is empty because the button closes the
	 * dialog by itself.
	 */
	public void showDialog(Message msg) {
		GameActivity activity = mActivity.get();
		DialogMessage dialogMessage = (DialogMessage) msg.obj;
		new AlertDialog.Builder(activity).setTitle(dialogMessage.title)
				.setMessage(dialogMessage.message).setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	// EditBox
	public static class EditBoxMessage {
		/**
		 * Holds edit-box settings; HANDLER_SHOW_EDITBOX_DIALOG is consumed without reading such an
		 * object.
		 */
		public String content;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode,
				int inputFlag, int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}

	// dialog
	public static class DialogMessage {
		/**
		 * Title and message for HANDLER_SHOW_DIALOG, carried in Message.obj.
		 */
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	/**
	 * 初始化活动方法
	 */
	private boolean initActivityData(String param) {
		// Returns false for null, empty or unparsable input; every one of the eight string fields
		// is required, and a missing one also gives false before any SDK setter runs.
		boolean flag = true;
		if (param == null || "".equals(param)) {
			flag = false;
		} else {
			try {
				JSONObject json_init = new JSONObject(param);
				String mid = json_init.getString("mid");
				String version = json_init.getString("version");
				String api = json_init.getString("mapi");
				Log.d("mjkwx","api : "+api);
				String appid = json_init.getString("appid");
				String sitemid = json_init.getString("sitemid");
				String userType = json_init.getString("userType");
				String deviceno = json_init.getString("imei");
				String url = json_init.getString("url");
				int currentService;
				// socket is optional: 0 or absent maps to 0, any other number to 1.
				if (json_init.optInt("socket", 0) == 0) {// 未切服
					currentService = 0;
				} else {// 已切服
					currentService = 1;
				}

				// 调用活动的接口
				LanveriaAPI instance = LanveriaAPI.getInstance(GameActivity.mActivity);
				LanveriaAPI.LanveriaData lanveria_data = instance.getLanveriaData(GameActivity.mActivity);
				// 初始化小活动需要的数据
				// 通用数据
				lanveria_data.setSecret_key("YOUR_SECRET_KEY");
				lanveria_data.setUrl(url);
				lanveria_data.set_qq_app_id("YOUR_QQ_APP_ID");
				lanveria_data.set_wx_app_id("YOUR_WX_APP_ID");
				lanveria_data.setMid(mid);
				lanveria_data.setVersion(version);
				lanveria_data.setApi(api);
				lanveria_data.setAppid("YOUR_APP_ID");
				// The appid read from JSON becomes the channel id, while setAppid receives a fixed
				// value.
				lanveria_data.setChanneID(appid);
				lanveria_data.setSitemid(sitemid);

				lanveria_data.setUsertype(userType);
				lanveria_data.setDeviceno(deviceno);

				lanveria_data.cut_service(currentService);

				// 当前游戏的内部lua事件类型
				lanveria_data.set_current_lua_type(kActivityGoFunction);
				// lua回调的java类名带有是包名
				lanveria_data.set_lua_class("com.lanveria.entity.core.HandMachine");
				// lua的回调方法名字
				lanveria_data.set_lua_method("callLua");
				
				// A failure inside finish is only logged; flag stays true, so openWeb still goes
				// on to display.
				try {
					// 初始化结束调用这个方法
					lanveria_data.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				flag = false;
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 打开web界面
	 * 
	 * @param param
	 */
	private void openWeb(final String param) {
		// Posted as a Runnable, so the SDK setup runs on a later turn of this handler's queue,
		// after the current message has returned.
		postMessage(new Runnable() {
			public void run() {
				try {
					if (initActivityData(param)) {
						LanveriaAPI instance = LanveriaAPI
								.getInstance(GameActivity.mActivity);
						// after finish
						instance.set_huodong_anim_in(-1);
						instance.set_huodong_anim_out(-1);
						// 点击返回关闭活动是否需要确认
						instance.set_close_by_oneClick(true);
						// 设置关闭活动的回调接口
						instance.getCloseCallBack(new CloseCallBack() {
							public void close() {
								// closeWeb has an empty body, so this callback does nothing
								// further in this class.
								closeWeb();
							}
						});
						instance.set_huodong_isSDK_back(true);
						// 这个接口用来显示活动
						instance.display();
					} else {
						// Shown when initActivityData returns false; the SDK is then not
						// displayed.
						Toast.makeText(GameActivity.mActivity,
								"初始化活动信息失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 关闭打开的web界面
	 */
	private void closeWeb() {
	}

	public void startShare(int shareType, Map<String, Object> shareData) {
	}

	/**
	 * Builds a message instead of showing the dialog directly, so it can be called from any
	 * thread; the dialog appears when this handler runs HANDLER_SHOW_DIALOG.
	 */
	public void showMessageBox(String title, String message) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message);
		this.sendMessage(msg);
	}

	/**
	 * Reads id and ms from Dict OSTimeout, defaulting to 1000 and 1. Example: id 1005 with ms 300
	 * records 1005 and posts an empty message with what 1005 due in 300 ms; id 999 or 2000 is
	 * dropped with no message.
	 */
	public void SetTimeout() {
		// Set Timeout:OSTimeout[id,ms]
		// EX:ID from 1000 to 2000
		int id = Dict.getInt("OSTimeout", "id", TIMEOUT_MSG_ID_BEGIN);
		int ms = Dict.getInt("OSTimeout", "ms", 1);
		if (id < TIMEOUT_MSG_ID_BEGIN || id >= TIMEOUT_MSG_ID_END) {
			return;
		}

		synchronized (mSyncMsgIds) {
			// Recorded before sending, so the message cannot fire before its entry exists. Reusing
			// a pending id queues a second message, but the first to fire removes the entry, and
			// the later one is not treated as a timer.
			mTimeoutMsgIds.put(id, id);
		}
		sendEmptyMessageDelayed(id, ms);
	}

	public void postMessage(Runnable runnable) {
		// Message.obtain with a callback makes dispatchMessage run the Runnable itself;
		// handleMessage never sees it.
		this.sendMessage(Message.obtain(this, runnable));
	}

	/**
	 * Only an id still pending is cleared; removeMessages then drops every queued message with
	 * that what.
	 */
	public void ClearTimeout() {
		// ClearTimeout:OSTimeout[id]
		int id = Dict.getInt("OSTimeout", "id", TIMEOUT_MSG_ID_BEGIN);
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);
				removeMessages(id);
			}
		}
	}

	/**
	 * 调节屏幕亮度
	 * 
	 * @param brightness
	 */
	private void setScreenBrightness(float brightness) {
		// Values below 0.1 are raised to 0.1, so 0.05 becomes 0.1 while 0.6 is kept.
		if (brightness < 0.1)
			brightness = 0.1f;

		// The attributes are read, changed and written back because changing the returned object
		// alone does not update the window.
		WindowManager.LayoutParams lp = GameActivity.mActivity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		GameActivity.mActivity.getWindow().setAttributes(lp);
	}

	private void showSelectImageDialog(Message message) {
		// A fresh Message is built because the incoming one is recycled by the Looper once
		// dispatch returns, while the click happens later; only its bundle is copied.
		final Message mImgMsg = new Message();

		mImgMsg.setData(message.getData());

		final String[] ways = { "相册", "拍照" };
		AlertDialog dialog = new AlertDialog.Builder(GameActivity.mActivity)
				.setTitle("获取图片方式")
				.setItems(ways, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the gallery and item 1 the camera; the same copied message is
						// sent with the matching code.
						if (which == 0) {
							mImgMsg.what = HANDLER_PHOTO_DATA;
							sendMessage(mImgMsg);
						} else if (which == 1) {
							mImgMsg.what = HANDLER_CAMERA_DATA;
							sendMessage(mImgMsg);
						}

						dialog.dismiss();
					} 
				}).show();
	}

	private void uploadImage(Message msg) {
		// 头像上传
		String uploadData = (String) msg.getData().get("data");
		try {
			// Expects {"url", "api", "uploadImageName", "type"}; any missing field aborts the
			// upload, and the activity must be a Game for the cast.
			JSONObject upResult = new JSONObject(uploadData);
			String url = upResult.getString("url");
			String api = upResult.getString("api");
			String imgName = upResult.getString("uploadImageName");
			int type = upResult.getInt("type");
			UploadImage.toUploadImage((Game) GameActivity.mActivity, imgName,
					api, url, "UploadImage", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadAllSoundRes(final String allSound) {
		// Sound is loaded only when isSoundCanUse is exactly 1; otherwise just a log line is
		// printed and Lua gets no LoadSoundRes reply.
		if (ConstantValue.isSoundCanUse != 1) {
			System.out.println("声音资源不可用!");
		} else {
			ThreadTask.start(GameActivity.mActivity, "", false,
					new OnThreadTask() {
						public void onThreadRun() {
							try {
								JSONObject jsonResult = new JSONObject(allSound);
								// bgMusic is read first; if it is missing, the exception also
								// skips every soundRes effect.
								JSONArray soundArray = jsonResult.getJSONArray("bgMusic");
								for (int i = 0; i < soundArray.length(); i++) {
									String sp = soundArray.getString(i);
									AppSound.preloadMusic(sp);
								}

								JSONArray array = jsonResult.getJSONArray("soundRes");
								for (int i = 0; i < array.length(); i++) {
									String sp = array.getString(i);
									AppSound.preloadEffect(sp);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onUIBackPressed() {
						}

						@Override
						public void onAfterUIRun() {
							// Lua is told status 1 from onAfterUIRun; nothing here checks whether
							// the preload loops finished without an exception.
							GameActivity.mActivity.runOnLuaThread(new Runnable() {
								public void run() {
									TreeMap<String, Object> data = new TreeMap<String, Object>();
									data.put("status", 1);
									String status = new JsonUtil(data).toString();
									System.out.println("load finished");
									HandMachine.getHandMachine().luaCallEvent(
											"LoadSoundRes", status);
								}
							});
						}
					});
		}
	}

	/**
	 * Lets other code answer Lua with a ready JSON string under any event key.
	 */
	public void sendResultToLua(final String key, final String resultStr) {
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, resultStr);
			}
		});
	}

	public void executeOnCreate() {
		NotificationManager nm = (NotificationManager) mActivity.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under this fixed id, if one is shown.
		nm.cancel(101695);

		// Registers only while updateReceiver is null, so on one handler instance this happens at
		// most once, even after executeOnDestory.
		if (null == updateReceiver && !isUpdateRegister) {

			updateReceiver = new UpdateReceiver();
			mActivity.get().registerReceiver(updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			isUpdateRegister=true;
		}
	}

	public void executeOnResume() {
		// Closes popup 6 every time the activity resumes.
		PopupwindowManager.getPopupwindowManager().closePopupWindow(6);
	}

	public void executeOnPause() {}

	public void executeOnDestory() {
		// Unregisters only what executeOnCreate registered; the flag prevents a second unregister,
		// which the platform rejects with an exception.
		if (null != updateReceiver && isUpdateRegister) {
			mActivity.get().unregisterReceiver(updateReceiver);
			isUpdateRegister=false;
		}
	}
	/**
	 * 
	* 说明：保存每日登录数据到推送队列，准备服务进行推送
	* 返回：void
	 */
	private void everydayPush(){
		// Type 4 is queued first, so a service started now or later finds it waiting.
		PushService.wait_to_push.push(4);
		if(!pushServiceIsRunning()){
			Intent intent = new Intent(GameActivity.mActivity, PushService.class);
			intent.putExtra("pushType", 4);
			GameActivity.mActivity.startService(intent);
		}
	}
	
	/**
	* 说明：准备退出，根据推送队列是否有需要推送的内容来决定是否启动service处理推送
	* 返回：void
	*/
	public void terminateProcess()
	{
		//杀死进程前得先看一下推送队列里是否有需要推送的内容
		if(!PushService.wait_to_push.empty()){
			Log.d("PushService","有需要推送的内容，退出应用时启动service");
			// Started without a pushType extra, unlike the other places that start PushService.
			Intent intent = new Intent(GameActivity.mActivity, PushService.class);
			GameActivity.mActivity.startService(intent);
		}
	}
	/**
	 * 支付结束回调接口
	 * @param 	data
	 * 			返回的数据
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 联合支付结果回调处理
		UnitePay.getInstance().onActivityResult(data);
	} 
	
	/*
	 * 获取系统参数值
	 */
	public String getParm(String key) {
		// Example: key "DeviceShake" reads section "DeviceShake", field "DeviceShake_parm".
		String parm = Dict.getString(key, key + kparmPostfix);
		Log.i(TAG, "获取参数值： " + parm);
		return parm;
	}

	/*
	 * 调用java系统方法的反射回调处理
	 */
	protected void OnLuaCall() {
		// 系统方法接口调用
		String key = Dict.getString("LuaCallEvent", "LuaCallEvent");
		// The method name to call comes from Dict LuaCallEvent, written by Lua before this runs.
		System.out.println("key = " + key);
		String data = getParm(key);

		Log.d(TAG, "请求调用方法:" + key);
		// 遍历父类查找
		Class<?> cls = this.getClass();
		Method method = null;
		while (cls != Object.class) {
			try {
				// data是lua传过来的数据
				method = cls.getDeclaredMethod(key, String.class ,String.class);
			} catch (NoSuchMethodException e) {
				cls = cls.getSuperclass();
				continue;
			}
			break;
		}

		if (method != null) {
			Log.d(TAG, "找到需要调用的java方法：" + key);
			try {
				// Arguments go as (data, key), so each target takes the parameter first and the
				// Lua key second.
				method.invoke(this, data , key);
			} catch (IllegalAccessException | IllegalArgumentException e) {
				Log.e(TAG, "IllegalAccessException | IllegalArgumentException | InvocationTargetException e:" + key);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Log.e(TAG, "IllegalAccessException | IllegalArgumentException | InvocationTargetException e:" + key);
			}
		} else {
			// A key with no matching (String, String) method is only logged; Lua receives no
			// reply.
			Log.d(TAG, "没有找到可调用的java方法：" + key);
		}
	}

	private void MutiLogin(final String param, String key) {

		// Forwards to PluginManager on a later handler turn; the result comes back through
		// resultListener, and the literal name replaces the key argument.
		postMessage(new Runnable() {
			public void run() {
				PluginManager.getInstance().onHandMessage("MutiLogin", param, resultListener);
			}
		});
	}

	private void MutiPay(final String param, String key) {
		postMessage(new Runnable() {
			public void run() {
				PluginManager.getInstance().onHandMessage("MutiPay", param, resultListener);
			}
		});

	}

	public void MutiExit(final String data, String key) {
		postMessage(new Runnable() {
			public void run() {
				PluginManager.getInstance().onHandMessage("MutiExit", data,resultListener);
			}
		});
	}
	
	// 渠道SDK回调：退出与分享结果
	public void onSdkCall2(String key, String data) {
		// MutiExit records the kill with MobclickAgent before GameActivity.terminateProcess;
		// MutiShare reports success to Lua only for status 1, and a missing status counts as 0.
		if( kMutiExit.equals(key) ) {
			MobclickAgent.onKillProcess(GameActivity.mActivity);
			GameActivity.terminateProcess();
		}else if( "MutiShare".equals(key) ){
			try {
				JSONObject json = new JSONObject(data);
				int status = json.optInt("status", 0);
				if( status == 1 )
					AppHelper.sendShareSuccessToLua();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void CloseStartScreen(String data, String key) {
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_START_DIALOG;
		// Goes through GameActivity.getHandler() rather than this instance, like static
		// sendMessage.
		GameActivity.getHandler().sendMessage(msg);
	}
	
	public void CloseLoadDialog(String data, String key) {
	}

	public void SetOSTimeout(String data, String key) {
		// The Lua arguments are ignored; id and ms come from Dict OSTimeout.
		GameActivity.getHandler().SetTimeout();
	}

	public void ClearOSTimeout(String data, String key) {
		GameActivity.getHandler().ClearTimeout();
	}
	
	public void hotUpdate(String data,String key){
		// Wrappers like this ignore data and key: static sendMessage rereads the parameter under
		// the k constant through HandMachine.getParm and posts the matching code.
		sendMessage(kHotUpdate, HANDLER_HOT_UPDATE);
	}
	
	public void ChangeBrightness(String data,String key){
		sendMessage(kChangeBrightness, HANDLER_CHANGE_BRIGHTNESS);
	}
	
	public void DeviceShake(String data,String key){
		sendMessage(kDeviceShake, HANDLER_DEVICE_SHAKE);
	}
	
	public void ShowWebView(String data,String key){
		sendMessage(kShowWebView, HANDLER_SHOW_WEBVIEW);
	}
	
	public void ShowSettingWebView(String data,String key){
		sendMessage(kShowSettingWebView, HANDLER_SHOW_SETTING_WEBVIEW);
	}
	
	public void ShowRoomFanHelp(String data,String key){
		sendMessage(kShowRoomFanHelp, HANDLER_SHOW_ROOM_FAN_HELP);
	}
	
	public void ShowMiniHuodong(String data,String key){
		sendMessage(kShowMiniHuodong, HANDLER_SHOW_MINIHUODONG);
	}
	
	public void CloseRoomPopu(String data,String key){
		sendMessage(kCloseRoomPopu, HANDLER_CLOSE_POPUWINDOW);
	}
	
	public void DownloadApk(String data,String key){
		sendMessage(kDownloadApk, HANDLER_DOWNLOAD_APK);
	}
	
	public void SpiderLogin(String data,String key){
		sendMessage(kSpiderLogin, HANDLER_SPIDER_LOGIN);
	}
	
	public void SaveImage(String data,String key){
		sendMessage(kSaveImage, HANDLER_SAVE_IMAGE);
	}
	
	public void UploadImage(String data,String key){
		sendMessage(kUploadImage, HANDLER_UPLOAD_IMAGE);
	}
	
	public void DownloadImage(String data,String key){
		sendMessage(kDownloadImage, HANDLER_DOWNLOAD_IMAGE);
	}
	
	public void DownloadImages(String data,String key){
		System.out.println("DownloadImages");
		// The key read here is kDownloadImages; the payload format is checked only in
		// handleMessage.
		sendMessage(kDownloadImages, HANDLER_DOWNLOAD_IMAGES);
	}
	
	public void DownloadRes(String data,String key){
		sendMessage(kDownloadRes, HANDLER_DOWNLOAD_RES);
	}
	
	public void UmengUpdate(String data,String key){
		sendMessage(kUmengUpdate, HANDLER_UMENG_UPDATA_PACK);
	}
	
	public void UmengCheckApkSize(String data,String key){
		sendMessage(kUmengCheckApkSize, HANDLER_UMENG_CHECKAPKSIZE);
	}
	
	public void GetNetWorkType(String data,String key){
		sendMessage(kGetNetWorkType, HANDLER_GET_NETWORKTYPE);
	} 
	
	public void GetPhoneModel(String data,String key){
		sendMessage(kGetPhoneModel, HANDLER_GET_PHONEMODEL);
	}
	
	public void LoadSoundRes(String data,String key){
		sendMessage(kLoadSoundRes, HANDLER_LOAD_SOUND_RES);
	}
	
	public static void LuoMaPay(String data,String key){
		// Static, unlike most neighbours, which works because static sendMessage needs no
		// instance; code 38 is consumed without action in handleMessage.
		sendMessage(kLuoMaPay, HANDLER_LUOMA_PAY);
	}
	
	public void TyLuoMaPay(String data,String key){
		sendMessage(kTyLuoMaPay, HANDLER_TYLUOMA_PAY);
	}
	
	public void UnitePay(String data,String key){
		sendMessage(kUnitePay, HANDLER_UNITE_PAY);
	}
	
	public void HttpDownAddReadFile(String data,String key){
		// Runs DownAddReadFile directly on the caller's thread instead of posting a message.
		DownAddReadFile downAddReadFile = new DownAddReadFile();
		downAddReadFile.Execute();
	}
	
	public void ReportLuaError(String data,String key){
		sendMessage(kReportLuaError, HANDLER_REPORT_LUA_ERROR);
	}
	
	public void ReportButtonEvent(String data,String key){
		sendMessage(kReportButtonEvent, HANDLER_REPORT_BUTTON_EVENT);
	}
	
	public void ShowQuickPassportWnd(String data,String key){
		// The parameter is read under kShowWebView, but case 27 does not read the bundle.
		sendMessage(kShowWebView, HANDLER_SHOW_PASSPORT_QUICK_WND);
	}
	
	public void Exit(String data,String key){
		sendMessage(kExit,HANDLER_EXIT);
	}
	
	public void IniSdk(String data,String key) {
		sendMessage(kIniSdk, HANDLER_INISDK);
	}
	
	public void MutiChange(String data,String key){
		// MutiChange, UnicomPay, MMPay and TianYiPay codes have no case, so their messages end in
		// onHandleMessage.
		sendMessage(kMutiChange, HANDLER_MUTI_CHANGE);
	}
	
	public void UnicomPay(String data,String key){
		sendMessage(kUnicomPay, HANDLER_UNICOM_PAY);
	}
	
	public void MMPay(String data,String key){
		sendMessage(kMMPay, HANDLER_MM_PAY);
	}
	
	public void TianYiPay(String data,String key){
		sendMessage(kTianYiPay, HANDLER_TIANYI_PAY);
	}
	
	public void UpdateVersion(String data,String key){
		sendMessage(kUpdateVersion, HANDLER_UPDATE_VERSION);
	}
	
	public void BrokePush(String data ,String key){
		sendMessage(kBrokePush, HANDLER_BROKE_PUSH);
	}
	
	public void FreshPush(String data ,String key){
		sendMessage(kFreshPush, HANDLER_FRESH_PUSH);
	}
	public void MatchPush(String data ,String key){
		sendMessage(kMatchPush, HANDLER_MATCH_PUSH);
	}
	
	public void CallClient(String data,String key){
		sendMessage(kCallClient, HANDLER_CALL_CLIENT);
	}
	
	public void GetQRcodeImage(String data ,String key){
		sendMessage(kGetQRcodeImage, HANDLER_GET_QRCODE_IMAGE);
	}
	
	/**
	 * The Monitor methods have empty bodies: the Lua call is accepted and nothing happens.
	 */
	public void MonitorSceneStart(String data,String key){
		
	}
	
	public void MonitorSceneEnd(String data,String key){
		
	}
	
	public void MonitorLogin(String data,String key){
		
	}
	
	public void MonitorSocketSend(String data,String key){
		
	}
	
	public void MonitorSocketReceive(String data,String key){
		
	}
	
	public void MonitorSocketLogout(String data,String key){
		
	}
	
	public void CommonEvent(String data,String key){
		// CommonEvent.event takes no arguments, so the Lua data is not passed on.
		CommonEvent.event();
	}
	
	public void GuestZhLogin(String data,String key){
		// These pass only a fixed code and an empty string to HandMachine.handle; the Lua data is
		// not forwarded.
		HandMachine.getHandMachine().handle(160, "");
	}
	
	public void GuestZwLogin(String data,String key){
		HandMachine.getHandMachine().handle(170, "");
	}
	
	public void GetInitValue(String data,String key){
		HandMachine.getHandMachine().handle(830, "");
	}
	
	public void subString(String data,String key){
		HandMachine.getHandMachine().handle(612, "");
	}
	
	public void GetGeTuiId(String data,String key){
		HandMachine.getHandMachine().handle(831, "");
	}
	
	public void Version_sync(String data,String key){
		HandMachine.getHandMachine().handle(510, "");
	}
	
	public void GetNetAvaliable(String data,String key){
		HandMachine.getHandMachine().handle(833, "");
	}
	

	
	public void setBgMusic(String data,String key){
		HandMachine.getHandMachine().handle(610, "");
	}
	
	public void setBgSound(String data,String key){
		HandMachine.getHandMachine().handle(611, "");
	}
	
	public void ImageIsExist(String data,String key){
		HandMachine.getHandMachine().handle(832, "");
	}
	
	public void ExitShowAds(String data,String key){
		// Uses the same exit path as Exit once handleMessage reaches HANDLER_SHOWADSEND_EXITGAME.
		sendMessage(KExitShowAds, HANDLER_SHOWADSEND_EXITGAME);
	}
	
	public void UserEnterRoom(String data,String key){
		sendMessage(kUserEnterRoom, HANDLER_USER_ENTER_ROOM);
	}
	
	public void UserLeaveRoom(String data,String key){
		sendMessage(KUserLeaveRoom, HANDLER_USER_LEAVE_ROOM);
	}
	
	public void encodeStr(String data,String key){
		HandMachine.getHandMachine().handle(820, "");
	}
	
	public void CopyContent(String data,String key){
		sendMessage(KCopyContent, HANDLER_COPY_CONTENT);
	}
	
	public void CommentApp(String data,String key){
		sendMessage(kCommentApp, HANDLER_COMMENT_APP);
	}
	
	public void LobbyLoginSuccess(String data,String key){
		sendMessage(kLobbyLoginSuccess, HANDLER_LOBBY_LOGIN_SUCCESS);
	}
	
	public void onLuaResume(String data,String key){
		sendMessage(kLuaResume, HANDLER_LUA_RESUME);
	}
	
	public void isFileExist(String data,String key){
	    AppHelper.isFileExist();	
	}
	
	/**
	 * @Description 各类渠道的插件回调，交给当前Handler的onSdkCall2处理
	 */
	public static void OnSdkCall(String key,String data) {
		// Guarded so a plugin callback that arrives with no live activity is dropped.
		if (GameActivity.mActivity != null) {
			GameActivity.getHandler().onSdkCall2(key,data);
		}
	}

	public static void LanveriaPay(String key,String data) {
		// Codes 102 to 105 have no case in handleMessage and end in onHandleMessage; the parameter
		// key is the literal method name.
		sendMessage("LanveriaPay", 102);
	}

	public static void WeiXinLogin(String key,String data) {
		sendMessage("WeiXinLogin", 103);
	}

	public static void GameShare(String key,String data) {
		sendMessage("GameShare", 104);
	}

	public static void AliWebPay(String key,String data) {
		sendMessage("AliWebPay", 105);
	}

	public static void sendMessage(String key, int what) {
		// Example: sendMessage(kDeviceShake, HANDLER_DEVICE_SHAKE) reads the DeviceShake
		// parameter, puts it under "data" and queues code 23.
		String data = HandMachine.getHandMachine().getParm(key);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = what;
		msg.setData(bundle);
		// Sent to GameActivity.getHandler() rather than this instance, which is what lets static
		// callers use it.
		GameActivity.getHandler().sendMessage(msg);
	}
	
	protected final IResultListener resultListener = new IResultListener() {
		@Override
		public void onResult(final Result result) {
			// initResultMap is called first so getResultMap below has its content.
			result.initResultMap();
			if (result.isTipable()) {
				// A Toast needs a Looper thread, so a result from another thread is posted to this
				// handler first.
				if (result.isOtherThread()) {
					post(new Runnable() {
						public void run() {
							Toast.makeText(GameActivity.mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(GameActivity.mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			if (result.isBackToLua()) {
				// Lua gets the result map as JSON under the key the result itself names.
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(result.getKey(), new JsonUtil(result.getResultMap()).toString());
					}
				});
			}
		}
	};
}
