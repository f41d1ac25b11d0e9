/*
 * Shows a full-screen popup with twelve scoring-pattern buttons beside a WebView of help pages.
 * The constructor builds everything through initView. show() places the popup centered and loads
 * the path it was given. Each button click restyles the selection and calls loadUrl with that
 * button's position. A touch interceptor closes the popup when a press lands outside the inner
 * layout, and close() dismisses it and drops popupId from PopupwindowManager's popups.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.lanveria.errenmajiang.R;

public class FanXingPopuWindow extends PopupWindowBase {
	private Activity context;
	private PopupWindow popupWindow;
	private WebView webView;
	private String htmlPath;
	/**
	 * Key under which this popup is removed from PopupwindowManager's popups on close.
	 */
	private int popupId;
	// 图片和文件名对应的数组
	private int[] fan_index = new int[] { 88, 64, 48, 32, 24, 16, 12, 8, 6, 4,
			2, 1 };
	/**
	 * Parallel to fan_index: the button at position i loads the page numbered fan_index[i], so
	 * both arrays must keep the same order and the same length of 12.
	 */
	final int[] fanBtnIds = new int[] { R.id.fan0, R.id.fan1, R.id.fan2,
			R.id.fan3, R.id.fan4, R.id.fan5, R.id.fan6, R.id.fan7, R.id.fan8,
			R.id.fan9, R.id.fan10, R.id.fan11 };
	private Button[] btns = new Button[fanBtnIds.length];
	private Button selectBtn = null;

	public FanXingPopuWindow(Activity mContext, String path, int id) {
		this.context = mContext;
		this.htmlPath = path;
		this.popupId = id;
		initView();
	}

	@Override
	protected void initView() {
		// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
		View helpview = LayoutInflater.from(
				context.getApplicationContext()).inflate(
				R.layout.paixing_window, null);

		webView = (WebView) helpview.findViewById(R.id.html_view);
		
		// 设置按钮初始化，监听
		for (int i = 0; i < fanBtnIds.length; i++) {
			btns[i] = (Button) helpview.findViewById(fanBtnIds[i]);
			// Copied into a final local so the anonymous listener captures this iteration's
			// position rather than the changing loop variable.
			final int index = i;
			btns[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the previously selected button is reset, so at most one button carries
					// the selected style at a time.
					if (selectBtn != null) {
						selectBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fan_unselected));
						selectBtn.setTextColor(context.getResources().getColor(R.color.fan_name_text));	
					}						
					btns[index].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fan_selected));
					btns[index].setTextColor(context.getResources().getColor(R.color.fan_name_text_selected));					
					selectBtn = btns[index];
					loadUrl(index);
				}
			});
		}
		// Makes the first button the one reset on the first click; its style is not changed here.
		selectBtn = btns[0];		
		
		//popupview defaule layout
		ScrollView view = (ScrollView)helpview.findViewById(R.id.list_view);
		view.setVerticalFadingEdgeEnabled(false);
		
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(5 * 1024 * 1024);// 5MB
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");

		webView.setBackgroundColor(0);

		final View innerBgView = helpview.findViewById(R.id.linearLayout1);
		popupWindow = new PopupWindow(helpview, width, height, true);
		popupWindow.setContentView(helpview);

		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.shade));
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float xPos = event.getX();
                    float yPos = event.getY();
					System.out.println(xPos + "," + yPos
							);
					// The press is compared with the inner layout's left, top, right and bottom,
					// so only a press outside those bounds counts as outside.
					if (innerBgView != null
							&& (xPos < innerBgView.getLeft()
									|| yPos < innerBgView.getTop()
									|| xPos > innerBgView.getRight() || yPos > innerBgView
									.getBottom())) {
						FanXingPopuWindow.this.close();
					}
				}
				// Returning false lets the popup keep handling the touch normally after the
				// outside check.
				return false;
			}
		});
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(
				context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		webView.loadUrl(htmlPath);
	}

	/**
	 * Maps a button position to an asset page, e.g. index 0 gives fanHelp88.html and index 11
	 * gives fanHelp1.html; any index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
	 */
	public void loadUrl(int index) {
		webView.loadUrl("file:///android_asset/help/fanHelp" + fan_index[index]
				+ ".html");
	}

	@Override
	public void close() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Nulling the field makes a second close() a no-op, so the manager entry is removed
			// only once.
			popupWindow = null;
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}
	}

	public void dismiss() {
		close();
	}
}
