/*
 * Builds a full-screen sharing popup with four targets and a close button. The constructor
 * inflates the layout and wires the buttons before the manager calls show. Each share button
 * writes isFriends into the shared params map and passes the share type and map to the game
 * handler.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanveria.application.GameActivity;
import com.lanveria.errenmajiang.R;

import java.util.Map;

/**
 * 分享弹窗：微信好友、朋友圈、QQ好友、QQ空间，分享 params 里的图片
 */
public class SharePopuWindow extends PopupWindowBase {
	/**
	 * Static, so it is shared by all instances: true from show until close.
	 */
	public static boolean isShown = false;

	private Activity context;
	private PopupWindow popupWindow;
	private int popupId;
	private Map<String, Object> params;

	public SharePopuWindow(Activity mContext, int id, Map<String, Object> params) {
		this.context = mContext;
		this.popupId = id;
		this.params = params;
		initView();
	}

	@Override
	protected void initView() {
		View shareView = LayoutInflater.from(context.getApplicationContext()).inflate(
				R.layout.share_window, null);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sized to the full display and focusable, so it takes input while shown.
		popupWindow = new PopupWindow(shareView, dm.widthPixels, dm.heightPixels, true);
		// Older Android versions need a background drawable before a PopupWindow will dismiss on
		// an outside touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 3 微信，1 QQ；isFriends 为 false 时分享到朋友圈或QQ空间
		bindShare(shareView, R.id.share_wx_friends, 3, true);
		bindShare(shareView, R.id.share_wx_moments, 3, false);
		bindShare(shareView, R.id.share_qq, 1, true);
		bindShare(shareView, R.id.share_qzone, 1, false);

		Button close = (Button) shareView.findViewById(R.id.share_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GameActivity.mActivity.playButtonEffect();
				close();
			}
		});
	}

	/**
	 * Each tap overwrites "isFriends" in the same params map, so the map keeps the value of the
	 * last tap.
	 */
	private void bindShare(View parent, int btnId, final int shareType, final boolean isFriends) {
		Button btn = (Button) parent.findViewById(btnId);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				params.put("isFriends", isFriends);
				GameActivity.getHandler().startShare(shareType, params);
			}
		});
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		isShown = true;
	}

	@Override
	public void close() {
		// Setting popupWindow to null makes a second close do nothing.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
			isShown = false;
			// Removes itself from the manager, so closing with its own button also frees the id
			// for reuse.
			PopupwindowManager.getPopupwindowManager().getPopups().remove(Integer.valueOf(popupId));
		}
	}
}
