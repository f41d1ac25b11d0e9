/*
 * Turns integer message codes into UI, device, download, analytics and payment actions for a game
 * whose logic runs in Lua; most messages carry a JSON string under the Bundle key "data". Results
 * go back to Lua by posting a Runnable through AppActivity.mActivity.runOnLuaThread, which calls
 * HandMachine.luaCallEvent with one of the k* event names and a JSON string built by JsonUtil.
 * Public helpers such as showMessageBox, openIMEEdit and SetTimeout only post messages, so the
 * real work runs later in handleMessage on this handler's thread. Timer ids from 1000 to 1999 are
 * kept in a static map that SetTimeout, ClearTimeout and the default branch of handleMessage
 * share. The execute* methods register or unregister the download-complete receiver and stop
 * PushService, and terminateProcess restarts PushService with the delay stored by
 * HANDLER_BROKE_PUSH.
 */
package com.lanveria.made;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.application.AppHelper;
import com.lanveria.application.ConstantValue;
import com.lanveria.application.Game;
import com.lanveria.application.GameActivity;
import com.lanveria.common.APNUtil;
import com.lanveria.engine.made.AppEditBoxDialog;
import com.lanveria.engine.made.AppHttpPost;
import com.lanveria.application.HuodongActivity;
import com.lanveria.application.PushService;
import com.lanveria.entity.common.DownLoadRes;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.PicInfoBean;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.entity.umpPay.UmpPay;
import com.lanveria.entity.update.UpdateReceiver;
import com.lanveria.muti.plugins.LanveriaLoginView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHandler extends Handler {
	/**
	 * Message codes read from msg.what in handleMessage. They must not fall in the range 1000 to
	 * 1999, because any code in that range is treated as a timer id by the default branch.
	 */
	static final int HANDLER_HTTPPOST_TIMEOUT = 0;
	static final int HANDLER_SHOW_DIALOG 	= 1;
	static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_CLOSE_START_DIALOG  = 3;
	public static final int HANDLER_OPENGL_NOT_SUPPORT  = 4;
	public static final int HANDLER_CLOSE_LOADBACK_DIALOG = 5;
	public static final int HANDLER_SPIDER_LOGIN = 6;
	public static final int HANDLER_SAVE_IMAGE = 7; // 保存圖片或直接分享
	public static final int HANDLER_UPLOAD_IMAGE = 8; // 分享圖片
	public static final int HANDLER_DOWNLOAD_IMAGE = 9; // 下載網絡圖片
	public static final int HANDLER_DOWNLOAD_IMAGES = 10;// 下載多張圖
	public static final int HANDLER_DOWNLOAD_RES = 11; // 下載表情聲音
	public static final int HANDLER_UMENG_UPDATA_PACK = 12;// 友盟更新
	public static final int HANDLER_UMENG_CHECKAPKSIZE = 13; //校檢安裝包大小
	public static final int HANDLER_GET_NETWORKTYPE	= 14; //獲取網絡類型
	public static final int HANDLER_GET_PHONEMODEL	= 15; //獲取手機型號
	public static final int HANDLER_LOAD_SOUND_RES = 16;// 加載所有音訊資源文件
	public static final int HANDLER_CHANGE_BRIGHTNESS	= 17; //改變屏幕亮度
	public static final int HANDLER_SHOW_WEBVIEW	= 18; //顯示WebView
	public static final int HANDLER_SHOW_SETTING_WEBVIEW = 19; //顯示遊戲內設置界面的WebView
	public static final int HANDLER_SHOW_ROOM_FAN_HELP = 20;// 顯示房間內的彈窗
	public static final int HANDLER_SHOW_MINIHUODONG = 21;// 顯示小活動
	public static final int HANDLER_CLOSE_POPUWINDOW = 22;// 關閉任意popuwindow 
	public static final int HANDLER_DOWNLOAD_APK = 34;
	public static final int HANDLER_DEVICE_SHAKE = 23;// 手機震動
	public static final int HANDLER_EXIT = 24;// 遊戲退出提示
	public static final int HANDLER_REPORT_LUA_ERROR = 25;// 上報lua的錯誤信息
	public static final int HANDLER_REPORT_BUTTON_EVENT = 26;// 上報按鈕點擊事件
	public static final int HANDLER_SHOW_PASSPORT_QUICK_WND = 27;// 顯示一鍵註冊彈窗
	public static final int HANDLER_UPDATE_VERSION = 42;// 版本更新
	public static final int HANDLER_MUTI_LOGIN = 28;// 多渠道登錄
	public static final int HANDLER_MUTI_CHANGE = 29;// 多渠道切換帳號
	public static final int HANDLER_MUTI_PAY		= 30;// 多渠道支付
	protected static final int HANDLER_PHOTO_DATA	= 31;//相冊返回的圖片
	protected static final int HANDLER_CAMERA_DATA	= 32;//拍照返回的圖片
	public static final int HANDLER_BROKE_PUSH	= 33;//本地推送
	public static final int HANDLER_UNICOM_PAY	= 35;// 聯通支付
	public static final int HANDLER_MM_PAY	= 36;// MM支付
	public static final int HANDLER_TIANYI_PAY = 37;// 天翼支付
	public static final int HANDLER_LUOMA_PAY = 38;// 螞蟻獺支付
	protected static final int HANDLER_RESTART_SHARE	= 39; //重新分享
	public static final int HANDLER_SAVE_PIC_FAILED	= 40;//无法保存截图
	
	
	/**
	 * The k* strings are event names handed to HandMachine.luaCallEvent, so Lua can tell which
	 * request a JSON result answers, for example kGetNetWorkType for the network-type reply.
	 */
	public static final String kTianYiPay = "TianYiPay";//天翼支付
	public static final String kUnicomPay = "UnicomPay";//聯通支付
	public static final String kMMPay = "MMPay";//MM支付
	public static final String kLuoMaPay = "LuoMaPay";//螞蟻獺支付
	public static final String kDeviceShake = "DeviceShake";//手機震動
	public static final String kSpiderLogin = "SpiderLogin";//爬蟲點擊登錄
	public static final String kOrderCallback = "OrderCallback";//訂單信息回調
	public static final String kExit = "Exit";//遊戲退出提示
	public static final String kSaveImage = "SaveImage"; // 保存圖片或直接分享
	public static final String kUploadImage = "UploadImage"; // 分享圖片
	public static final String kDownloadImage = "DownloadImage"; // 下載網絡圖片
	public static final String kDownloadImages = "DownloadImages"; // 下載網絡圖片
	public static final String kDownloadRes = "DownloadRes"; // 下載表情和聲音
	public static final String kUmengUpdate = "UmengUpdate";
	public static final String kUmengCheckApkSize = "UmengCheckApkSize";//檢測安裝包的大小
	public static final String kGetNetWorkType = "GetNetWorkType";//獲取網絡類型
	public static final String kGetPhoneModel = "GetPhoneModel";//獲取手機型號
	public static final String kLoadSoundRes = "LoadSoundRes";//加載所有音訊資源文件
	public static final String kChangeBrightness = "ChangeBrightness";//改變屏幕亮度
	public static final String kShowWebView = "ShowWebView";//顯示WebView
	public static final String kShowSettingWebView =  "ShowSettingWebView";//顯示遊戲內設置界面的WebView
	public static final String kShowRoomFanHelp = "ShowRoomFanHelp";//畫面內彈窗
	public static final String kShowMiniHuodong = "ShowMiniHuodong";//畫面內彈窗
	public static final String kPlayButtonEffect = "PlayButtonEffect";
	public static final String kCloseRoomPopu = "CloseRoomPopu";//關閉任意pupowindow
	public static final String kReportLuaError = "ReportLuaError";//上報lua的錯誤信息
	public static final String kReportButtonEvent = "ReportButtonEvent";//上報button事件
	public static final String kActivityGoFunction = "ActivityGoFunction";
	public static final String kUpdateVersion = "UpdateVersion";
	public static final String kMutiLogin = "MutiLogin";//多渠道登錄
	public static final String kMutiChange = "MutiChange";//多渠道切換帳號
	public static final String kMutiPay = "MutiPay";//多渠道支付
	public static final String kBrokePush = "BrokePush";//本地推送
	/**
	 * The edit box currently shown, if any. showEditBoxDialog closes it before opening a new one,
	 * so at most one instance is held here.
	 */
	private AppEditBoxDialog mEdit = null;
	/**
	 * Held weakly, so a queued message does not keep the activity alive. get() returns null once
	 * the activity has been collected.
	 */
	protected WeakReference<AppActivity> mActivity;
	
	/**
	 * Request code passed to startActivityForResult when the login view is opened from
	 * HANDLER_SPIDER_LOGIN, so the result can be matched to that launch.
	 */
	public static final int LANVERIA_PASS_REQUEST_CODE = 100;
	/**
	 * Timer ids are accepted only in the half-open range [1000, 2000). This keeps them apart from
	 * the named message codes, which use small numbers and 412.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	public static final int TIMEOUT_MSG_ID_END = 2000;

	/**
	 * Pending timer ids, with each id stored as both key and value. It is static, so it is shared
	 * by every AppHandler instance. Every access in this class is made while holding mSyncMsgIds.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();
    /**
     * Receiver for DownloadManager.ACTION_DOWNLOAD_COMPLETE. isUpdateRegister records whether it
     * is currently registered, so it is registered at most once and is unregistered only after it
     * was registered.
     */
    private UpdateReceiver updateReceiver = null;
    private boolean isUpdateRegister = false;
	
	/**
	 * Carried in msg.obj of a HANDLER_SHOW_EDITBOX_DIALOG message, and its fields are handed one
	 * by one to the AppEditBoxDialog constructor.
	 */
	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		
		public EditBoxMessage(String title, String content, int inputMode, int inputFlag,int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
	
	/**
	 * Carried in msg.obj of a HANDLER_SHOW_DIALOG message, giving the title and body of the
	 * OK-only alert.
	 */
	public static class DialogMessage {
		public String title;
		public String message;
		
		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}
	
	
	/**
	 * Creating the handler without a Looper argument binds it to the looper of the thread that
	 * constructs it, and every message sent through it is handled on that thread.
	 */
	public AppHandler(AppActivity activity) {
	    isUpdateRegister = false;
		mActivity = new WeakReference<AppActivity>(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Most branches parse msg.getData()'s "data" string as JSON. A JSONException only logs and
		// leaves the branch, so a malformed payload does nothing and sends no reply to Lua.
		switch (msg.what) {
		case HANDLER_HTTPPOST_TIMEOUT:
			AppHttpPost.HandleTimeout(msg);
			break;
		case HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		case HANDLER_CLOSE_START_DIALOG:
			System.out.println("close start dialog");
			AppHelper.dismissStartDialog();
			break;
		case HANDLER_CLOSE_LOADBACK_DIALOG:
			System.out.println("close load back dialog");
			AppHelper.dismissLoadDialog();
			break;
		case HANDLER_OPENGL_NOT_SUPPORT:
			break;
		case HANDLER_SPIDER_LOGIN:
		    // Expects a JSON object with an integer "type". Type 4 sends Lua a kSpiderLogin event
		    // with {"isSavedBid":true} and opens no screen. Any other type opens LanveriaLoginView
		    // at PassportData.PASSPORT_H5_URL, adding the change_pass_account extra for type 2 or
		    // register for type 3.
		    final String byParam = msg.getData().get("data").toString();
		    try {
	            JSONObject jsonObj = new JSONObject(byParam);
                int loginType = jsonObj.getInt("type");
                
                System.out.println("byParam: " + byParam);
                System.out.println("type: " + loginType);
                
                Intent passportIntent = new Intent(mActivity.get(), LanveriaLoginView.class);
                
                if (loginType == 4) { // 爬蟲登錄
                    TreeMap<String, Object> treeMapSpider = new TreeMap<String, Object>();
                    treeMapSpider.put("isSavedBid", true);
                    final String spiderResult = new JsonUtil(treeMapSpider).toString();
                    mActivity.get().runOnLuaThread(new Runnable() {
                        @Override
                        public void run() {
                            HandMachine.getHandMachine().luaCallEvent(kSpiderLogin,spiderResult);
                        }
                    });
                } else {                    
                    if (loginType == 2)  {// 修改密碼
                        passportIntent.putExtra("change_pass_account", true);
                    } else if (loginType == 3) { // 註冊帳號
                        passportIntent.putExtra("register", true);
                    }
                    passportIntent.putExtra("root_url", PassportData.PASSPORT_H5_URL);
                    this.mActivity.get().startActivityForResult(passportIntent, LANVERIA_PASS_REQUEST_CODE);
                }
                
            } catch (JSONException e) {
               Log.e("ERROR", "spider login param = null !!! ");
            }
		    break;
		case HANDLER_SAVE_IMAGE: // 保存分享截圖弹窗
			showSelectImageDialog(msg);
			break;
		case HANDLER_UPLOAD_IMAGE:// 上傳圖片並且分享
			uploadImage(msg);
			break;
		case HANDLER_DOWNLOAD_IMAGE:
			try {
				// The payload needs url, downloadImageName and an integer type, and all three are
				// passed unchanged to DownLoadImage.doDownloadImage.
				JSONObject json = new JSONObject((String) msg.getData().get("data"));
				String downloadImageName = json.getString("downloadImageName");
				String url = json.getString("url");
				int type = json.getInt("type");
				new DownLoadImage(kDownloadImage).doDownloadImage(url, downloadImageName, type);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			break;
		case HANDLER_DOWNLOAD_IMAGES:
			try {
				JSONObject json = new JSONObject((String) msg.getData().get("data"));
				// Each element of "imageMap" must hold imageName and url, and becomes one
				// PicInfoBean. A bad element aborts the whole batch before any download is
				// started.
				JSONArray jsonArray = json.getJSONArray("imageMap");
				List<PicInfoBean> downLoadImageList = new ArrayList<PicInfoBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					PicInfoBean im = new PicInfoBean(object.getString("imageName"), object.getString("url"));
					downLoadImageList.add(im);
				}
				int type = json.getInt("type");
				new DownLoadImage(kDownloadImage).doDownloadImages(downLoadImageList, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_DOWNLOAD_RES:
			final String resParam = (String) msg.getData().get("data");
			resDownload(resParam);
			break;
		case HANDLER_UMENG_UPDATA_PACK:
			// isDeltaUpdate, isActUpdata and isForceUpdate are passed through as ints.
			// isCheckForProcess becomes a boolean that is true only when its value is exactly 1.
			String packParam = (String) msg.getData().get("data");
			try {
				JSONObject updatePackObj = new JSONObject(packParam);
				int isActUpdata = updatePackObj.getInt("isActUpdata");
				UmengUtil.update(updatePackObj.getInt("isDeltaUpdate"),
						isActUpdata,
						updatePackObj.getInt("isForceUpdate"), 1 == updatePackObj.getInt("isCheckForProcess"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_UMENG_CHECKAPKSIZE:
			UmengUtil.checkApkSize();
			break;
		case HANDLER_GET_NETWORKTYPE:
			// Replies to Lua with {"netWorkType": ...} under kGetNetWorkType, using the string
			// returned by APNUtil.checkNetWork.
			final String netWorkType = APNUtil.checkNetWork(AppActivity.mActivity);
			TreeMap<String, Object> netWorkTreeMap = new TreeMap<String, Object>();
			netWorkTreeMap.put("netWorkType", netWorkType);
			final String netWorkTypeResult = new JsonUtil(netWorkTreeMap).toString();
			
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(kGetNetWorkType, netWorkTypeResult);
				}
			});
			break;
		case HANDLER_GET_PHONEMODEL:
			TreeMap<String, Object> modelTreeMap = new TreeMap<String, Object>();
			// The value reported under the key "phoneModel" is ConstantValue.imei.
			modelTreeMap.put("phoneModel", ConstantValue.imei);
			final String modelResult = new JsonUtil(modelTreeMap).toString();
			
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(kGetPhoneModel, modelResult);
				}
			});
			break;
		case HANDLER_LOAD_SOUND_RES:
			// The flag is set before the sound payload is parsed, so it is true even when
			// loadAllSoundRes finds that sound cannot be used.
			ConstantValue.isLuaVMready = true;
			final String allSound = msg.getData().get("data").toString();
			System.out.println("allSound" + allSound);
			loadAllSoundRes(allSound);
			break;
		case HANDLER_CHANGE_BRIGHTNESS:
			String brightnessData = msg.getData().getString("data");
			
			// The current window brightness is the fallback when the payload cannot be parsed. If
			// the window has no override (Android's -1.0), that fallback is then raised to 0.1 by
			// setScreenBrightness.
			float brightness = AppActivity.mActivity.getWindow().getAttributes().screenBrightness;
			try {
				JSONObject jsonObject = new JSONObject(brightnessData);
				brightness = (float) jsonObject.getDouble("brightness");
				
			} catch (JSONException e) {
				Log.e("ERROR", "HANDLER_CHANGE_BRIGHTNESS brightness = null !!! ");
			}
			setScreenBrightness(brightness);
			break;
		case HANDLER_SHOW_WEBVIEW:
            // The activity receives huodongUrl, huodongCenterUrl and data, where data is "api="
            // followed by the JSON text of the api object; for example, api {"a":1} gives data
            // "api={"a":1}".
            String jsonData = (String) msg.getData().get("data");
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                String url = jsonObj.getString("url");
                String huodongCenterUrl = jsonObj.getString("huodongCenterUrl");
                JSONObject api = jsonObj.getJSONObject("api");
                String apiparams = api.toString(); 
                Intent intent = new Intent();
                intent.setClass(AppActivity.mActivity, HuodongActivity.class);
                intent.putExtra("huodongUrl", url);
                intent.putExtra("huodongCenterUrl", huodongCenterUrl);
                intent.putExtra("data", "api="+apiparams);
                AppActivity.mActivity.startActivity(intent);
            } catch (JSONException e) {
                Log.e("ERROR", "webview load url = null !!! ");
                e.printStackTrace();
            }
		    break;
		case HANDLER_SHOW_SETTING_WEBVIEW:
		    String settingJsonData = msg.getData().getString("data");
            try {
                JSONObject jsonObject = new JSONObject(settingJsonData);
                String url = jsonObject.getString("url");
                Log.d("DEBUG","settingWebView load url ======== "+ url);
                
                String paramFile = jsonObject.getString("file");
                Log.d("DEBUG","settingWebView load paramFile ======== "+ paramFile);
                
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("file", paramFile);
                
                // The popup id depends only on "file": "privacy_policy" gives popup 3 and any
                // other value gives popup 2. The file name is also passed to the popup under the
                // key "file".
                int popupId = "privacy_policy".equals(paramFile) ? 3 : 2;
                PopupwindowManager.getPopupwindowManager().showPopupWindow(AppActivity.mActivity,popupId , url,hashMap);
            } catch (JSONException e) {
                Log.e("ERROR", "settingWebView load url = null !!! ");
            }
		    break;
		case HANDLER_SHOW_ROOM_FAN_HELP:
            String roomFanData = msg.getData().getString("data");
            try {
                System.out.println("roomFanData " + roomFanData);
                
                JSONObject jsonObj = new JSONObject(roomFanData);
                // popuId arrives as a string and must be a decimal number such as "7".
                // Integer.parseInt throws NumberFormatException, which the JSONException handler
                // does not catch.
                String popuIdStr = jsonObj.getString("popuId");
                int popuId = Integer.parseInt(popuIdStr);
                PopupwindowManager.getPopupwindowManager().showPopupWindow(AppActivity.mActivity, popuId, null, null);
            } catch (JSONException e) {
                Log.e("ERROR", "HANDLER_SHOW_ROOM_FAN_HELP load popuId = null !!! ");
            }
		    break;
		case HANDLER_SHOW_MINIHUODONG:
            String huodongJsonData = (String) msg.getData().get("data");
            try {
                JSONObject jsonObj = new JSONObject(huodongJsonData);
                String url = jsonObj.getString("url");
                String huodongCenterUrl = jsonObj.getString("huodongCenterUrl");
                JSONObject api = jsonObj.getJSONObject("api");
                String apiparams = api.toString(); 
                
                // Builds the same "api=" data string as HANDLER_SHOW_WEBVIEW, but shows it in
                // popup 4 inside the current activity instead of starting HuodongActivity.
                String param = "api="+apiparams;
                HashMap<String,String> hashMap = new HashMap<String, String>();
                hashMap.put("data", param);
                hashMap.put("huodongCenterUrl", huodongCenterUrl);
                PopupwindowManager.getPopupwindowManager().showPopupWindow(AppActivity.mActivity, 4, url,hashMap);

            } catch (JSONException e) {
                Log.e("ERROR", "webview load url = null !!! ");
                e.printStackTrace();
            }
            
            break;
		case HANDLER_CLOSE_POPUWINDOW:
            String popuIdStrData = msg.getData().getString("data");
            
            try {
                JSONObject jsonObj = new JSONObject(popuIdStrData);
                String popuIdStr =  jsonObj.getString("popuId");
                int popuId = Integer.parseInt(popuIdStr);
                PopupwindowManager.getPopupwindowManager().closePopupWindow(popuId);
            } catch (JSONException e) {
                Log.e("ERROR", "HANDLER_CLOSE_POPUWINDOW popuId = null !!! ");
            }
		    break;
		case HANDLER_DEVICE_SHAKE:
            Vibrator vibrator = (Vibrator) AppActivity.mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern {0, 500} starts at once and vibrates for 500 ms. A repeat index of -1 plays
            // the pattern once.
            long[] pattern = {0, 500};
            vibrator.vibrate(pattern, -1);
            break;
        case HANDLER_REPORT_LUA_ERROR:
            final String errorData = msg.getData().get("data").toString();
            try {
                JSONObject jsonObject = new JSONObject(errorData);
                String faultInfo = jsonObject.getString("faultInfo");
                MobclickAgent.reportError(AppActivity.mActivity, faultInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case HANDLER_REPORT_BUTTON_EVENT:
            final String eventData = msg.getData().get("data").toString();
            // "param" is optional. Without it the event is sent by key alone; with it, the
            // two-argument onEvent overload is used.
            String eventKey = null;
            String param = null;
            try {
                JSONObject jsonObject = new JSONObject(eventData);
                eventKey = jsonObject.getString("eventKey");
                if (jsonObject.has("param")) {
                    param = jsonObject.getString("param");
                }
                System.out.println("上报事件：" + eventKey);
                if (param == null) {
                    MobclickAgent.onEvent(AppActivity.mActivity, eventKey);
                } else {
                    MobclickAgent.onEvent(AppActivity.mActivity, eventKey, param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case HANDLER_SHOW_PASSPORT_QUICK_WND:
		    PopupwindowManager.getPopupwindowManager().showPopupWindow(mActivity.get(), 5, null, null);
            break;
		// Both codes first go through HandMachine.handle with the raw "data" object, then through
		// updateVersion, which checks the SD card and shows the error toasts.
		case HANDLER_DOWNLOAD_APK:
		case AppHandler.HANDLER_UPDATE_VERSION:
			Bundle data = msg.getData();
			HandMachine.getHandMachine().handle(msg.what, data.get("data"));
			updateVersion(data.get("data"));
			break;
		// Messages 31 and 32 are posted by the image-source dialog in showSelectImageDialog. They
		// pass the copied Bundle to Game.pickImages with the gallery or camera request code.
		case HANDLER_PHOTO_DATA:
			((Game)GameActivity.mActivity).pickImages(msg,SaveImage.REQUEST_GALLERY);
			break;
		case HANDLER_CAMERA_DATA:
			((Game)GameActivity.mActivity).pickImages(msg,SaveImage.REQUEST_CAMERA);
			break;
		// Code 412 is not among the named constants. It asks KeyDispose to exit with the key
		// "Exit" and an empty argument.
		case 412:
			new KeyDispose().exit("Exit","");
			break;
		case HANDLER_BROKE_PUSH:
			Log.i("PushService", "测试本地推送");
			// The delay is stored only when PushService is not already running. terminateProcess
			// reads PushService.LAST_DELAYTIME later and starts the service only when it is above
			// 0.
			if(!pushServiceIsRunning()){
				String broke_push_data = (String) msg.getData().get("data");
				JSONObject jsonObject = null;
				try {
					Log.i("PushService", "测试本地推送" + broke_push_data);
					jsonObject = new JSONObject(broke_push_data);
					int totalTime = jsonObject.getInt("totalTime");
					PushService.LAST_DELAYTIME = totalTime;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Log.i("PushService", "服务已经在运行了======");
			}
			break;
		case HANDLER_LUOMA_PAY:
			String luomaJsonData = (String) msg.getData().get("data");
			// The raw JSON string is handed to UmpPay.smsPay without being parsed here.
			UmpPay.getInstance().smsPay(luomaJsonData);
			break;
		case HANDLER_SAVE_PIC_FAILED:
			Toast.makeText(AppActivity.mActivity,"无法保存图片，分享失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			// A code that matches a pending timer id is removed from the map before Lua is called,
			// so each SetTimeout call fires Lua at most once. Lua receives the id through dict key
			// SystemTimer.Id and the event event_system_timer. Every default-branch message, timer
			// or not, is then forwarded to onHandleMessage.
			synchronized(mSyncMsgIds) {
				if(mTimeoutMsgIds.containsKey(msg.what)) {
					final int id = msg.what;
					mTimeoutMsgIds.remove(id);
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("计时器到达" + id);
							AppActivity.dict_set_int("SystemTimer", "Id", id);
							AppActivity.call_lua("event_system_timer");
						}
					});
				}
			}
			onHandleMessage(msg);
			break;
		}
		
		super.handleMessage(msg);
		
	}
	
	/**
	 * 服务是否在運行中
	 * @return
	 */
	 private boolean pushServiceIsRunning() {  
        // Asks for at most 50 running services and compares each full class name with
        // PushService's. A match beyond the first 50 is not seen, and the method then returns
        // false.
        ActivityManager manager = (ActivityManager) this.mActivity.get().getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(50);  
        int mSize = infos.size();      
        if(mSize<=0){  
            return false;
        }else{  
            for(int i=0;i<mSize;i++){  
                if(infos.get(i).service.getClassName().equals("com.lanveria.application.PushService")){  
                    return true;
                }  
            }  
        }               
        return false;       
    } 
	
	 /**
	  * 更新
	  */
	private void updateVersion (Object updateString){
		// A null argument does nothing. SDCARD_SUCCESS and ISUPDATING are treated as success.
		// NO_SDCARD shows a toast and, when update_control is 1, also sends Lua an "Updating"
		// event with updateCode 2. Any other code shows a general SD card toast and notifies
		// nobody.
		if (null != updateString) {
			int updateReturn = new SystemInfo().updateVersion(( String ) updateString);
			if (updateReturn == ConstantValue.NO_SDCARD) {
				Toast.makeText(AppActivity.mActivity, "没有SD卡，更新失败", Toast.LENGTH_LONG)
						.show();

				if (ConstantValue.update_control == 1) {
					TreeMap<String, Object> retTreeMap = new TreeMap<String, Object>();
					retTreeMap.put("msg", "没有SD卡，更新失败");
					retTreeMap.put("updateCode", 2);
					final String errorStr = new JsonUtil(retTreeMap).toString();
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("Updating", errorStr);
						}
					});
				}
			} else if (updateReturn != ConstantValue.SDCARD_SUCCESS && updateReturn != ConstantValue.ISUPDATING) {
				Toast.makeText(AppActivity.mActivity, "更新异常，请检查SD卡",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	 /**
     * 下载资源
     * 
     */
	private void resDownload(String data) {
		// 重新开始下载，清除之前的下载资源列表
		ConstantValue.downloadResult.clear();
		// Both result maps are emptied first, so only entries from this payload can be downloaded.
		ConstantValue.downloadUrl.clear();

		// 从lua传来的表情资源数据
		int wifi = 1;
		// wifi starts at 1, so a payload that fails before "wifi" is read falls into the
		// Wi-Fi-only branch below. Entries parsed before an exception stay in the maps, and the
		// download step still runs.
		try {
			JSONObject jsonObj = new JSONObject(data);
			wifi = jsonObj.getInt("wifi");
			int is_repeat = jsonObj.getInt("is_repeat");
			ConstantValue.tips = jsonObj.getInt("tips");

			JSONArray jsonArray = jsonObj.getJSONArray("result");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				int isopen = obj.getInt("isopen");// isopen==1
													// 下载,isopen==0不下载

				int type = obj.getInt("type");// 第type个资源
				String url = obj.getString("url");

				if (isopen == 1) {
					// 如果已经下载过了，则不重新下载，使用以前下载的
					if (is_repeat == 0
							&& (ConstantValue.downloadResIsSuccess(type))) {
						if (type == ConstantValue.LOADSOUND) {
							Toast.makeText(AppActivity.mActivity, "声音已经下载",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AppActivity.mActivity, "表情已经下载",
									Toast.LENGTH_SHORT).show();
						}
					}
					// The stored status is 0 when is_repeat is 1. Otherwise it is 2 if the type
					// already downloaded successfully and 0 if not. For example, is_repeat 0 for a
					// finished type stores 2 and shows the "already downloaded" toast.
					ConstantValue.downloadResult.put(type, (is_repeat == 1) ? 0
							: (ConstantValue.downloadResIsSuccess(type) ? 2
									: 0));
					ConstantValue.downloadUrl.put(type, url);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 下载资源
		if (!SDTools.isExternalStorageWriteable()) {
			Toast.makeText(mActivity.get(), "您的手机没有sd卡,无法下载资源!",
					Toast.LENGTH_LONG).show();
		} else if (wifi == 1) { // 如果是wifi网络下载资源
			// When wifi is 1, resources download only if APNUtil.getMProxyType returns 2. When
			// wifi is anything else, they download on any network. In both cases a
			// getDownloadResType result of 0 means there is nothing to fetch.
			if (APNUtil.getMProxyType(mActivity.get()) == 2) { // 非wap网络下载资源
				int mType = ConstantValue.getDownloadResType();
				if (mType != 0) {
					DownLoadRes.downloadRes(mType);
				}
			}
		} else {
			int mType = ConstantValue.getDownloadResType();
			if (mType != 0) {
				DownLoadRes.downloadRes(mType);
			}
		}
	
	}
	
	/**
	 * Hook for subclasses. It receives every message that reaches the default branch, including
	 * timer ids after Lua has been notified.
	 */
	protected void onHandleMessage(Message msg) {
	}

	/**
	 * Reads a DialogMessage from msg.obj and shows an alert with one "Ok" button that only
	 * dismisses it.
	 */
	public void showDialog(Message msg) {
		DialogMessage dm = (DialogMessage) msg.obj;
		new AlertDialog.Builder(mActivity.get())
				.setTitle(dm.title)
				.setMessage(dm.message)
				.setPositiveButton(
						"Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/**
	 * The previous edit box is closed first, so two boxes never stay open at once and mEdit always
	 * refers to the visible one.
	 */
	private void showEditBoxDialog(Message msg) {
		EditBoxMessage ebm = (EditBoxMessage)msg.obj;
		closeIMEEdit();
		mEdit = new AppEditBoxDialog(mActivity.get(),
				ebm.title,
				ebm.content,
				ebm.inputMode,
				ebm.inputFlag,
				ebm.returnType,
				ebm.maxLength);
		mEdit.show();
	}

	/**
	 * Safe to call from any thread, because it only posts HANDLER_SHOW_EDITBOX_DIALOG. The dialog
	 * is then built on this handler's thread using the given title, content and maxLength.
	 */
	public void openIMEEdit(String content, String title, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new EditBoxMessage(title, content, 6,
				1,
				1, maxLength);
		sendMessage(msg);
	}

	/**
	 * Closes and forgets the current edit box. Calling it again, or with no box open, does
	 * nothing.
	 */
	public void closeIMEEdit() {
		if (mEdit != null) {
			mEdit.close();
			mEdit = null;
		}
	}

	/**
	 * Posts HANDLER_SHOW_DIALOG so that the alert is created on this handler's thread.
	 */
	public void showMessageBox(String title, String message) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message);
		sendMessage(msg);
	}

	/**
	 * Reads id and ms from the Lua dict "OSTimeout", with defaults 1000 and 1. An id outside
	 * [1000, 2000) is ignored. For example, id 1005 with ms 3000 is recorded and fires as message
	 * 1005 after 3 s, while id 2000 is dropped.
	 */
	public void SetTimeout() {
		int id  = AppActivity.dict_get_int("OSTimeout", "id", TIMEOUT_MSG_ID_BEGIN);
		int time = AppActivity.dict_get_int("OSTimeout", "ms", 1);
		if (id < TIMEOUT_MSG_ID_BEGIN || id >= TIMEOUT_MSG_ID_END) {
			return;
		}
		
		synchronized (mSyncMsgIds) {
			mTimeoutMsgIds.put(id, id);
		}
		
		sendEmptyMessageDelayed(id, time);
	}
	
	/**
	 * Cancels only a timer that is still pending. The id is removed from the map and its delayed
	 * message is taken off the queue, so Lua is not called for it.
	 */
	public void ClearTimeout() {
		int id  = AppActivity.dict_get_int("OSTimeout", "id", TIMEOUT_MSG_ID_BEGIN);
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);
				removeMessages(id);
			}
		}
	}
	
	/**
	 * Values below 0.1 are raised to 0.1, so 0.05 becomes 0.1 while 0.6 is kept. The new value
	 * takes effect when the modified LayoutParams are set back on the window.
	 */
	private void setScreenBrightness(float brightness) {
		if (brightness < 0.1) {
			brightness = 0.1f;
		}
		
		WindowManager.LayoutParams lp = AppActivity.mActivity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		AppActivity.mActivity.getWindow().setAttributes(lp);
	}
	/**
	 * 显示选择图片方式弹窗
	 * @param msg
	 */
	private void showSelectImageDialog(Message msg){
		// The Bundle is copied into a new Message because the dialog answers after handleMessage
		// has returned, and by then the looper has recycled the original message.
		final Message mImgMsg = new Message();
		mImgMsg.setData(msg.getData());
		final String[] items = {"相册","拍照"};
		new AlertDialog.Builder(AppActivity.mActivity)
		.setTitle("获取图片方式")
		.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 (the default choice) posts HANDLER_PHOTO_DATA and item 1 posts
				// HANDLER_CAMERA_DATA. The dialog is dismissed after any choice, so the copied
				// message is sent at most once.
				if(which == 0 ){
					mImgMsg.what = HANDLER_PHOTO_DATA;
					sendMessage(mImgMsg);
				}else if(which == 1){
					mImgMsg.what = HANDLER_CAMERA_DATA;
					sendMessage(mImgMsg);
				}
				dialog.dismiss();
			}
		}) 
		.show();
	}
	/**
	 * 上传图片到服务器
	 */
	private void uploadImage(Message msg){
		// The payload must carry url, api, uploadImageName and an integer type. UploadImage
		// reports back under kUploadImage.
		String uploadData = (String) msg.getData().get("data");
		try {
			JSONObject jsonObject = new JSONObject(uploadData);
			String url = jsonObject.getString("url");
			String api = jsonObject.getString("api");
			String uploadImageName = jsonObject.getString("uploadImageName");
			int type = jsonObject.getInt("type");
			UploadImage.toUploadImage((Game)GameActivity.mActivity, uploadImageName, api, url,kUploadImage,type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void loadAllSoundRes(final String allSound) {
		// When sound cannot be used, nothing is preloaded and no kLoadSoundRes reply is sent to
		// Lua.
		if(ConstantValue.isSoundCanUse != 1){
			System.out.println("声音资源不可用!");
		}else{
			ThreadTask.start(AppActivity.mActivity, "", false,
					new OnThreadTask() {
						private String sound = allSound;

						@Override
						public void onThreadRun() {
							try {
								// All "bgMusic" entries are preloaded before any "soundRes" entry.
								// A JSON error stops the rest of the preloading at that point and
								// is only printed.
								JSONObject jsonObject = new JSONObject(sound);
								JSONArray bgMusicArray = jsonObject
										.getJSONArray("bgMusic");

								String tmpStr = "";
								for (int i = 0; i < bgMusicArray.length(); i++) {
									tmpStr = bgMusicArray.getString(i);
									AppHelper.preloadBackgroundMusic(tmpStr);
								}

								JSONArray soundResArray = jsonObject
										.getJSONArray("soundRes");

								for (int i = 0; i < soundResArray.length(); i++) {
									tmpStr = soundResArray.getString(i);
									AppHelper.preloadEffect(tmpStr);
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
							// The completion reply {"status":1} is posted to the Lua thread under
							// kLoadSoundRes.
							AppActivity.mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
									treeMap.put("status", 1);
									String result = new JsonUtil(treeMap).toString();
									System.out.println("load finished");
									HandMachine.getHandMachine().luaCallEvent(kLoadSoundRes, result);
								}
							});

						}
					});
		}
	}
	/**
	 * Generic reply path: runs luaCallEvent(key, result) on the Lua thread, the same way the
	 * built-in branches reply.
	 */
	public void sendResultToLua(final String key,final String result){
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key,result);
			}
		});
	}
	
	/**
	 * Cancels notification 101695 and registers the download-complete receiver only if none is
	 * registered yet, so repeated calls do not register it twice.
	 */
	public void executeOnCreate(){
		NotificationManager nMgr = (NotificationManager)mActivity.get().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(101695);// onCreated时，取消通知
		if(updateReceiver ==null && !isUpdateRegister)
		{
			updateReceiver = new UpdateReceiver();
			mActivity.get().registerReceiver(updateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			isUpdateRegister = true;
		}
	}
	
	/**
	 * Stops PushService whenever the activity resumes and closes popup 6.
	 */
	public void executeOnResume() {
		Log.d("PushService", "回到游戏的时候终止service");
		Intent stopService = new Intent(this.mActivity.get(), PushService.class);
		this.mActivity.get().stopService(stopService);
		PopupwindowManager.getPopupwindowManager().closePopupWindow(6);
	}
	
	public void executeOnPause() {
	}
	
	/**
	 * Unregisters the receiver only if executeOnCreate registered it. The flag is cleared, but the
	 * field keeps the receiver object, so executeOnCreate will not register again on the same
	 * handler.
	 */
	public void executeOnDestory() {
		if (updateReceiver != null && isUpdateRegister) {
		    mActivity.get().unregisterReceiver(updateReceiver);
		    isUpdateRegister = false;
		}
	}
	
	/**
	 * Starts PushService with the delayTime extra only when HANDLER_BROKE_PUSH has stored a
	 * positive LAST_DELAYTIME.
	 */
	public void terminateProcess() {
		Log.d("PushService", "退出应用的时候启动计时器service1111111");
		if (PushService.LAST_DELAYTIME > 0) {
			Log.d("PushService", "退出应用的时候启动计时器service");
			// 启动service
			Intent intent = new Intent(AppActivity.mActivity, PushService.class);
			intent.putExtra("delayTime", PushService.LAST_DELAYTIME);
			AppActivity.mActivity.startService(intent);
		}
	}
	
	/**
	 * OnActivityResult 
	 * @param data
	 */
	public void onActivityResult(Intent data) {
		if (ConstantValue.simType == ConstantValue.TELEMOBIL) {
		}
	}
	
	public void startShare(int shareType){

	};
}
