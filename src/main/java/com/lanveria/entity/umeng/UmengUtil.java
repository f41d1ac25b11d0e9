/*
 * Bridges the Umeng update SDK to the game's Lua side. umengUpdateInit registers dialog, download
 * and update-check listeners; each packs its result into a map, turns it into JSON and posts it on
 * the Lua thread as a "UmengUpdate" event. It must run before update or checkApkSize, whose check
 * results arrive in onUpdateReturned. Static fields carry state between callbacks: the apk size
 * from the last check, the last download progress, and isCheckSize, which stops a found update
 * from being downloaded or installed automatically.
 */
package com.lanveria.entity.umeng;

import com.lanveria.application.ConstantValue;
import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.umeng.common.Log;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.TreeMap;

public class UmengUtil {

	public static final int CALLBACK_TYPE_OPER = 1;// 点击事件回调类型
	public static final int DOWNLOADSTATUS_TYPE= 2;//下载状态通知
	public static final int DOWNLOAD_STEP_START = 1;// 下载开始

	public static final int DOWNLOAD_STEP_ING = 2;// 下载中

	public static final int DOWNLOAD_STEP_END = 3;// 下载 结束
	
	public static final int STATUS_UPDATE = 5;

	/**
	 * Size text from the last check that found an update, sent with every download event; it stays
	 * empty until such a check returns.
	 */
	private static String apkSize="";

	/**
	 * Copied from update's last argument; when true, onUpdateReturned reports a found update but
	 * neither downloads nor installs it.
	 */
	private static boolean isCheckSize = false;
	private static boolean isCheckApkSize = false;
	
	/**
	 * Last download progress seen. A nonzero value stops a later check from starting another
	 * download until an install resets it to 0.
	 */
	private static int curProgress = 0;
	// 友盟平台更新设置（自动更新，强制更新，增量更新）
	public static void umengUpdateInit() {
		Log.LOG = true;
		// Update checks and downloads may run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// A TreeMap keeps its keys sorted, so the JSON key order is the same for every
				// event.
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("type", CALLBACK_TYPE_OPER);
				map.put("playerActionType", status);
				final String eventJson = new JsonUtil(map).toString();
				// The Lua call is queued on the Lua thread instead of being made from this
				// listener.
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("UmengUpdate",eventJson);
					}
					
				});
			}
		});
		
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("type", DOWNLOADSTATUS_TYPE);
				map.put("step", DOWNLOAD_STEP_START);
				map.put("size",apkSize==null?"":apkSize);
				final String eventJson = new JsonUtil(map).toString();
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("UmengUpdate",eventJson);
					}					
				});
			}

			@Override
			public void OnDownloadUpdate(int progress) {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("type", DOWNLOADSTATUS_TYPE);
					map.put("step", DOWNLOAD_STEP_ING);
					map.put("size",apkSize==null?"":apkSize);
					map.put("progress", progress);
					// Stored so that onUpdateReturned can tell a download has already made
					// progress.
					UmengUtil.curProgress = progress;
					final String eventJson = new JsonUtil(map).toString();
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("update dpwnload progress");
							HandMachine.getHandMachine().luaCallEvent("UmengUpdate",eventJson);
						}
						
					});
			}

			@Override
			public void OnDownloadEnd(int result,String file) {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("type", DOWNLOADSTATUS_TYPE);
				map.put("step", DOWNLOAD_STEP_END);
				map.put("compliteResult", result);//0 失败 1 成功
				map.put("size",apkSize==null?"":apkSize);
				
				final String eventJson = new JsonUtil(map).toString();
				GameActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("UmengUpdate",eventJson);
					}
					
				});
				// Installs immediately only when the game is not in play and the result is
				// nonzero; a result of 0 (failure, per the note) never installs.
				if(!ConstantValue.isInGame&&result!=0){
					UmengUpdateAgent.startInstall(GameActivity.mActivity, new File(file));
				}
			}
		});
		
		// With the SDK popup off, every check result goes through the listener below instead of a
		// built-in dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false); //true表示如果有更新则弹出更新框
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse responseInfo) {
				switch (updateStatus) {
				case 0: // has update 有更新
					// size is preferred over target_size; if both are null, the apkSize from an
					// earlier check is kept.
					if (responseInfo.size != null) {
						apkSize = responseInfo.size;
					} else if (responseInfo.target_size != null) {
						apkSize = responseInfo.target_size;
					}
					// A non-null file means this update's apk is already on the device, so a
					// finished-download event with result 1 is sent immediately.
					File apkFile = UmengUpdateAgent.downloadedFile(GameActivity.mActivity, responseInfo);
					if (apkFile != null) {
						
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("type", DOWNLOADSTATUS_TYPE);
						map.put("step", DOWNLOAD_STEP_END);
						map.put("compliteResult", 1);//0 失败 1 成功
						map.put("size",apkSize==null?"":apkSize);
						final String eventJson = new JsonUtil(map).toString();
						GameActivity.mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								HandMachine.getHandMachine().luaCallEvent("UmengUpdate",eventJson);
							}
							
						});
						// With isCheckSize false, progress resets to 0 and installation starts;
						// with it true, only the event above is sent.
						if (!isCheckSize) {
							curProgress = 0;
							UmengUpdateAgent.startInstall(
									GameActivity.mActivity, apkFile);
						}
					}else if (!isCheckSize && curProgress == 0) {
						UmengUpdateAgent.startDownload(
								GameActivity.mActivity, responseInfo);
					}
					break;
				// Statuses 2 and 3 send a msg and msgType pair without a type key; any other
				// status sends nothing.
				case 2: // 无 Wi-Fi
				{
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("msg", "无WIFI连接，请稍候再试！");
					map.put("msgType", "nowifi");
					final String eventJson = new JsonUtil(map).toString();
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("UmengUpdate",eventJson);
						}
						
					});
				}
					break;
				case 3: { // 超时
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("msg", "下载更新超时，请稍候再试！");
					map.put("msgType", "timeout");
					final String eventJson = new JsonUtil(map).toString();
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("UmengUpdate",eventJson);
						}
						
					});
				}
					break;
				}

			}
		});

	}

	public static void update(int deltaUpdate, int initiativeUpdata,
			int isForceUpdate,boolean isCheckForProcess) {
		// A value of 1 turns off delta updates so the full apk is fetched; any other value leaves
		// the SDK setting unchanged.
		if (1 == deltaUpdate) {
			android.util.Log.d("update", "进行全量更新");
			UmengUpdateAgent.setDeltaUpdate(false);
		}
		// A value of 1 checks through forceUpdate; any other value uses the plain update check.
		if (1 == initiativeUpdata) {
			UmengUpdateAgent.forceUpdate(GameActivity.mActivity);
		} else {
			UmengUpdateAgent.update(GameActivity.mActivity);
		}
		// onUpdateReturned reads this flag to decide whether a found update is downloaded and
		// installed.
		isCheckSize = isCheckForProcess;
	}
	
	public static void checkApkSize(){
		isCheckApkSize = true;
		// Starts a plain check without touching isCheckSize, so the download and install choice
		// follows the flag from the last update call.
		UmengUpdateAgent.update(GameActivity.mActivity);
	}

	

}
