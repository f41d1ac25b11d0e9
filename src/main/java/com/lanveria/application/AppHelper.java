/*
 * Keeps the app-wide screen size and context, manages two full-screen dialogs, and passes sound
 * calls through to the engine's player. init must run first with an Activity, because it records
 * the display size and the context that later dialog calls cast to Activity. The start and loading
 * dialogs are created lazily, dismissed and nulled, and onStart shows them again at the recorded
 * size while they are still referenced. A file-existence check exchanges its input and result with
 * Lua-side code through Dict, and share success is reported to Lua on its own thread.
 */
package com.lanveria.application;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.R;
import com.lanveria.made.AppStartDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper{

	private static AppStartDialog mStartDialog;
	private static AppStartDialog mLoadingDialog;
	/**
	 * Set only by init; showStartDialog has no null check and casts this to Activity, so it must
	 * be called after init.
	 */
	private static Context sContext=null;
	/**
	 * Full display size in pixels recorded by init; onStart stretches the dialogs to it, and
	 * ConstantValue.initData joins it as width*height, e.g. 720*1280.
	 */
	public static int mWidth=0;
	public static int mHeight=0;
	
	public static void init(Context pContext){
		DisplayMetrics metrics = new DisplayMetrics(); 
		((Activity)pContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);   
		mWidth=metrics.widthPixels;
		mHeight=metrics.heightPixels;
		sContext=pContext;
	}
	public static void enableAccelerometer() {
		
	}
	public static void setAccelerometerInterval(float interval) {
		
	}
	public static void disableAccelerometer() {
		
	}
	/**
	 * Does nothing while a start dialog is still referenced, so repeated calls show only one;
	 * dismissStartDialog clears the reference so another can be made.
	 */
	public static void showStartDialog(){
		if(mStartDialog==null){
			mStartDialog=new AppStartDialog((Activity)sContext);
			mStartDialog.show();
		}
	}
	public static void dismissStartDialog(){
		if(mStartDialog!=null){
			if(mStartDialog.isShowing()){
				mStartDialog.dismiss();
			}
			mStartDialog=null;
		}
	}
	/**
	 * Creates the loading dialog on the first call and shows it; onStart shows it again until it
	 * is dismissed.
	 */
	public static void showLoadingDialog(){
		if(sContext==null) return;
		
		if(mLoadingDialog==null){
			mLoadingDialog=new AppStartDialog((Activity)sContext, R.layout.load_back);
		}
		mLoadingDialog.show();
	}
	public static void dismissLoadDialog(){
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showLoadingDialog builds a new
		// one and onStart stops reshowing it.
		mLoadingDialog=null;
	}	
	public static void onResume() {
		
	}
	
	/**
	 * Shows each dialog that is still referenced and resets its window to the size captured by
	 * init, so a pending dialog comes back full screen when the activity starts again.
	 */
	public static void onStart() {
		if(mStartDialog!=null){
			mStartDialog.show();
			WindowManager.LayoutParams params = mStartDialog.getWindow().getAttributes();
			params.width = mWidth;
			params.height = mHeight;
			mStartDialog.getWindow().setAttributes(params);
		}
		if(mLoadingDialog!=null&&sContext!=null){
		   mLoadingDialog.show();
		   WindowManager.LayoutParams params = mLoadingDialog.getWindow().getAttributes();
		   params.width = mWidth;
		   params.height = mHeight;
		   mLoadingDialog.getWindow().setAttributes(params);
		}
	}

	public static void onPause() {
		
	}

	public static void onRestart() {
		
	}

	/**
	 * Runs on the Lua thread rather than the caller's thread, raising the ShareSuccess event with
	 * an empty argument.
	 */
	public static void sendShareSuccessToLua(){
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
            	HandMachine.getHandMachine().luaCallEvent("ShareSuccess", "");
            }
        });
	}
	
	
	/**
	 * Reads a JSON string that Dict holds under isFileExist/isFileExist_parm, e.g.
	 * {"folder":"f","path":"p"}, and asks SDTools whether that file exists. It writes the answer
	 * to isFileExist_result under the same alias. Missing keys become empty strings through
	 * optString, and unparsable JSON leaves the written result at 0.
	 */
	public static void isFileExist(){
		String innerFAlias = "isFileExist";
		String innerFName = "isFileExist_parm";
		int isFExist = 0;
		String temp = Dict.getString(innerFAlias, innerFName);
		try {
			JSONObject json = new JSONObject(temp);
			String path = json.optString("path");
			String folder = json.optString("folder");
			isFExist = SDTools.imageIsExist(folder, path);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Dict.setInt(innerFAlias, innerFAlias + "_result", isFExist);
	}

	// Music and effects, handed on to the engine's sound player.
	public static void preloadBackgroundMusic(String path) {
		AppSound.preloadMusic(path);
	}

	public static void playBackgroundMusic(String path, boolean isLoop) {
		AppSound.playMusic(path, isLoop);
	}

	public static void stopBackgroundMusic() {
		AppSound.stopMusic();
	}

	public static void pauseBackgroundMusic() {
		AppSound.pauseMusic();
	}

	public static void resumeBackgroundMusic() {
		AppSound.resumeMusic();
	}

	public static void rewindBackgroundMusic() {
		AppSound.rewindMusic();
	}

	public static boolean isBackgroundMusicPlaying() {
		return AppSound.isMusicPlaying();
	}

	public static float getBackgroundMusicVolume() {
		return AppSound.getMusicVolume();
	}

	public static void setBackgroundMusicVolume(float volume) {
		AppSound.setMusicVolume(volume);
	}

	public static int playEffect(String path, boolean isLoop) {
		return AppSound.playEffect(path, isLoop);
	}

	public static void stopEffect(int soundId) {
		AppSound.stopEffect(soundId);
	}

	public static void pauseEffect(int soundId) {
		AppSound.pauseEffect(soundId);
	}

	public static void resumeEffect(int soundId) {
		AppSound.resumeEffect(soundId);
	}

	public static float getEffectsVolume() {
		return AppSound.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		AppSound.setEffectsVolume(volume);
	}

	public static void preloadEffect(String path) {
		AppSound.preloadEffect(path);
	}

	public static void unloadEffect(String path) {
		AppSound.unloadEffect(path);
	}

	public static void stopAllEffects() {
		AppSound.stopAllEffects();
	}

	public static void pauseAllEffects() {
		AppSound.pauseAllEffects();
	}

	public static void resumeAllEffects() {
		AppSound.resumeAllEffects();
	}

	public static void end() {
		AppSound.end();
	}

	/**
	 * Same effect as end: both stop the sound player through AppSound.end.
	 */
	public static void release() {
		AppSound.end();
	}

}
