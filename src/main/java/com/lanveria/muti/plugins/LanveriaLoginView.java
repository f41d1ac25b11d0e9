/*
 * Activity that hosts a WebView login page. It reads the app key, logo and secret from the
 * launching Intent, resets the stored login state and registers a script bridge named
 * AndroidDataProxy. After each page load it calls the page's _dataInit, and the page talks back
 * through the bridge. getInitData supplies app info and the device number, getData returns
 * signatures, and setData drives the outcome: userinfo saves user fields to SharedPreferences,
 * close returns RESULT_OK or RESULT_CANCELED depending on login state, and guest returns result
 * code 1.
 */
package com.lanveria.muti.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.muti.boyaalugin.R;

import org.json.JSONObject;

/**
 * 通行证登录页面
 * 
 */
public class LanveriaLoginView extends Activity {

	private WebView mWebView;
	private SharedPreferences spf;
	/**
	 * Set only from Intent extras in onCreate, and a missing extra is null. appsecret is only ever
	 * used inside getSig's hash.
	 */
	private String appid, appkey, applogo, appsecret;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller sees RESULT_CANCELED. Returning
		// false leaves the key event unconsumed.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			Log.i("PassLogin", "onKeyDown Back");
			finish();
		}
		return false;
	}

	/**
	 * @category 初始化 交叉调用
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_login);
		// 基本初始化
		Intent intent = this.getIntent();
		appid = intent.getStringExtra("by_appid");
		appkey = intent.getStringExtra("by_appkey");
		applogo = intent.getStringExtra("by_applogo");
		appsecret = intent.getStringExtra("by_appsecret");
		// isLogin is reset to 0 on every open, so close() only restores a login that userinfo
		// saved during this session.
		spf = getSharedPreferences("lanveria_pass_sdk", MODE_PRIVATE);
		// 设置初始状态
		PassUser.getInstance().setLogined(false);
		// 保存初始状态
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("isLogin", 0);
		editor.commit();

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name under the app's data directory.
		mWebView.getSettings().setDatabasePath(
				"/data/data/" + getApplication().getPackageName()
						+ "/app_database/");
		mWebView.getSettings().setDomStorageEnabled(true);
		// The bridge is registered before the first loadUrl so the page can call it from its first
		// load.
		mWebView.addJavascriptInterface(new JS(), "AndroidDataProxy");
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只在通行证页面内跳转：别的页面拿不到签名接口
				return !"id.gamepass.example".equals(Uri.parse(url).getHost());
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 初始化H5数据
				mWebView.loadUrl("javascript:AndroidDataProxy._dataInit();");
			}
		});
		mWebView.loadUrl("https://id.gamepass.example/h5/#!/findPwdType");
		// The chrome client is set after loading has begun, and it swallows page alerts by
		// returning true.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// 屏蔽页面弹窗
				return true;
			}
		});

	}

	/**
	 * Writes bid, email, phone and type with isLogin=1 only when the parsed user reports being
	 * logged in; otherwise it writes nothing.
	 */
	private void parseUserInfo(String data) {
		System.out.println("parseUserInfo:data" + data);
		PassUser passUser = PassUser.parse(data);
		if (passUser.isLogined()) {
			// 保存状态
			SharedPreferences.Editor editor = spf.edit();
			editor.putInt("isLogin", 1);
			editor.putLong("bid", passUser.getBid());
			editor.putString("email", passUser.getEmail());
			editor.putString("phone", passUser.getPhone());
			editor.putString("type", passUser.getType());
			editor.commit();
		}
	}

	private void close() {
		PassUser passUser = PassUser.getInstance();
		System.out.println("close--->");
		System.out.println(passUser);

		// Restores the saved fields from preferences when the singleton says not logged in but
		// userinfo stored isLogin=1 this session.
		if (!passUser.isLogined() && spf.getInt("isLogin", 0) == 1) {
			passUser.setBid(spf.getLong("bid", 0));
			passUser.setEmail(spf.getString("email", ""));
			passUser.setPhone(spf.getString("phone", ""));
			passUser.setType(spf.getString("type", ""));
		}
		if (passUser.isLogined())
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	private void guest() {
		PassUser.getInstance().setLogined(false);
		// Result code 1 equals Activity.RESULT_FIRST_USER, which differs from RESULT_OK (-1) and
		// RESULT_CANCELED (0), so the caller can tell a guest exit apart.
		setResult(1);
		finish();
	}

	class JS {
		@JavascriptInterface
		public String getInitData() {
			String temp = "";
			try {
				JSONObject result = new JSONObject();
				JSONObject appinfo = new JSONObject();
				JSONObject userinfo = new JSONObject();

				appinfo.put("appkey", appkey);
				appinfo.put("appname", getAppName(LanveriaLoginView.this));
				appinfo.put("applogo", applogo);
				// 获取本机号码
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// getLine1Number may return null or empty, in which case the phone key is left
				// out.
				String phone = tm.getLine1Number();

				// isLogin is always sent as 0 and userinfo as an empty object. appsecret is not
				// included.
				result.put("isLogin", 0);
				if (!TextUtils.isEmpty(phone))
					result.put("phone", phone);
				result.put("userinfo", userinfo);
				result.put("appinfo", appinfo);

				temp = result.toString();
				Log.d("PassLogin", "temp:" + temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any exception the page gets an empty string, not JSON.
			return temp;
		}

		/**
		 * 获取应用名称
		 * 
		 * @param ctx
		 * @return
		 */
		private String getAppName(Context ctx) {
			PackageManager pm = null;
			ApplicationInfo applicationInfo = null;
			try {
				pm = ctx.getApplicationContext().getPackageManager();
				applicationInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}

			return (String) pm.getApplicationLabel(applicationInfo);
		}

		private String getSig(String params) {
			// Applies Security.md5 to params, appends appsecret to that digest, then applies
			// Security.md5 again, so the page gets a signature without ever seeing the secret.
			return Security.md5(Security.md5(params) + appsecret);
		}

		@JavascriptInterface
		public String getData(String data) {
			Log.d("PassLogin", "getData:" + data);
			try {
				JSONObject retData = new JSONObject();
				JSONObject result = new JSONObject(data);
				int ret = 1;
				String act = result.optString("act");

				// Replies take the form {data, ret}. getSig gives ret 1 with the signature,
				// checkApps gives ret 1 with empty data, and any other act gives ret 0. optString
				// returns "" for a missing act, which falls into the not-found branch.
				if (act.equals("getSig")) {
					String params = result.optString("params");
					retData.put("data", getSig(params));

				} else if (act.equals("checkApps")) {

					retData.put("data", "");

				} else {
					ret = 0;
					retData.put("data", "act not found!");
				}
				retData.put("ret", ret);

				String str = retData.toString();
				Log.d("PassLogin", "getData sig:" + str);
				return str;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Input that is not valid JSON lands here and gets ret 0 with a fixed error
					// message.
					return "{ \"ret\" : 0 , " + "\"data\" : "
							+ " \"System Error!\" }";
				} catch (Exception ex) {
				}
				return "";
			}
		}

		/**
		 * @category H5调用 设置数据
		 * @param data
		 * @return ret 0 异常,1 成功 data 结果
		 */
		@JavascriptInterface
		public String setData(String data) {
			try {
				JSONObject retData = new JSONObject();
				// data defaults to an empty string, so a handled action replies {data:"", ret:1}.
				retData.put("data", "");
				JSONObject result = new JSONObject(data);
				int ret = 1;
				String act = result.optString("act");

				if (act.equals("close")) {
					// close() and guest() finish the Activity, but the reply is still built and
					// returned to the page.
					close();
				} else if (act.equals("clearCache")) {
					// 接口在后台线程调用，WebView 只能在主线程使用
					runOnUiThread(new Runnable() {
						public void run() {
							mWebView.clearCache(true);
						}
					});
				} else if (act.equals("guest")) {
					guest();
				} else if (act.equals("userinfo")) {
					String params = result.optString("params");
					// userinfo only saves the parsed user, and the result code is decided later
					// when close runs.
					parseUserInfo(params);

				} else {
					ret = 0;
					retData.put("data", "act not found!");
				}
				retData.put("ret", ret);

				return retData.toString();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					return "{ \"ret\" : 0 , " + "\"data\" : "
							+ " \"System Error!\" }";
				} catch (Exception ex) {
				}
				return "";
			}
		}
	}
}
