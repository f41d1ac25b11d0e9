/*
 * Runs the game's landscape activity: it keeps the screen on and forwards each lifecycle step to
 * the PluginManager singleton and to MobclickAgent analytics. Deep links, login results and the
 * back and menu keys are turned into events that runOnLuaThread delivers through HandMachine. A
 * deep link's mid and fid query parameters become a JSON string in the inherited battleRoomID
 * field. onNewIntent sends that string at once as enterBattleRoom and then clears it. Image
 * picking goes in two steps: pickImages starts a request on a kept SaveImage, and onActivityResult
 * hands the result back to that same object.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.muti.plugins.PassUser;
import com.lanveria.plugin.PluginManager;
import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Game extends GameActivity {

	private SaveImage saveImage = null;

	private NetSwitchReceiver netReceiver = null;

	/**
	 * Request code for the passport login screen; a result with this code goes to the login branch
	 * of onActivityResult.
	 */
	public final static int LANVERIA_PASS_REQUEST_CODE = 100;

	/**
	 * Filled by initVersion; if the package lookup fails it stays 0, and versionName stays "".
	 */
	public static int versionCode = 0;// 版本号

	public static String versionName = ""; // 版本名称

	/**
	 * Registers this instance with PluginManager before onCreate. It also names the class and
	 * method that receive SDK calls.
	 */
	public Game() {
		PluginManager.getInstance().setActivity(this);
		PluginManager.getInstance().setSdkCallEntrance("com.lanveria.application.AppHandler", "OnSdkCall");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 在程序运行过程中保持屏幕一直点亮，屏幕不会因为超时而熄灭
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// CreateApp returns false while the lock screen restricts input. In that case nothing
		// below runs and netReceiver stays null, which is why onDestroy checks it.
		if (!CreateApp(savedInstanceState)) {
			finish();
			return;
		}
		MessageManager.getInstance().initialize(getApplicationContext());
		if (netReceiver == null) {
			netReceiver = new NetSwitchReceiver();
		}
		// Registered here and unregistered in onDestroy, so each created instance keeps one
		// registration.
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		UmengUtil.umengUpdateInit();
		PluginManager.getInstance().onCreate(savedInstanceState);

		getHandler().executeOnCreate();

		/** 处理启动应用 意图 */
		Intent intent = getIntent();
		String action = intent.getAction();

		// Parameters are read only from VIEW intents. For example, "?mid=7&fid=12" gives mid "7"
		// and iBattleRoomID "12". A missing mid becomes "" and a missing fid becomes "0".
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String mid = uri.getQueryParameter("mid");
				String fid = uri.getQueryParameter("fid");

				TreeMap<String, Object> json = new TreeMap<String, Object>();
				json.put("mid", mid != null ? mid : "");
				json.put("iBattleRoomID", fid != null ? fid : "0");
				battleRoomID = new JsonUtil(json).toString();
				Log.d("onBrowerLaunch", battleRoomID);
			}
		}
	}

	/**
	 * Shows the message both as a dialog and as a self-cancelling status bar notification.
	 * Notification id 0 is cancelled and reposted, so only the latest message stays.
	 */
	protected void showNotify(String title, String body) {
		Dialog dlg = new AlertDialog.Builder(this).setTitle(title).setMessage(body).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create();
		dlg.show();
		PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
		NotificationManager nmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification box = new Notification(android.R.drawable.stat_notify_chat, body, System.currentTimeMillis());
		box.flags |= Notification.FLAG_AUTO_CANCEL;
		box.setLatestEventInfo(this, title, body, pintent);
		nmanager.cancel(0);
		nmanager.notify(0, box);
	}

	/**
	 * super.OnBeforeLuaLoad fills mImagePath first, so getImagePath already holds the image
	 * directory when batchSaveBmp uses it.
	 */
	public void OnBeforeLuaLoad() {
		super.OnBeforeLuaLoad();
		// 初始化版本信息
		initVersion(this);
		SDTools.batchSaveBmp(this, getImagePath());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// ConstantValue.isTest is a static flag and is cleared on the first focus gain. Because of
		// that, changeMode(true) runs at most once while the flag stays false.
		if (ConstantValue.isTest && hasFocus) {
			ConstantValue.isTest = false;
			// 测试模式下的效果
			PassportData.changeMode(true);
		}
	}

	protected void onStart() {
		super.onStart();
		PluginManager.getInstance().onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so later getIntent calls see this link and not
		// the launch intent.
		setIntent(intent);
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String mid = uri.getQueryParameter("mid");
				String fid = uri.getQueryParameter("fid");

				TreeMap<String, Object> json = new TreeMap<String, Object>();
				json.put("mid", mid != null ? mid : "");
				json.put("iBattleRoomID", fid != null ? fid : "0");
				battleRoomID = new JsonUtil(json).toString();
				// The check reads the field through the static mActivity, which CreateApp set to
				// this activity. The JSON is copied into a final local before the field is
				// cleared, so the queued runnable still sends it.
				if (null != GameActivity.mActivity.battleRoomID && !GameActivity.mActivity.battleRoomID.isEmpty()) {
					final String jsondata = GameActivity.mActivity.battleRoomID;
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("enterBattleRoom", jsondata);
						}
					});
					GameActivity.mActivity.battleRoomID = "";
				}
			}
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PluginManager.getInstance().onResume();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PluginManager.getInstance().onPause();
	}

	protected void onStop() {
		super.onStop();
		PluginManager.getInstance().onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		PluginManager.getInstance().onDestroy();
	}

	/**
	 * PluginManager sees every result first, whatever its code. The superclass sees it last, after
	 * the image and login branches.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SaveImage.REQUEST_GALLERY:
					// The codes match the codes pickImages uses. saveImage is null if
					// pickImages never ran on this instance, and then the result is dropped.
					if (saveImage != null) {
						saveImage.saveBitmapImage(data);
					}
					break;
				case SaveImage.REQUEST_CAMERA:
					if (saveImage != null) {
						saveImage.cropImage(data);
					}
					break;
			}
		}

		// An OK result sends the PassUser profile as SpiderLogin JSON, with null strings turned
		// into "". Result code 1 sends VisitorLogin with no data. A cancel is ignored, and any
		// other code shows a retry toast.
		if (requestCode == LANVERIA_PASS_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.d("SAMPLE_PASS", "通行证登录成功");

				PassUser pu = PassUser.getInstance();

				TreeMap<String, Object> json = new TreeMap<String, Object>();
				json.put("avatar", pu.getAvatar() == null ? "" : pu.getAvatar());
				json.put("city", pu.getCity() == null ? "" : pu.getCity());
				json.put("code", pu.getCode());
				json.put("country", pu.getCountry() == null ? "" : pu.getCountry());
				json.put("gender", pu.getGender());
				json.put("province", pu.getProvince() == null ? "" : pu.getProvince());
				json.put("sig", pu.getSig() == null ? "" : pu.getSig());
				json.put("bid", pu.getBid());
				json.put("email", pu.getEmail() == null ? "" : pu.getEmail());
				json.put("phone", pu.getPhone() == null ? "" : pu.getPhone());
				json.put("deviceType", pu.getType() == null ? "" : pu.getType());
				json.put("isLogined", pu.isLogined());
				final String loginInfo = new JsonUtil(json).toString();
				Log.d("SAMPLE_PASS", "onActivityResult isLogined:" + pu.isLogined());
				runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("SpiderLogin", loginInfo);
					}
				});
			} else {
				if (resultCode == 1) {
					Log.d("SAMPLE_PASS", "onActivityResult 游客登录");
					runOnLuaThread(new Runnable() {
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("VisitorLogin", null);
						}
					});
				} else if (resultCode == RESULT_CANCELED) {
				} else {
					Log.d("SAMPLE_PASS", "onActivityResult 未知结果");
					Toast.makeText(Game.mActivity, "示例通行证登陆异常，请您重试", Toast.LENGTH_LONG).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 调用本地图片
	 */
	public void pickImages(Message msg, int code) {
		// SaveImage is created on first use and kept, so onActivityResult can deliver into the
		// same instance. Codes other than the gallery's and the camera's do nothing. Bad JSON or a missing
		// saveImageName is only logged.
		if (saveImage == null) {
			saveImage = new SaveImage(this, "SaveImage");
		}
		Bundle bundle = msg.getData();
		String data = (String) bundle.get("data");
		try {
			JSONObject json = new JSONObject(data);
			String imgName = json.getString("saveImageName");
			switch (code) {
				case SaveImage.REQUEST_GALLERY:
					saveImage.pickImageFromGallery(imgName);
					break;
				case SaveImage.REQUEST_CAMERA:
					saveImage.pickImageFromCamera(imgName);
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back and menu are consumed: the key code goes to HandMachine.handle and true is returned.
	 * Any other key returns false.
	 */
	protected boolean onHandleKeyDown(final int keyCode, KeyEvent event) {
		boolean retVal = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				runOnLuaThread(new Runnable() {
					public void run() {
						HandMachine.getHandMachine().handle(keyCode, "");
					}
				});
				retVal = true;
				break;
		}
		return retVal;
	}

	/**
	 * Confirming the dialog calls terminateProcess, which kills the app process.
	 */
	protected void showdialog() {
		Dialog dlg = new AlertDialog.Builder(this).setTitle("提示").setMessage("你的手机没有sd卡,游戏不支持").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				terminateProcess();
			}
		}).create();
		dlg.show();
	}

	/**
	 * Uses the package manager of con but the package name of GameActivity.mActivity. If the
	 * lookup fails, the exception is only logged and the static version fields keep their old
	 * values.
	 */
	public void initVersion(Context con) {
		PackageManager pm = con.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(GameActivity.mActivity.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			Log.i("", e.toString());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The landscape request is applied again after every configuration change.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
