/*
 * Contract through which a platform plugin is driven. It forwards Activity and Application
 * lifecycle events and key presses, handles login, logout and pay requests that carry JSON and
 * report through an IResultListener, and takes free-form string messages, intents, share requests
 * and share-response callbacks. login, logout and pay may throw JSONException when the JSON they
 * read lacks a field they need.
 */
package com.lanveria.muti.inteface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

public interface IPlugin {
	/**
	 * Activity生命周期代理方法
	 */
	public void onCreate(Bundle savedInstanceState);
	public void onResume();
	public void onPause();
	public void onExitGame();
	public void onStop();
	public void onRestart();
	public void onStart();
	public void onDestroy();
	public void showSprite();
	public void hideSprite();
	public void viewMore();
	public void onConfigurationChanged(Configuration newConfig);
	/**
	 * Application 代理方法
	 * @param app
	 */
	public void onApplicationCreate(Application app);
	/**
	 * 需要的渠道可覆写此方法
	 * @param base
	 */
	public void attachBaseContext(Context base);
	/**
	 * 需要的渠道可覆写此方法
	 * @param keyCode
	 * @param event
	 * @return 是否需要拦截并由游戏自己来处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event);
	/**
	 * 登录、登出、支付接口
	 */
	public void login(JSONObject data, IResultListener listener) throws JSONException;
	public void logout(JSONObject data, IResultListener listener) throws JSONException;
	public void pay(JSONObject data, IResultListener listener) throws JSONException;
	public void setActivity(Activity activity);
	public void onHandMessage(String what, String msg, IResultListener listener);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	public void handleIntent(Intent intent, Object handler);
	/**
	 * The meaning of shareType and ext is left to each implementation. BasePlugin's default does
	 * nothing.
	 */
	public void startShare(int shareType, Object ext);
	public boolean isWxInstalled();
	public void onWechatResp(Object resp);
	public void onYiXinResp(Object resp);
}
