/*
 * Shows a full-screen popup with a title, a back button and a WebView that requests htmlPath, with
 * a progress dialog covering the load. initView, run from the constructor, builds the view, shows
 * the dialog and starts the load. The WebViewClient dismisses the dialog when the page finishes or
 * fails. show() only positions the popup. close() runs from the back button or from dismiss(); it
 * hides the dialog and the popup and removes popupId from PopupwindowManager's popups.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.errenmajiang.R;

import java.util.HashMap;

public class HelpPopupServicewindow extends PopupWindowBase {
	private Activity context;
	private String title;
	private String htmlPath;
	private PopupWindow popupWindow;
	private int popupId;
	/**
	 * Passed to WebView.loadUrl(String, Map), so its entries go out as extra HTTP request headers,
	 * not as a form body.
	 */
	private HashMap<String, String> postData;
	private LanveriaProgressDialog progressDialog = null;

	public HelpPopupServicewindow(Activity mContext, String mtitle,
			String path, int id, HashMap<String, String> postData) {
		context = mContext;
		this.title = mtitle;
		this.htmlPath = path;
		popupId = id;
		this.postData = postData;
		initView();
	}

	@Override
	protected void initView() {
		View helpview = LayoutInflater.from(context
				.getApplicationContext()).inflate(R.layout.services, null);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		popupWindow = new PopupWindow(helpview, width, height, true);

		WebView help_web = (WebView) helpview.findViewById(R.id.webwindowview);
		WebSettings ws = help_web.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");

		TextView titleView = (TextView) helpview.findViewById(R.id.title);
		titleView.setText(title);

		Button back = (Button) helpview.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameActivity.mActivity.playButtonEffect();
				close();
			}
		});

		help_web.setBackgroundColor(0);

		// 转圈
		progressDialog = new LanveriaProgressDialog(GameActivity.mActivity);
		// Shown before the load starts, so the spinner stays up until onPageFinished,
		// onReceivedError or close() dismisses it.
		progressDialog.show();

		help_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Nulling after dismiss means that whichever of the finish, error or close paths
				// runs first dismisses the dialog, and the others skip it.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		popupWindow.setContentView(helpview);

		// 设置PopuWindow外部区域是否可触摸
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 代码必须加上
																// 外部区域才会做相应
																// 否则不会
		popupWindow.setOutsideTouchable(true); // 设置非PopuWindow区域可触摸

		// With a null map no page is requested at all, so the spinner stays until close().
		if (postData != null) {
			help_web.loadUrl(htmlPath, postData);
		}
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void close() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			// The popups entry is removed on every call to close(), since popupWindow is not
			// cleared here.
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}
	}

	public void dismiss() {
		close();
	}
}
