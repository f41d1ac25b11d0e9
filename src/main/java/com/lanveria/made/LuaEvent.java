package com.lanveria.made;

import android.os.Bundle;
import android.os.Message;

import com.lanveria.engine.made.AppHttpPost;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.event.MainLuaEvent;

/**
 * Static entry points, each forwarding to AppActivity's handler or to HandMachine. The int passed
 * is the message code the receiver dispatches on, so it must match what that side expects.
 */
public class LuaEvent extends MainLuaEvent {
	
	
	/**
	 * Code 3 is sent with no data bundle, unlike messages built by sendMessage.
	 */
	public static void CloseStartScreen() {
		 Message message =new Message();
         message.what = 3;
         AppActivity.getHandler().sendMessage(message);	
	}
	
	/**
	 * Empty body, so calling this has no effect.
	 */
	public static void CloseLoadDialog() {
	}
	
	public static void SetOSTimeout() {
		AppActivity.getHandler().SetTimeout();
	}
	
	public static void ClearOSTimeout() {
		AppActivity.getHandler().ClearTimeout();
	}
	
	public static void HttpPost() {
		new AppHttpPost().Execute();
	}
	public static void ChangeBrightness(){
		sendMessage("ChangeBrightness",17);
	}
	public static void DeviceShake() {
		sendMessage("DeviceShake",23);
	}
	public static void ShowWebView()
	{
		sendMessage("ShowWebView",18);
	}
	public static void ShowSettingWebView()
	{
		sendMessage("ShowSettingWebView", 19);
	}
	public static void ShowRoomFanHelp()
	{
		sendMessage("ShowRoomFanHelp",20);
	}
	public static void ShowMiniHuodong()
	{
		sendMessage("ShowMiniHuodong",21);
	}
	public static void CloseRoomPopu()
	{
		
		sendMessage("CloseRoomPopu",22);
	}
	
	public static void DownloadApk() {
		sendMessage("DownloadApk",34);
	}
	
	public static void SpiderLogin() {
		sendMessage("SpiderLogin",6);
	}
	public static void SaveImage() {
		sendMessage("SaveImage",7);
		
	}
	public static void UploadImage() {
		sendMessage("UploadImage",8);
	}
	public static void DownloadImage() {
		sendMessage("DownloadImage",9);
	}
	public static void DownloadImages() {
		System.out.println("DownloadImages");
		sendMessage("DownloadImages",10);
	}
	public static void DownloadRes() {
		sendMessage("DownloadRes",11);
	}

	public static void UmengUpdate() {
		sendMessage("UmengUpdate",12);
	}
	
	public static void UmengCheckApkSize()
	{
		sendMessage("UmengCheckApkSize",13);
	}
	
	public static void GetNetWorkType()
	{
		sendMessage("GetNetWorkType",14);
	}
	public static void GetPhoneModel()
	{
		sendMessage("GetPhoneModel",15);
	}
	public static void LoadSoundRes(){
		sendMessage("LoadSoundRes",16);
	}
	public static void LuoMaPay() {
		sendMessage("LuoMaPay",38);
	}
	public static void ReportLuaError() {
		sendMessage("ReportLuaError",25);
	}
	public static void ReportButtonEvent() {
		sendMessage("ReportButtonEvent",26);
	}
	public static void ShowQuickPassportWnd() {
		sendMessage("ShowWebView",27);
	}
	public static void Exit(){

		sendMessage("Exit",24);
	}
	
	public static void MutiLogin() {
		sendMessage("MutiLogin", 28);
	}
	
	public static void MutiChange() {
		sendMessage("MutiChange", 29);
	}

	public static void MutiPay() {
		sendMessage("MutiPay", 30);
	}
	public static void UnicomPay() {
		sendMessage("UnicomPay", 35);
	}
	public static void MMPay() {
		sendMessage("MMPay", 36);
	}
	public static void TianYiPay() {
		sendMessage("TianYiPay", 37);
	}
	public static void UpdateVersion() {
		sendMessage("UpdateVersion", 42);
	}
	
	public static void BrokePush() {
		sendMessage("BrokePush", 33);
	}
	/**
	 * These monitor hooks are no-ops.
	 */
	public static void MonitorSceneStart() {};
	public static void MonitorSceneEnd() {};
	public static void MonitorLogin() {};
	public static void MonitorSocketSend() {};
	public static void MonitorSocketReceive() {};
	public static void MonitorSocketLogout() {};
	
	/**
	 * HandMachine calls here always pass an empty string as the argument.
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
	 * Looks up the parameter named by info and sends it under the key "data". For example,
	 * DeviceShake sends what=23 with data=getParm("DeviceShake").
	 */
	public static void sendMessage(String info,int what){
		String msgStr=HandMachine.getHandMachine().getParm(info);
		Message msg=new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", msgStr);
		msg.what = what;
		msg.setData(bundle);
		// The message is only queued, so this returns before the handler acts on it.
		AppActivity.getHandler().sendMessage(msg);
	}
	
	
}
