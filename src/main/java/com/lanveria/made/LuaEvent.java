/*
 * Static, argument-less entry points that forward requests into the app. Most look up a parameter
 * string by their own name through HandMachine.getParm and post it in a Message to AppActivity's
 * handler, keyed by an AppHandler code. Others call HandMachine.handle with a fixed number and an
 * empty string, or call the handler directly. Results never come back through a return value;
 * every method is void.
 */
package com.lanveria.made;

import android.os.Bundle;
import android.os.Message;

import com.lanveria.engine.made.AppHttpPost;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.event.MainLuaEvent;

public class LuaEvent extends MainLuaEvent {
	
	
	/**
	 * Unlike sendMessage, this posts no Bundle, so the receiver gets only the what code.
	 */
	public static void CloseStartScreen() {
		 Message message =new Message();
         message.what = AppHandler.HANDLER_CLOSE_START_DIALOG;
         AppActivity.getHandler().sendMessage(message);	
	}
	
	/**
	 * Empty body: calling it has no effect.
	 */
	public static void CloseLoadDialog() {
	}
	
	/**
	 * Calls the handler method directly on the caller's thread instead of queuing a Message.
	 */
	public static void SetOSTimeout() {
		AppActivity.getHandler().SetTimeout();
	}
	
	public static void ClearOSTimeout() {
		AppActivity.getHandler().ClearTimeout();
	}
	
	/**
	 * A new AppHttpPost is built for every call, so no state carries over between posts.
	 */
	public static void HttpPost() {
		new AppHttpPost().Execute();
	}
	public static void ChangeBrightness(){
		sendMessage("ChangeBrightness",AppHandler.HANDLER_CHANGE_BRIGHTNESS);
	}
	public static void DeviceShake() {
		sendMessage("DeviceShake",AppHandler.HANDLER_DEVICE_SHAKE);
	}
	public static void ShowWebView()
	{
		sendMessage("ShowWebView",AppHandler.HANDLER_SHOW_WEBVIEW);
	}
	public static void ShowSettingWebView()
	{
		sendMessage("ShowSettingWebView", AppHandler.HANDLER_SHOW_SETTING_WEBVIEW);
	}
	public static void ShowRoomFanHelp()
	{
		sendMessage("ShowRoomFanHelp",AppHandler.HANDLER_SHOW_ROOM_FAN_HELP);
	}
	public static void ShowMiniHuodong()
	{
		sendMessage("ShowMiniHuodong",AppHandler.HANDLER_SHOW_MINIHUODONG);
	}
	public static void CloseRoomPopu()
	{
		
		sendMessage("CloseRoomPopu",AppHandler.HANDLER_CLOSE_POPUWINDOW);
	}
	
	public static void DownloadApk() {
		sendMessage("DownloadApk",AppHandler.HANDLER_DOWNLOAD_APK);
	}
	
	public static void SpiderLogin() {
		sendMessage("SpiderLogin",AppHandler.HANDLER_SPIDER_LOGIN);
	}
	public static void SaveImage() {
		sendMessage("SaveImage",AppHandler.HANDLER_SAVE_IMAGE);
		
	}
	public static void UploadImage() {
		sendMessage("UploadImage",AppHandler.HANDLER_UPLOAD_IMAGE);
	}
	public static void DownloadImage() {
		sendMessage("DownloadImage",AppHandler.HANDLER_DOWNLOAD_IMAGE);
	}
	public static void DownloadImages() {
		// Prints to standard output before the normal dispatch.
		System.out.println("DownloadImages");
		sendMessage("DownloadImages",AppHandler.HANDLER_DOWNLOAD_IMAGES);
	}
	public static void DownloadRes() {
		sendMessage("DownloadRes",AppHandler.HANDLER_DOWNLOAD_RES);
	}

	public static void UmengUpdate() {
		sendMessage("UmengUpdate",AppHandler.HANDLER_UMENG_UPDATA_PACK);
	}
	
	public static void UmengCheckApkSize()
	{
		sendMessage("UmengCheckApkSize",AppHandler.HANDLER_UMENG_CHECKAPKSIZE);
	}
	
