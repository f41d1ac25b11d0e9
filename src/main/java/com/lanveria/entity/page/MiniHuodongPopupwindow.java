/*
 * Shows a full-screen activity page in a WebView by posting the "data" entry of the given map to
 * the activity URL, and routes links from that page. A lanveria-client-api: link closes the popup.
 * startGame then parses that link into a jump/jump_param JSON event and runs it on the Lua thread.
 * Other links load inside the same WebView. Downloads are handed to another app through an
 * ACTION_VIEW intent. show() centers the popup, and the cancel button or dismiss() closes it and
 * removes popupId from PopupwindowManager's popups.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.R;

import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;

/**
 * @Description: 迷你活动窗口
 * 
 */

public class MiniHuodongPopupwindow extends PopupWindowBase {
	private Activity context;
	private String huodongUrl;
	private PopupWindow popupWindow;
	private int popupId;
	private HashMap<String, String> postDataMap;
	private String postData = "";
	private WebView huodongView = null;
	private LanveriaProgressDialog proDialog = null;

	public MiniHuodongPopupwindow(Activity mContext, String hUrl, int id,
			HashMap<String, String> postData) {
		context = mContext;
		huodongUrl = hUrl;
		popupId = id;
		this.postDataMap = postData;

		initView();
	}

	@Override
	protected void initView() {
		// The map must be non-null; only its "data" value is used, both as a URL suffix and as the
		// POST body.
		postData = postDataMap.get("data");
		// 活动界面布局
		View helpview = LayoutInflater.from(context
				.getApplicationContext()).inflate(R.layout.minihuodong, null);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		popupWindow = new PopupWindow(helpview, width, height, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.shade));

		// webview
		huodongView = (WebView) helpview.findViewById(R.id.webwindowview);

		// 取消按钮
		Button cancel = (Button) helpview.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GameActivity.mActivity.playButtonEffect();
				close();
			}
		});

		// 活动界面配置
		WebSettings webSettings = huodongView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		huodongView.setBackgroundColor(0);
		huodongView.setVerticalScrollBarEnabled(false); // 设置滚动条不可见（真恶心）
		huodongView.setHorizontalScrollBarEnabled(false);
		webSettings.setDefaultTextEncodingName("utf-8");// 设置文本编码
																		
		huodongView.requestFocus();
		huodongView.setDownloadListener(new WebViewDownLoadListener());
		huodongView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Client links are never loaded; the popup is dismissed first and the URL is only
				// parsed for its jump parameters.
				if (url.startsWith("lanveria-client-api:")) {
					dismiss();
					startGame(url);
				} else {
					if (proDialog != null) {
						proDialog.show();
					}
					String urls = url;
					// about:blank is not loaded as is; the activity request is repeated as a POST
					// to huodongUrl, which already carries the "&" plus data suffix added at the
					// end of initView.
					if (urls.equals("about:blank")) {
						urls = huodongUrl;
						huodongView.postUrl(urls, EncodingUtils.getBytes(
								postData, "BASE64"));
					} else if(urls != null)
					view.loadUrl(urls);// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				}
				// Always true, so the WebView never follows a link on its own; every navigation
				// goes through the branches above.
				return true;
			}

			// load完成后消除loading动画
			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

		});
		// Appended before the first load, so the data travels both in the query string and as the
		// POST body, and later reposts reuse this suffixed URL.
		huodongUrl += "&" + postData;
		huodongView.postUrl(huodongUrl,
				EncodingUtils.getBytes(postData, "BASE64"));
	}

	/**
	 * Example: "lanveria-client-api:go?jump=shop&jump_param=7" gives jump "shop" (from after
	 * "jump=" up to the next &) and jumpParam "7" (running to the end); a missing key leaves an
	 * empty string.
	 */
	private void startGame(String url) {
		int jumpIndex = url.indexOf("jump=");
		int jumpParamIndex = url.indexOf("jump_param=");
		String jump = "";
		String jumpParam = "";
		// A match at position 0 is treated as absent, which cannot occur here because the URL
		// begins with the client scheme.
		if (jumpIndex > 0) {
			if(url.indexOf("&", jumpIndex) > 0){
				jump = url.substring(jumpIndex + 5, url.indexOf("&", jumpIndex));
			} else {
				jump = url.substring(jumpIndex + 5, url.length());
			}
		}
		if(jumpParamIndex > 0){
			jumpParam = url.substring(jumpParamIndex + 11, url.indexOf("&", jumpParamIndex) > 0 ? url.indexOf("&", jumpParamIndex) : url.length());
		}
		TreeMap<String, Object> request = new TreeMap<String, Object>();
		request.put("jump", jump);
		request.put("jump_param", jumpParam);
		// TreeMap orders keys, so "jump" comes before "jump_param" in the map handed to JsonUtil.
		final String eventJson = new JsonUtil(request).toString();
		// The event is posted to the Lua thread rather than called from the WebView callback.
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("functionParasm "+eventJson);
	            HandMachine.getHandMachine().luaCallEvent("ActivityGoFunction", eventJson);
			}
		});
	
	}
	

	@Override
	public void show() {
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void close() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}
	}

	public void dismiss() {
		close();
	}

	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The URL is handed to whichever app handles ACTION_VIEW for it instead of being
			// fetched by the WebView.
			if (url != null) {
				Uri uri = Uri.parse(url);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			}
		}

	}
}
