/*
 * Shows the huodong web pages in a WebView, starting with a POST of the intent's "data" string to
 * the "huodongUrl" extra. Links with the "lanveria-client-api:" scheme become a JSON jump request
 * for the Lua side and close the screen. Other links load in place, and the centre URL is always
 * reloaded by POST with the same data. Back presses step one page back once and then return to the
 * centre page. The screen finishes only when the current URL holds "extra[title]=1", and the
 * static huodongUrl tracks the page shown to drive that choice.
 */
package com.lanveria.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.R;

import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;

public class HuodongActivity extends Activity {
	private WebView huodongView = null;

	private TextView title = null;

	private LanveriaProgressDialog proDialog = null;

	/**
	 * Static, so the value outlives each instance; every onCreate resets it from the intent.
	 */
	public static String huodongUrl = "";
	public static String huodongCenterUrl = "";

	private RelativeLayout relative_webview;
	private View framelayout_top;
	private View relative_image;
	/**
	 * Set to true after moving to a page other than the centre page. A back press uses the history
	 * step only once before falling back to the centre URL.
	 */
	private Boolean canBack = true;

	private String postData = "";

	private Activity huodongObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webwindow);
		// Later callbacks check this field before showing or dismissing the progress dialog.
		huodongObject = this;
		Intent intent = getIntent();
		postData = intent.getStringExtra("data");
		huodongUrl = intent.getStringExtra("huodongUrl");
		huodongCenterUrl = intent.getStringExtra("huodongCenterUrl");
		huodongView = (WebView) findViewById(R.id.webwindowview);

		relative_webview = (RelativeLayout) findViewById(R.id.relative_webview);
		framelayout_top = findViewById(R.id.framelayout_top);
		relative_image = findViewById(R.id.relative_image);
		title = (TextView) findViewById(R.id.title);
		title.setText("活动中心");
		statusVisible();
		WebSettings settings = huodongView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		huodongView.setBackgroundColor(0);
		huodongView.setVerticalScrollBarEnabled(false);
		proDialog = new LanveriaProgressDialog(this);
		// Stays shown until onPageFinished dismisses it, and is shown again for each in-page
		// navigation.
		proDialog.show();
		settings.setDefaultTextEncodingName("utf-8");
		Button back = (Button) findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameActivity.mActivity.playButtonEffect();
				onBackClick();
			}
		});
		huodongView.requestFocus();
		huodongView.setDownloadListener(new WebViewDownLoadListener());
		huodongView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A client-api link hands its parameters to Lua and closes this screen without
				// loading anything.
				if (url.startsWith("lanveria-client-api:")) {
					startGame(url);
					finish();

				} else {
					if (huodongObject != null) {
						proDialog.show();
					}

					String urls = url;
					// The blank page and the centre URL are both turned into a POST of the centre
					// URL with postData. The check below then skips them, so no plain GET follows.
					if (urls.equals("about:blank") || urls.equalsIgnoreCase(huodongCenterUrl)) {
						urls = huodongCenterUrl;
						huodongView.postUrl(urls, EncodingUtils.getBytes(postData, "BASE64"));
					}
					if (urls != null) {
						if (!huodongCenterUrl.equalsIgnoreCase(urls)) {
							huodongUrl = urls;
							view.loadUrl(urls);
							canBack = true;
						}
					}
				}

				// Returning true means the WebView never loads a link on its own; every load
				// happens in the branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null && huodongObject != null) {
					proDialog.dismiss();
				}
				super.onPageFinished(view, url);

			}

		});

		System.out.println("huodongUrl ||" + huodongUrl);
		System.out.println("postData || " + postData);

		// The URL gains "&" plus postData as query text, while the same data also goes as the POST
		// body.
		huodongUrl = huodongUrl + "&" + postData;
		huodongView.postUrl(huodongUrl, EncodingUtils.getBytes(postData, "BASE64"));

	}

	public void statusVisible() {
		if (relative_webview == null || framelayout_top == null || relative_image == null || title == null) {
			return;
		}

		// webview
		RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Zero dips gives a zero top margin at any screen density.
		webviewParams.topMargin = convertDipsToPixels(0f);
		relative_webview.setLayoutParams(webviewParams);

		// 状态栏
		framelayout_top.setBackgroundColor(0);

		// 图片头部logo
		relative_image.setVisibility(View.GONE);

		// 标题
		title.setVisibility(View.GONE);

	}

	private int convertDipsToPixels(float pDIPs) {
		float scale = getResources().getDisplayMetrics().density;
		return Math.round(pDIPs * scale);
	}

	/**
	 * Reads the jump and jump_param values, each ending at the next "&" or at the end of the URL.
	 * For example, "lanveria-client-api:go?jump=shop&jump_param=7" gives jump "shop" and
	 * jump_param "7". A missing key leaves its value empty. The pair is sent as JSON to the Lua
	 * event ActivityGoFunction on the Lua thread.
	 */
	private void startGame(String url) {

		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		if (jumpIndex > 0) {

			jump = url.substring(jumpIndex + 5, url.indexOf("&", jumpIndex) > 0 ? url.indexOf("&", jumpIndex) : url.length());

		}

		if (paramIndex > 0) {

			param = url.substring(paramIndex + 11, url.indexOf("&", paramIndex) > 0 ? url.indexOf("&", paramIndex) : url.length());

		}

		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("jump", jump);
		map.put("jump_param", param);
		final String functionParams = new JsonUtil(map).toString();
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				System.out.println("functionParasm " + functionParams);
				HandMachine.getHandMachine().luaCallEvent("ActivityGoFunction", functionParams);

			}
		});
	}

	protected void onBackClick() {

		// Only one history step is taken per visit to a page, because canBack is cleared after it.
		if (huodongView != null && huodongView.canGoBack() && canBack) {

			huodongUrl = huodongCenterUrl;

			// Loads the URL of the previous history entry directly rather than calling goBack.
			huodongView.loadUrl(
					huodongView.copyBackForwardList().getItemAtIndex(huodongView.copyBackForwardList().getCurrentIndex() - 1).getUrl());
			canBack = false;

		} else {
			// Otherwise the screen closes only for URLs that carry this marker; any other page is
			// replaced by a POST of the centre URL.
			if (huodongUrl.contains("extra[title]=1")) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				finish();
			} else {
				huodongUrl = huodongCenterUrl;
				huodongView.postUrl(huodongCenterUrl, EncodingUtils.getBytes(postData, "BASE64"));
				canBack = false;
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key shares the on-screen button's logic and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("back click");
			onBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Download links are handed to the system through an ACTION_VIEW intent instead of being saved
	 * by the WebView.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			if (url != null) {
				Uri uri = Uri.parse(url);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}

		}

	}

}
