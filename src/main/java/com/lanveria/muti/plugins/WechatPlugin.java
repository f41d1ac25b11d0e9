/*
 * Wraps the WeChat SDK for login, payment and sharing. init reads appId and appSecret from
 * properties, and onCreate then registers the SDK handle with that appId, so init must run first.
 * Login, pay and share each send a request to WeChat; login and pay also store the caller's
 * listener. Replies come back through the entry activity, which calls handleIntent and
 * onWechatResp on the static instance. onWechatResp turns the response into a Result for the
 * listener stored last.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPlugin extends BasePlugin {
	private static final String TAG = WechatPlugin.class.getName();
	/**
	 * Set by the newest constructor call; the entry activity reaches the plugin only through this
	 * field and skips its work while it is null.
	 */
	public static WechatPlugin instance = null;
	
	/**
	 * Null until regToWx runs; isWxInstalled and handleIntent treat a null handle as not installed
	 * or as a no-op.
	 */
	private IWXAPI api;
	/**
	 * Shared by login and pay: the latest call overwrites it, and onWechatResp reports every
	 * response kind, shares included, to whichever listener was stored last.
	 */
	private IResultListener listener;
	
	private String appId;
	private String appSecret;
	
	//首次登陆使用，保证不出现误差的情况
	private String loginCode = "lanveria" + System.currentTimeMillis();
	
	public WechatPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
		super(manager, pluginId, loginId, payId);
		instance = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		regToWx();
	}
	
	/**
	 * Depends on init having set appId earlier; the handle created here is reused by later login,
	 * share and pay requests.
	 */
	public void regToWx(){
		api = WXAPIFactory.createWXAPI(mActivity, appId, false);
		api.registerApp(appId);
	}
	
	@Override
	public void login(JSONObject data, IResultListener listener) throws JSONException {
		// When WeChat is missing only a toast is shown and the listener is never called.
		if(isWxInstalled()){
			this.listener = listener;
			// A false from requestAuth (send refused or an exception) is reported at once as a
			// failed login; otherwise the outcome arrives later through onWechatResp.
			if(!requestAuth()){
				listener.onResult(new IResultListener.Result("MutiLogin", getLoginId(), false, "登录失败"));
			}
		}else{
			Toast.makeText(mActivity, "您未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
		}
		

	}
	
	@Override
	public boolean isWxInstalled(){
		if(api != null) return api.isWXAppInstalled(); //判断是否安装微信
		else return false;
	}

	/**
	 * Returns the SDK's sendReq result, or false if building or sending throws; state carries
	 * loginCode so onWechatResp can match the reply to this instance.
	 */
	public boolean requestAuth(){
		boolean isAuth = false;
		try {
			SendAuth.Req req = new SendAuth.Req();
		    req.scope = "snsapi_userinfo";
		    req.state = loginCode;
		    isAuth = api.sendReq(req);
		} catch (Exception e) {
			Log.e("", e.toString());
		}
		return isAuth;
	}
	
	@Override
	public void logout(JSONObject data, IResultListener listener) throws JSONException {
		Log.d(TAG, "logout");
	}

	@Override
	public void pay(JSONObject data, IResultListener listener) throws JSONException {
		Log.d(TAG, "pay");
		if (!isWxInstalled()) {
			listener.onResult(new IResultListener.Result("MutiPay", getPayId(), false, "微信未安装，请选择其他支付方式"));

		} else{
			// 微信支付所需的最低SDK版本
			boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
			if(!isPaySupported){
				listener.onResult(new IResultListener.Result("MutiPay", getPayId(), false, "当前安装微信版本不支持支付，请选择其他支付方式"));
				return;
			}
			
			this.listener = listener;
			
			String ORDER = data.optString("ORDER");
			String PAMOUNT = data.optString("PAMOUNT");
			String appId = data.optString("appid");
			
			// If the order's appid differs from the configured one, a second handle is created and
			// registered for it and used only for this request; the field is left unchanged.
			IWXAPI api = this.api;
			if(!appId.equals(this.appId)){
				Log.d(TAG,"支付appId有变化，重新初始化");
				api = WXAPIFactory.createWXAPI(mActivity, appId);
				api.registerApp(appId);
			}
			// getString throws JSONException when any of these six keys is missing, so the error
			// reaches the caller before any request is sent.
			String partnerId = data.getString("partnerid");
			String nonceStr = data.getString("noncestr");
			String packageValue = data.getString("package");
			String prepayId = data.getString("prepayid");
			String timeStamp = data.getString("timestamp");
			String sign = data.getString("sign");
			
			Log.d(TAG, "支付参数 partnerId = " + partnerId + ", nonceStr = " + nonceStr +
					",packageValue = " + packageValue +",prepayId = " + prepayId
					+  ",timeStamp = " + timeStamp + ", sign = "  + sign);
			
			PayReq req = new PayReq();
			// The request carries the appid from the order data, matching the handle chosen above.
			req.appId = appId;
			req.partnerId = partnerId;
			req.prepayId = prepayId;
			req.nonceStr = nonceStr;
			req.timeStamp = timeStamp;
			req.packageValue = packageValue;
			req.sign = sign;
			// The pay outcome is not known here; it arrives as a PayResp through the entry
			// activity and onWechatResp.
			boolean isPay = api.sendReq(req);
			Log.d(TAG, "调用微信支付 start");

		}
	}
	
	@Override
	public void handleIntent(Intent intent,Object wxEntryActivity){
		// The cast requires the passed object to implement IWXAPIEventHandler; the SDK then calls
		// its onReq or onResp.
		if(api!=null) api.handleIntent(intent, (IWXAPIEventHandler) wxEntryActivity);
	}
	
	
	@Override
	public void onWechatResp(Object tmpResp) {
		if(tmpResp!= null){
			Log.d(TAG, "onWechatResp");
			BaseResp resp = (BaseResp)tmpResp;
			
			IResultListener.Result result = null;
			// The response type picks the result kind and id (login, pay or share) and starts it
			// as a failure; any other type is logged and dropped without calling the listener.
			if(resp instanceof SendAuth.Resp){
				result = new IResultListener.Result("MutiLogin", getLoginId(), false, "登录失败");
			}
			else if(resp instanceof PayResp){
				result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");
			}else if(resp instanceof SendMessageToWX.Resp){
				result = new IResultListener.Result("MutiShare", this.getPluginId(), false, "分享失败");
			}
			
			if(result == null){
				Log.d(TAG, "微信支付Resp异常，退出");
				return;
			}
			
			IResultListener.Result.ResultMap<String, String> resultMap = result.getResultMap();

			Log.d(TAG, "微信插件errCode = " + resp.errCode);
			// Only ERR_OK sets success; user cancel marks the result cancelled, auth denied only
			// changes the message, and any other code keeps the default failure message.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:				//回调错误码
				if (resp instanceof SendAuth.Resp) {	
					System.out.println("微信登录 回调开始");
					SendAuth.Resp sendResp = (SendAuth.Resp) resp;
					// A login reply whose state differs from this instance's loginCode stays a
					// failure.
					if(sendResp.state.equals(loginCode)){
						System.out.println("微信登录 返回成功");
						result.setSuccess(true);
						result.setTipable(false);
						result.setMessage("登录成功");
						// The code from WeChat plus the configured appId and appSecret reach the
						// listener through the result map.
						resultMap.put("code", sendResp.code);
						resultMap.put("appId", appId);
						resultMap.put("appSecret", appSecret);
					}
				}else if(resp instanceof PayResp){
					System.out.println("微信支付 回调开始");
					result.setSuccess(true);
					result.setMessage("支付成功");
				}else if(resp instanceof SendMessageToWX.Resp){
					result.setSuccess(true);
					result.setMessage("分享成功");
					Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
					
					JSONObject json = new JSONObject();
					try {
						json.put("status", 1);
						// Besides the listener, share success is also pushed to the manager as a
						// MutiShare call with status 1.
						manager.sendSdkCall("MutiShare", json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result.setCancel(true);
				if(resp instanceof SendAuth.Resp){
					result.setMessage("取消登录");
				}else if(resp instanceof PayResp){
					result.setMessage("取消支付");
				}else if(resp instanceof SendMessageToWX.Resp){
					result.setMessage("取消分享");
					Toast.makeText(mActivity, "取消分享", Toast.LENGTH_SHORT).show();
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if(resp instanceof SendAuth.Resp){
					result.setMessage("登录授权失败");
				}else if(resp instanceof PayResp){
					result.setMessage("支付授权失败");
				}else if(resp instanceof SendMessageToWX.Resp){
					result.setMessage("分享授权失败");
					Toast.makeText(mActivity, "分享授权失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

			// Null if no login or pay has run yet, in which case the result is dropped.
			if(listener != null){
				listener.onResult(result);
			}
		}
	}
	/**
	 * Long side, in pixels, of share thumbnails.
	 */
	private static final int THUMB_SIZE = 120;
	@Override
	public void startShare(final int shareType, final Object object) {
		// Posts the work to the UI thread, where the not-installed toast is shown; share types
		// other than 3 and 4 do nothing.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isWxInstalled()){
					if(shareType == 3){
						shareForPic(object);
					}else if(shareType == 4){
						shareForUrl(object);
					}
				}else{
					Toast.makeText(mActivity, "您未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * Both map entries must be present: a null bitmap or a null isTimelineCb throws when
	 * dereferenced or unboxed.
	 */
	private void shareForPic(Object object){
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) object;
		Bitmap shareBmp = (Bitmap) map.get("bitmap");
		
		// 按原图比例缩放，长边为缩略图尺寸
		int pWidth = 0;
		int pHeight = 0;
		float ratio = 0;
		float width = shareBmp.getWidth();
		float height = shareBmp.getHeight();
		// Worked example: 800x600 gives ratio 0.75 and a 120x90 thumbnail; 600x800 gives 90x120.
		if(width >= height){				// width大时 高位适配
			ratio = height / width;
			pWidth = THUMB_SIZE;
			pHeight = (int)(THUMB_SIZE * ratio);
		}else{
			ratio = width / height;		// height大 用宽度适配
			pHeight = THUMB_SIZE;
			pWidth = (int)(THUMB_SIZE * ratio);
		}
		Boolean isTimelineCb = (Boolean)map.get("isTimelineCb");

		WXImageObject imgObj = new WXImageObject(shareBmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// 设置缩略图其大小不能超过 32k
		Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBmp, pWidth, pHeight, true);
		// The scaled thumbnail is recycled inside bmpToByteArray after encoding, while the full
		// bitmap goes into the image object unchanged.
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// true sends to the timeline, false to a single chat.
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * Needs bitmap, isTimelineCb, target_url, content and title in the map; toString on any
	 * missing text entry throws.
	 */
	private void shareForUrl(Object object){
		@SuppressWarnings("unchecked")
		Map<String, Object> info = (Map<String, Object>) object;
		Bitmap shareBmp = (Bitmap) info.get("bitmap");
		Boolean isTimelineCb = (Boolean) info.get("isTimelineCb");
		String target_url = info.get("target_url").toString();
		String content = info.get("content").toString();
		String title = info.get("title").toString();
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = target_url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		// Unlike shareForPic, the thumbnail here is forced to 120x120 whatever the aspect ratio.
		Bitmap thumb = Bitmap.createScaledBitmap(shareBmp, THUMB_SIZE, THUMB_SIZE, true);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// For example "img" followed by the current millis, so ids differ between shares sent in
		// different milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	
	@Override
	public boolean ownPay(){
		return true;
	}
	
	@Override
	public boolean init(Context context, Properties prop) {
		// getProperty returns null for missing keys, leaving appId or appSecret null; the method
		// reports success regardless.
		appId = prop.getProperty("appId");
		appSecret = prop.getProperty("appSecret");
		return true;
	}

	/**
	 * Encodes as JPEG at quality 100, and while the result exceeds 32 KB re-encodes 5 points lower
	 * each round: 100, 95, 90 and so on.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		int quality = 100; // 原始质量
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		byte[] bytes = output.toByteArray();
		try {
			while(output.toByteArray().length > 32 * 1024){		//微信缩略图不超过32kb
				System.out.println("压缩前len = " + output.toByteArray().length);
				output.reset();//清空数据
				// 每次循环减5
				quality -= 5;
				System.out.println("当前压缩比率为" + quality);
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
				System.out.println("压缩后len = " + output.toByteArray().length);
				
			}
			// bytes holds the last encoding; if anything in the loop throws, the quality-100 bytes
			// from before it are returned and the bitmap is not recycled.
			bytes = output.toByteArray();
			// A recycled bitmap can no longer be drawn, so the shown caller passes true only for
			// its throwaway thumbnail.
			if(needRecycle) bmp.recycle();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return bytes;
	}

}
