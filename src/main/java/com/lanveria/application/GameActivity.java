/*
 * Serves as the base game activity on top of the engine's AppActivity and holds shared static
 * state: mActivity, mHandler and mGLView. CreateApp must run first. It stores the instance,
 * measures the screen, sets up AppHelper and ConstantValue, and creates the MainHandler that the
 * lifecycle methods call later. OnSetEnv publishes package, path, locale and device values into
 * Dict. OnBeforeLuaLoad reads the image and audio directories back from Sys. Focus changes reach
 * Lua as a Dict status followed by a WindowFocusChanged call. Screenshots are taken on the GL
 * thread, and the result goes back through the handler.
 */
package com.lanveria.application;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.engine.common.UploadDumpFile;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.AppGLSurfaceView;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.GhostLib;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.handler.MainHandler;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * 类似于游戏主窗口
 * */
public class GameActivity extends AppActivity {
	private final static int HANDLER_SHOW_DIALOG = 1;
	private final static int HANDLER_SHOW_EDIT = 2;
	public static final int HANDLER_OPENGL_NOT_SUPPORT = 3; // opengl不支持的时候显示的提示
	public static final int HANDLER_HTTPPOST_TIMEOUT = 4; // httppost超时
	public static final int HANDLER_HTTPGET_UPDATE_TIMEOUT = 5; // 检查版本更新超时
	public static final int HANDLER_BACKGROUND_REMAIN = 6;
	/**
	 * 300000 ms equals 5 minutes.
	 */
	private static final int BACKGROUND_MAX_MS = 300000; // 5分钟
	/**
	 * Set in CreateApp, so it points to the most recently created instance. The static helpers and
	 * subclasses reach the activity through it.
	 */
	public static GameActivity mActivity;
	/**
	 * Stays null until CreateApp reaches its end, unless getHandler creates one earlier.
	 */
	private static AppHandler mHandler;
	public static AppGLSurfaceView mGLView = null;
	public int mWidth = 0;
	public int mHeight = 0;
	/**
	 * Holds a deep-link JSON string while one is pending; "" means none.
	 */
	public String battleRoomID = "";
	/**
	 * Both UUID fields get fresh random values for each new instance, so they change whenever the
	 * activity is recreated.
	 */
	String mUUID = UUID.randomUUID().toString();
	private String mImagePath = "";
	private String mAudioPath = "";
	private String uuid = UUID.randomUUID().toString();

	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	/**
	 * mActivity is set before anything else because UploadDumpFile and later static calls read it.
	 * A locked screen returns false before the screen is measured or mHandler is created.
	 */
	public boolean CreateApp(Bundle savedInstanceState) {
		mActivity = this;

		getGLView().queueEvent(new Runnable() {
			public void run() {
				GhostLib.setOrientation(2);
			}
		});

		UploadDumpFile.getInstance().execute(GameActivity.mActivity, "10");
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			return false;
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		mGLView = AppActivity.getInstance().getGLView();
		if (mGLView != null)
			mGLView.requestFocus();

		AppHelper.init(this);// 初始化各个部件
		// The start dialog appears only on a fresh start while the Lua VM is not ready. A restored
		// state or a ready VM dismisses it instead.
		if (savedInstanceState == null && !ConstantValue.isLuaVMready) {
			AppHelper.showStartDialog();
		} else {
			AppHelper.dismissStartDialog();
		}

		InitData();
		// Always replaces the handler, even one that getHandler created lazily before this point.
		mHandler = new MainHandler(this);
		return true;
	}

	/**
	 * Creates a MainHandler on demand with the current mActivity, so a caller can get a handler
	 * before CreateApp finishes.
	 */
	public static AppHandler getHandler() {
		if (mHandler == null)
			mHandler = new MainHandler(mActivity);
		return mHandler;
	}