	public static void GetNetWorkType()
	{
		sendMessage("GetNetWorkType",AppHandler.HANDLER_GET_NETWORKTYPE);
	}
	public static void GetPhoneModel()
	{
		sendMessage("GetPhoneModel",AppHandler.HANDLER_GET_PHONEMODEL);
	}
	public static void LoadSoundRes(){
		sendMessage("LoadSoundRes",AppHandler.HANDLER_LOAD_SOUND_RES);
	}
	public static void LuoMaPay() {
		sendMessage("LuoMaPay",AppHandler.HANDLER_LUOMA_PAY);
	}
	public static void ReportLuaError() {
		sendMessage("ReportLuaError",AppHandler.HANDLER_REPORT_LUA_ERROR);
	}
	public static void ReportButtonEvent() {
		sendMessage("ReportButtonEvent",AppHandler.HANDLER_REPORT_BUTTON_EVENT);
	}
	public static void ShowQuickPassportWnd() {
		sendMessage("ShowWebView",AppHandler.HANDLER_SHOW_PASSPORT_QUICK_WND);
	}
	public static void Exit(){

		sendMessage("Exit",AppHandler.HANDLER_EXIT);
	}
	
	public static void MutiLogin() {
		sendMessage("MutiLogin", AppHandler.HANDLER_MUTI_LOGIN);
	}
	
	public static void MutiChange() {
		sendMessage("MutiChange", AppHandler.HANDLER_MUTI_CHANGE);
	}

	public static void MutiPay() {
		sendMessage("MutiPay", AppHandler.HANDLER_MUTI_PAY);
	}
	public static void UnicomPay() {
		sendMessage("UnicomPay", AppHandler.HANDLER_UNICOM_PAY);
	}
	public static void MMPay() {
		sendMessage("MMPay", AppHandler.HANDLER_MM_PAY);
	}
	public static void TianYiPay() {
		sendMessage("TianYiPay", AppHandler.HANDLER_TIANYI_PAY);
	}
	public static void UpdateVersion() {
		sendMessage("UpdateVersion", AppHandler.HANDLER_UPDATE_VERSION);
	}
	
	public static void BrokePush() {
		sendMessage("BrokePush", AppHandler.HANDLER_BROKE_PUSH);
	}
	/**
	 * These monitor hooks are empty, so calls to them do nothing.
	 */
	public static void MonitorSceneStart() {};
	public static void MonitorSceneEnd() {};
	public static void MonitorLogin() {};
	public static void MonitorSocketSend() {};
	public static void MonitorSocketReceive() {};
	public static void MonitorSocketLogout() {};
	
	/**
	 * Passes the fixed code 160 with an empty string; what the code selects is decided inside
	 * HandMachine.handle, as in the methods below.
	 */
	public static void GuestZhLogin() {
		HandMachine.getHandMachine().handle(160, "");
	}
	public static void GuestZwLogin() {
		HandMachine.getHandMachine().handle(170, "");
	}
	
	public static void GetInitValue() {
		HandMachine.getHandMachine().handle(830, "");
	}
	
	public static void subString() {
		HandMachine.getHandMachine().handle(612, "");
	}
	
	public static void GetGeTuiId() {
		HandMachine.getHandMachine().handle(831, "");
	}
	
	public static void Version_sync() {
		HandMachine.getHandMachine().handle(510, "");
	}
	
	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(610, "");
	}
	
	public static void setBgSound() {
		HandMachine.getHandMachine().handle(611, "");
	}
	
	public static void ImageIsExist() {
		HandMachine.getHandMachine().handle(832, "");
	}
	
	public static void encodeStr() {
		HandMachine.getHandMachine().handle(820,"");
	}
	/**
	 * Looks up the parameter string stored under info, wraps it in a Bundle under the key "data",
	 * and posts it with the given what code. For example, DeviceShake calls getParm("DeviceShake")
	 * and sends what = HANDLER_DEVICE_SHAKE with that string under "data". Receivers must read the
	 * same key.
	 */
	public static void sendMessage(String info,int what){
		String msgStr=HandMachine.getHandMachine().getParm(info);
		Message msg=new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", msgStr);
		msg.what = what;
		msg.setData(bundle);
		// Handler.sendMessage only queues the message, so the handling runs later on the handler's
		// looper thread, not inside this call.
		AppActivity.getHandler().sendMessage(msg);
	}
	
	
}
