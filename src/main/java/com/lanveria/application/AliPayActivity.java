/*
 * Shows a payment page in a full-screen WebView. onCreate reads the "url" intent extra, sets up
 * the view and a progress dialog, and loads the page. The WebViewClient closes the progress dialog
 * when a page finishes loading. The close button finishes the activity at once. The back key steps
 * back through the WebView history before asking the user to confirm leaving.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.errenmajiang.R;

public class AliPayActivity extends Activity {
	
	/**
	 * Static, so it keeps the last URL after this activity is gone; onCreate overwrites it on each
	 * launch.
	 */
	public static String payUrl="";
	private WebView alipayView = null;
	private LanveriaProgressDialog proDialog = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ali_pay_window);
		payUrl=getIntent().getStringExtra("url");
		alipayView=(WebView)findViewById(R.id.webwindowview);
		WebSettings webSettings = alipayView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		alipayView.setBackgroundColor(Color.TRANSPARENT);
		alipayView.setVerticalScrollBarEnabled(false);
		proDialog = new LanveriaProgressDialog(this);
		proDialog.show();
		//设置UTF-8编码
		webSettings.setDefaultTextEncodingName("utf-8");
		Button  close_btn = (Button)findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
                    AliPayActivity.this.finish();
			}
		});
        alipayView.requestFocus();
        // The page-finish callback closes the dialog shown above; it runs for every page that
        // finishes, so later pages call dismiss again.
        alipayView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(proDialog != null){
					proDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

		});
        alipayView.loadUrl(payUrl);
	}
	/**
	 * The confirm dialog appears only when there is no history left; its cancel handler is empty,
	 * so the dialog just closes and the page stays.
	 */
	protected void onBackClick(){
		if (alipayView != null && alipayView.canGoBack()) {
			alipayView.goBack();
		} else {
			new AlertDialog.Builder(this).setTitle("确定离开吗？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	
	            }
	        })
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	AliPayActivity.this.finish();
	            }
	        })
	        .show();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键时
			System.out.println("back click");
			onBackClick();
		}
		// Returning true for every key code, not just back, means no key reaches Activity's
		// default handling, so the back key never finishes the activity on its own.
		return true;
	}
}