	/**
	 * 初始化引擎选项数据
	 */
	public void InitData() {
		String pkName = getApplication().getPackageName();
		try {
			ConstantValue.package_name = pkName;
			ApplicationInfo mApplicationInfo = getPackageManager().getApplicationInfo(pkName, PackageManager.GET_META_DATA);
			Object channel = mApplicationInfo.metaData == null ? null : mApplicationInfo.metaData.get("CHANNEL");
			if (null != channel && !"".equals(channel)) {
				// The CHANNEL value is split on "-" into appid, appkey and api. For example
				// "a-b-c" gives appid "a", appkey "b", api "c"; a missing part gives "".
				String[] cid = channel.toString().split("-");
				ConstantValue.appid = cid.length < 1 ? "" : cid[0];
				ConstantValue.appkey = cid.length < 2 ? "" : cid[1];
				ConstantValue.api = cid.length < 3 ? "" : cid[2];
			}
			ConstantValue.initData(GameActivity.this);

		} catch (NameNotFoundException e) {
			// A missing package is turned into an unchecked exception, which stops startup.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
	}

	/**
	 * Writes the app environment under the "android_app_info" group of Dict. deviceId stays ""
	 * when no telephony service is available.
	 */
	public void OnSetEnv() {
		super.OnSetEnv();
		String strPackageName = getPackageName();
		ApplicationInfo appInfo = null;
		PackageInfo packInfo = null;
		PackageManager packMgmr = getApplication().getPackageManager();
		try {
			appInfo = packMgmr.getApplicationInfo(strPackageName, 0);
			packInfo = packMgmr.getPackageInfo(strPackageName, 0);
		} catch (NameNotFoundException e) {
		}

		int versionCode = packInfo.versionCode;
		String versionName = packInfo.versionName;
		String apkFilePath = appInfo.sourceDir;
		String libraryPath = getApplicationInfo().dataDir + "/lib";
		String strFilePath = getApplication().getFilesDir().toString();
		String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String strLang = Locale.getDefault().getLanguage();
		String strCountry = Locale.getDefault().getCountry();
		String deviceId = "";

		// 设置DeviceId
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			deviceId = telephonyManager.getDeviceId();
		}
		// 设置APP的环境变量信息
		Dict.setInt("android_app_info", "version_code", versionCode);
		Dict.setString("android_app_info", "version_name", versionName);
		Dict.setString("android_app_info", "packages", strPackageName);
		Dict.setString("android_app_info", "apk_path", apkFilePath);
		Dict.setString("android_app_info", "lib_path", libraryPath);
		Dict.setString("android_app_info", "files_path", strFilePath);
		Dict.setString("android_app_info", "sd_path", strSDPath);
		Dict.setString("android_app_info", "lang", strLang);
		Dict.setString("android_app_info", "country", strCountry);
		Dict.setString("android_app_info", "uuid", uuid);
		Dict.setString("android_app_info", "device_id", deviceId);
		// This second write of "uuid" overwrites the one above, so Dict ends up holding mUUID.
		Dict.setString("android_app_info", "uuid", mUUID);
	}

	/**
	 * A separator is added only to a non-empty path. For example, "/x/images" becomes
	 * "/x/images/", while null or "" stays as it is. initResStatus runs after both paths are set.
	 */
	public void OnBeforeLuaLoad() {
		super.OnBeforeLuaLoad();
		// 初始化图片的文件地址 字符串前缀 + 文件名称
		mImagePath = Sys.getString("storage_user_images");
		if (mImagePath != null && mImagePath.length() > 0)
			mImagePath = mImagePath + File.separator;
		System.out.println("图片文件路径" + mImagePath);

		// 初始化音效文件地址
		mAudioPath = Sys.getString("storage_user_audio");
		if (mAudioPath != null && mAudioPath.length() > 0)
			mAudioPath = mAudioPath + File.separator;

		// update status
		ConstantValue.initResStatus();
		System.out.println("音效文件路径" + mAudioPath);

	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getAudioPath() {
		return mAudioPath;
	}

	protected void onStart() {
		super.onStart();
		AppHelper.onStart();
	}

	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		AppHelper.onResume();
		if (mGLView != null)
			mGLView.onResume();
		mHandler.executeOnResume();
	}

