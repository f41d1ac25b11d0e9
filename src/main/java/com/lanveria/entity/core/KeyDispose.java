/*
 * Asks the player to confirm quitting. The positive button closes the dialog, lets the analytics
 * library save its data, then ends the process. The negative button only closes the dialog. The
 * dialog is built on GameActivity.mActivity, so exit must be called on the UI thread while that
 * activity exists.
 */
package com.lanveria.entity.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanveria.application.GameActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 退出提示：确定结束游戏（与 MutiExit 的回调一样），取消留在游戏里
 */
public class KeyDispose {

	public void exit(String key, String data) {
		new AlertDialog.Builder(GameActivity.mActivity)
				.setTitle("提示")
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 友盟需要在杀进程前保存统计数据
						MobclickAgent.onKillProcess(GameActivity.mActivity);
						GameActivity.terminateProcess();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
