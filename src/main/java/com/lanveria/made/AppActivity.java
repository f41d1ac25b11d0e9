/*
 * Hosts a GL surface and bridges Android to a native Lua runtime loaded from two native libraries.
 * Unless the lock screen restricts input, onCreate initializes AppHelper, shows or dismisses a
 * start dialog, reads channel meta-data into ConstantValue, inflates the layout and creates a
 * MainHandler. Static wrappers forward key/value and dictionary access and Lua calls to native
 * methods only when called on the GL thread. Other threads reach that thread through
 * runOnLuaThread. The static mActivity and mHandler tie the instance to these static entry points,
 * and the audio calls delegate to AppHelper.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanveria.application.AppHelper;
import com.lanveria.application.ConstantValue;
import com.lanveria.engine.made.AppEditBoxDialog;
import com.lanveria.engine.made.AppGLSurfaceView;
import com.lanveria.engine.made.AppRenderer;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.handler.MainHandler;
import com.lanveria.payment.R;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class AppActivity extends Activity {
	/**
	 * Stays null until setContentView and findViewById run in onCreate; checkThread and
	 * runOnLuaThread depend on it.
	 */
	public AppGLSurfaceView mGLView = null;
	private AppEditBoxDialog mEdit = null;
	/**
	 * Static and shared by all the static bridge methods; each onCreate that gets past the
	 * lock-screen check replaces it.
	 */
	private static AppHandler mHandler;
	/**
	 * Set at the start of onCreate so static code such as checkThread and getHandler can reach the
	 * live instance.
	 */
	public static AppActivity mActivity;
	/**
	 * Empty until OnBeforeLuaLoad runs; after that, a non-empty value always ends with
	 * File.separator.
	 */
	private String mImagePath = "";
	private String mAudioPath = "";

	static {
		// Loaded once when the class initializes, so the native methods declared at the end
		// resolve; a missing library fails with UnsatisfiedLinkError.
		System.loadLibrary("lua");
		System.loadLibrary("lanveria15");
	}

	public static class IllegalThreadException extends Exception {

		private static final long serialVersionUID = 5014653039158031528L;
		/**
		 * getError returns this default unless the message constructor replaced it; the no-arg
		 * constructor leaves getMessage null.
		 */
		private String mistake = "can't call this function by current thread";

		public IllegalThreadException() {

		}

		public IllegalThreadException(String message) {
			super(message);
			this.mistake = message;
		}

		public String getError() {
			return this.mistake;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		KeyguardManager mKeyguardManager = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);
		// On a locked screen the activity finishes at once and skips all setup, so mGLView stays
		// null and mHandler keeps any earlier value.
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			finish();
		} else {
			AppHelper.init(this);


			// A null bundle means a fresh launch, which shows the start dialog; a recreated
			// activity dismisses it instead.
			if (savedInstanceState == null) {
				AppHelper.showStartDialog();
			} else {
				AppHelper.dismissStartDialog();
			}
			// Channel data and ConstantValue.initData are filled before the layout and GL view are
			// created.
			InitData();
			setContentView(R.layout.main);
			mGLView = (AppGLSurfaceView) findViewById(com.lanveria.errenmajiang.R.id.gl_surfaceview);
			if (null != mGLView) {
				mGLView.requestFocus();
			}

			// Created last; getHandler builds one on demand if it is asked for earlier.
			mHandler = new MainHandler(this);

		}
	}

	/**
	 * Lazily creates the handler on mActivity when none exists, so static callers get a handler
	 * even before onCreate reaches its last step.
	 */
	public static AppHandler getHandler() {
		if (null == mHandler) {
			mHandler = new MainHandler(mActivity);
		}

		return mHandler;
	}

	public void InitData() {
		ConstantValue.package_name = getApplication().getPackageName();
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					ConstantValue.package_name, PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// CHANNEL meta-data is split on '-'. For example, "a-b-c" gives appid "a", appkey "b"
			// and api "c", and any later parts are ignored; a missing part gives "". If CHANNEL is
			// missing or empty, the existing ConstantValue fields are left untouched.
			String channel = bundle == null || bundle.get("CHANNEL") == null ? ""
					: bundle.get("CHANNEL").toString();
			if (null != channel && !"".equals(channel)) {
				String[] values = channel.split("-");
				ConstantValue.appid = values.length < 1 ? "" : values[0];
				ConstantValue.appkey = values.length < 2 ? "" : values[1];
				ConstantValue.api = values.length < 3 ? "" : values[2];
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Turns the checked exception into an unchecked one, which aborts onCreate.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		// Runs whether or not CHANNEL was present, after the appid, appkey and api fields are
		// settled.
		ConstantValue.initData(this);

	}

	/**
	 * Collects version, paths, locale, a UUID and the device id, and writes them under the
	 * "android_app_info" dictionary. It calls the native dictSet methods directly, without the
	 * checkThread test that the dict_set_* wrappers apply.
	 */
	public void OnSetEnv() {
		String packageName = AppActivity.this.getPackageName();
		PackageManager pm = getApplication().getPackageManager();
		ApplicationInfo appInfo = null;
		PackageInfo packageInfo = null;
		try {
			appInfo = pm.getApplicationInfo(packageName, 0);
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ie) {
		}
		int iVernum = packageInfo.versionCode;
		String szVername = packageInfo.versionName;
		String szApkPath = appInfo.sourceDir;
		String szLibPath = getApplicationInfo().dataDir + "/lib";
		String szFilesPath = getApplication().getFilesDir().toString();
		String szSdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String szLanguage = Locale.getDefault().getLanguage();
		String szCountry = Locale.getDefault().getCountry();
		// A new random UUID is generated on every call, so the stored value changes each time this
		// runs.
		String szUUID = UUID.randomUUID().toString();
		TelephonyManager vPhone = (TelephonyManager) AppActivity.mActivity
				.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays empty when no telephony service is returned.
		String szDeviceid = "";
		if (vPhone != null) {
			szDeviceid = vPhone.getDeviceId();
		}
		dictSetInt("android_app_info", "version_code", iVernum);
		dictSetString("android_app_info", "version_name", szVername);
		dictSetString("android_app_info", "packages", packageName);
		dictSetString("android_app_info", "apk_path", szApkPath);
		dictSetString("android_app_info", "lib_path", szLibPath);
		dictSetString("android_app_info", "files_path", szFilesPath);
		dictSetString("android_app_info", "sd_path", szSdcardPath);
		dictSetString("android_app_info", "lang", szLanguage);
		dictSetString("android_app_info", "country", szCountry);
		dictSetString("android_app_info", "uuid", szUUID);
		dictSetString("android_app_info", "device_id", szDeviceid);
	}

	/**
	 * Reads the storage paths through sys_get_string, which gives null off the GL thread. A
	 * separator is appended only to non-empty values, so "res/img" becomes "res/img/" while "" and
	 * null are kept as they are.
	 */
	protected void OnBeforeLuaLoad() {
		mImagePath = sys_get_string("storage_images");
		if (mImagePath != null && mImagePath.length() > 0) {
			mImagePath = mImagePath + File.separator;
		}
		System.out.println("图片文件路径" + mImagePath);
		mAudioPath = sys_get_string("storage_audio");
		if (mAudioPath != null && mAudioPath.length() > 0) {
			mAudioPath = mAudioPath + File.separator;
		}
		ConstantValue.initResStatus();
		System.out.println("音效文件路径" + mAudioPath);
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getAudioPath() {
		return mAudioPath;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		AppHelper.onResume();
		if (null != mGLView) {
			mGLView.onResume();
		}
		// The handler is told of the resume after the GL view has resumed.
		mHandler.executeOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.onPause();
		if (null != mGLView) {
			mGLView.onPause();
		}
		KeyguardManager km = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Reports lost focus (0) to Lua when the pause happens while the lock screen is
		// restricting input.
		if (km.inKeyguardRestrictedInputMode()) {
			noticeWindowFocus(0);
		}
		mHandler.executeOnPause();
	}

	@Override
	protected void onStop() {
		System.out.println("onStop");
		super.onStop();
		// Lost focus is reported on every stop; onWindowFocusChanged only reports focus gained
		// (1).
		noticeWindowFocus(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mHandler is still null when onCreate finished on a locked screen.
		if (mHandler != null) {
			mHandler.executeOnDestory();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AppHelper.onRestart();
		// Closes the start dialog 1000 ms after a restart.
		mHandler.sendEmptyMessageDelayed(AppHandler.HANDLER_CLOSE_START_DIALOG, 1000);
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		// Always returns false.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// No dialog is created for any id.
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			noticeWindowFocus(1);
		}
	}

	/**
	 * Queues the work on the GL thread, so dict_set_int and call_lua pass checkThread there. It
	 * stores status in WindowFocus.status, calls the Lua function WindowFocusChanged, and then
	 * asks the handler to close the loading dialog 1000 ms later. Nothing is queued if mGLView is
	 * null.
	 */
	public void noticeWindowFocus(final int status) {
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				dict_set_int("WindowFocus", "status", status);
				call_lua("WindowFocusChanged");
				mHandler.sendEmptyMessageDelayed(AppHandler.HANDLER_CLOSE_LOADBACK_DIALOG, 1000);
			}
		});
	}

	protected void onBeforeInitGL(Bundle savedInstanceState) {
		return;
	}

	/**
	 * Fires the Lua event PlayButtonEffect with no argument, on the GL thread.
	 */
	public void playButtonEffect() {
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("PlayButtonEffect",
						null);
			}
		});
	}

	/**
	 * Each sys_set_* wrapper returns -1 off the GL thread; otherwise it returns the native result.
	 */
	public static int sys_set_int(String key, int val) {
		return checkThread() == false ? -1 : sysSetInt(key, val);
	}

	public static int sys_set_double(String key, double val) {
		return checkThread() == false ? -1 : sysSetDouble(key, val);
	}

	public static int sys_set_string(String key, String val) {
		return checkThread() == false ? -1 : sysSetString(key, val);
	}

	/**
	 * Getters return the caller's def unchanged off the GL thread; string getters return null.
	 */
	public static int sys_get_int(String key, int def) {
		return checkThread() == false ? def : sysGetInt(key, def);
	}

	public static double sys_get_double(String key, double def) {
		return checkThread() == false ? def : sysGetDouble(key, def);
	}

	public static String sys_get_string(String key) {
		return checkThread() == false ? null : sysGetString(key);
	}

	/**
	 * The dict_* wrappers address a value by key and subkey and use the same thread rule, -1 for
	 * setters and def or null for getters.
	 */
	public static int dict_set_int(String key, String subkey, int value) {
		return checkThread() == false ? -1 : dictSetInt(key, subkey, value);
	}

	public static int dict_set_double(String key, String subkey, double value) {
		return checkThread() == false ? -1 : dictSetDouble(key, subkey, value);
	}

	public static int dict_set_string(String key, String subkey, String value) {
		return checkThread() == false ? -1 : dictSetString(key, subkey, value);
	}

	public static int dict_get_int(String key, String subkey, int def) {
		return checkThread() == false ? def : dictGetInt(key, subkey, def);
	}

	public static double dict_get_double(String key, String subkey, double def) {
		return checkThread() == false ? def : dictGetDouble(key, subkey, def);
	}

	public static String dict_get_string(String key, String subkey) {
		return checkThread() == false ? null : dictGetString(key, subkey);
	}

	public static int dict_delete(String key) {
		return checkThread() == false ? -1 : dictDelete(key);
	}

	/**
	 * Runs the named Lua command only on the GL thread; otherwise it returns -1 without calling
	 * native code.
	 */
	public static int call_lua(String cmd) {
		return checkThread() == false ? -1 : callLua(cmd);
	}

	/**
	 * True only when an activity exists and its GL view reports that the caller is on its GL
	 * thread.
	 */
	public static boolean checkThread() {
		return (AppActivity.mActivity != null && AppActivity.mActivity.mGLView
				.isGLThread());
	}

	/**
	 * Delegates to the shared handler, so mHandler must already be set.
	 */
	public static void openIMEEdit(final String old, final String tips,
			final int maxlen, final int bg, final int textColor,
			final int keyword) {
		mHandler.openIMEEdit(old, tips, maxlen, bg, textColor, keyword);
	}

	public static void closeIMEEdit() {
		mHandler.closeIMEEdit();
	}

	public static void showMessageBox(final String title, final String msg) {
		// Only an exact "FATAL" title is shown; every other message box is ignored.
		if (title.compareTo("FATAL") == 0) {
			mHandler.showMessageBox(title, msg);
		}
	}

	public static void setAnimationInterval(double interval) {
		// seconds to nanoseconds
		AppRenderer.animationInterval = (long) (interval * 1E9);
	}


	/**
	 * The music and effect calls below forward unchanged to AppHelper.
	 */
	public static void preloadBackgroundMusic(String path) {
		AppHelper.preloadBackgroundMusic(path);
	}

	public static void playBackgroundMusic(String path, boolean isLoop) {
		AppHelper.playBackgroundMusic(path, isLoop);
	}

	public static void stopBackgroundMusic() {
		AppHelper.stopBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		AppHelper.pauseBackgroundMusic();
	}

	public static void resumeBackgroundMusic() {
		AppHelper.resumeBackgroundMusic();
	}

	public static void rewindBackgroundMusic() {
		AppHelper.rewindBackgroundMusic();
	}

	public static boolean isBackgroundMusicPlaying() {
		return AppHelper.isBackgroundMusicPlaying();
	}

	public static float getBackgroundMusicVolume() {
		return AppHelper.getBackgroundMusicVolume();
	}

	public static void setBackgroundMusicVolume(float volume) {
		AppHelper.setBackgroundMusicVolume(volume);
	}

	/**
	 * The returned id is what stopEffect, pauseEffect and resumeEffect take.
	 */
	public static int playEffect(String path, boolean isLoop) {
		return AppHelper.playEffect(path, isLoop);
	}

	public static void stopEffect(int soundId) {
		AppHelper.stopEffect(soundId);
	}

	public static void pauseEffect(int soundId) {
		AppHelper.pauseEffect(soundId);
	}

	public static void resumeEffect(int soundId) {
		AppHelper.resumeEffect(soundId);
	}

	public static float getEffectsVolume() {
		return AppHelper.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		AppHelper.setEffectsVolume(volume);
	}

	public static void preloadEffect(String path) {
		AppHelper.preloadEffect(path);
	}

	public static void unloadEffect(String path) {
		AppHelper.unloadEffect(path);
	}

	public static void stopAllEffects() {
		AppHelper.stopAllEffects();
	}

	public static void pauseAllEffects() {
		AppHelper.pauseAllEffects();
	}

	public static void resumeAllEffects() {
		AppHelper.resumeAllEffects();
	}

	public static void end() {
		AppHelper.end();
	}

	/**
	 * Cleanup runs in order: finish the activity, release AppHelper, remove a pending download
	 * when a manager exists and the id is non-zero, clear isInGame, and let the handler terminate.
	 * Killing the process comes last so all earlier steps run first.
	 */
	public static void terminateProcess() {
		if (mActivity != null) {
			mActivity.finish();
		}
		AppHelper.release();
		if(ConstantValue.downloadManager != null && ConstantValue.mDownloadId != 0){
			System.out.println("移除掉下载");
			ConstantValue.downloadManager.remove(ConstantValue.mDownloadId);
		}
		ConstantValue.isInGame = false;
		mHandler.terminateProcess();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void runOnLuaThread(Runnable runnable) {
		if (null != mGLView) {
			// queueEvent runs the runnable later on the GL thread; without a GL view the runnable
			// is dropped.
			mGLView.queueEvent(runnable);
		}
	}

	public void startShotcut(int x, int y, int width, int height) {
		// Captures the given rectangle only when external storage is writable; otherwise it shows
		// a toast and takes no capture.
		if (SDTools.isExternalStorageWriteable()) {
			Log.i("share", "开始截图");
			if (null != mGLView) {
				mGLView.shotcut(x, y, width, height);
			}
		} else {
			Toast.makeText(AppActivity.mActivity, "抱歉，未检测到sd卡，无法使用分享功能",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * These are implemented in the libraries loaded by the static block. Apart from OnSetEnv, they
	 * are reached only through the thread-checked wrappers above.
	 */
	private static native int sysSetInt(final String key, final int val);

	private static native int sysSetDouble(final String key, final double val);

	private static native int sysSetString(final String key, final String val);

	private static native int sysGetInt(final String key, final int def);

	private static native double sysGetDouble(final String key, final double def);

	private static native String sysGetString(final String key);

	private static native int dictSetInt(final String key, final String subKey,
			final int val);

	private static native int dictSetDouble(final String key,
			final String subKey, final double val);

	private static native int dictSetString(final String key,
			final String subKey, final String val);

	private static native int dictGetInt(final String key, final String subKey,
			final int def);

	private static native double dictGetDouble(final String key,
			final String subKey, final double def);

	private static native String dictGetString(final String key,
			final String subKey);

	private static native int dictDelete(final String key);

	private static native int callLua(final String str);

	/**
	 * Public and called without any thread check, unlike the wrapped natives.
	 */
	public static native void nativeCloseIme(final String text, final int bg);
}