	protected void onPause() {
		super.onPause();
		AppHelper.onPause();
		if (mGLView != null)
			mGLView.onPause();
		// When paused on the lock screen, Lua is told focus 0 right away. onStop always reports 0,
		// and a focus gain reports 1.
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			noticeWindowFocus(0);
		}
		mHandler.executeOnPause();
	}

	protected void onStop() {
		System.out.println("onStop");
		super.onStop();
		noticeWindowFocus(0);
	}

	public void OnLuaCall() {
		super.OnLuaCall();
		getHandler().OnLuaCall();
	}

	protected void onDestroy() {
		super.onDestroy();
		// mHandler is still null when the first start ended on a locked screen.
		if (mHandler != null) {
			mHandler.executeOnDestory();
		}
	}

	protected void onRestart() {
		super.onRestart();
		AppHelper.onRestart();

		// The start dialog is closed one second after every restart.
		mHandler.sendEmptyMessageDelayed(AppHandler.HANDLER_CLOSE_START_DIALOG, 1000);
	}

	/**
	 * The base activity handles no keys; Game overrides this.
	 */
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected Dialog onCreateDialog(int id) {
		return null;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			noticeWindowFocus(1);
		}
	}

	public void noticeWindowFocus(final int status) {
		// The status is written to Dict before WindowFocusChanged runs, so the Lua handler reads
		// the new value; then the loading dialog is closed.
		runOnLuaThread(new Runnable() {
			public void run() {
				Dict.setInt("WindowFocus", "status", status);
				Sys.callLua("WindowFocusChanged");
				mHandler.sendEmptyMessageDelayed(AppHandler.HANDLER_CLOSE_LOADBACK_DIALOG, 1000);
			}
		});
	}

	protected void onBeforeInitGL(Bundle savedInstanceState) {
	}

	public void playButtonEffect() {
		runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("PlayButtonEffect", null);
			}
		});
	}

	/**
	 * The no-argument constructor puts its text only in mistake, so getMessage is null and
	 * getError returns that text.
	 */
	public static class IllegalThreadException extends Exception {
		private static final long serialVersionUID = 5014653039158031528L;
		private String mistake;

		public IllegalThreadException() {
			mistake = "can't call this function by current thread";
		}

		public IllegalThreadException(String err) {
			super(err);
			mistake = err;
		}

		public String getError() {
			return mistake;
		}
	}

	/**
	 * Only the exact title "FATAL" reaches the handler; any other message is dropped.
	 */
	public static void showMessageBox(String title, String message) {
		if (title.compareTo("FATAL") == 0) {
			mHandler.showMessageBox(title, message);
		}
	}

	public static void end() {
		AppSound.end();
	}

	/**
	 * Finishes the activity and removes a pending download when its id is non-zero. It then clears
	 * isInGame and lets the handler clean up. Killing the process comes last, because no code
	 * after it runs.
	 */
	public static void terminateProcess() {
		if (mActivity != null) {
			mActivity.finish();
		}
		if (ConstantValue.downloadManager != null && ConstantValue.mDownloadId != 0) {
			System.out.println("移除掉下载");
			ConstantValue.downloadManager.remove(ConstantValue.mDownloadId);
		}
		ConstantValue.isInGame = false;
		mHandler.terminateProcess();

		Process.killProcess(Process.myPid());
	}

	public void runOnLuaThread(Runnable ra) {
		super.runOnLuaThread(ra);
	}

	/**
	 * Captures the full AppHelper screen size. Nothing happens without a GL view, and a toast
	 * appears when external storage is not writable.
	 */
	public void startShotcut(final String filePath, final ScreenShotListener listener) {
		if (SDTools.isExternalStorageWriteable()) {
			if (null != mGLView) {
				Toast.makeText(GameActivity.mActivity, "正在截图...", Toast.LENGTH_SHORT).show();
				shotcut(0, 0, AppHelper.mWidth, AppHelper.mHeight, listener);
			}
		} else {
			Toast.makeText(GameActivity.mActivity, "抱歉，未检测到sd卡，无法使用分享功能", Toast.LENGTH_SHORT).show();
		}
	}

	public void shotcut(final int x, final int y, final int width, final int height, final ScreenShotListener listener) {
		if (null != mGLView) {
			// The capture is queued on the GL thread. HANDLER_RESTART_SHARE carries the listener and is sent
			// only if the capture succeeds, so on failure the listener is never called.
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					boolean result = ScreenShot.quickShotcut(x, y, width, height);
					if (result) {
						Message message = new Message();
						message.what = AppHandler.HANDLER_RESTART_SHARE;
						// Carries the share target saved in ScreenShot, so the handler knows where
						// the capture goes.
						message.arg1 = ScreenShot.pendingShareTarget;
						message.obj = listener;
						GameActivity.getHandler().sendMessage(message);
					}
				}
			});
		}
	}

	/**
	 * Receives the captured bitmap and its file path once a screenshot has been taken.
	 */
	public interface ScreenShotListener {
		void onScreenShotFinish(Bitmap bitmap, String filePath);
	}
}
