/*
 * Entry activity that the WeChat SDK opens with a result. On creation and on each new intent it
 * hands the intent to the live WechatPlugin, which dispatches back to onReq or onResp here. onResp
 * forwards the response to the plugin and then closes the activity.
 */
package com.lanveria.muti.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("微信支付WXPayEntryBaseActivity onCreate");
		if(WechatPlugin.instance != null) WechatPlugin.instance.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so getIntent below returns the new intent, not the one the activity
		// was first created with.
		setIntent(intent);
		System.out.println("微信支付WXPayEntryBaseActivity onNewIntent");
		if(WechatPlugin.instance != null) WechatPlugin.instance.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("微信支付WXPayEntryBaseActivity onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("微信支付WXPayEntryBaseActivity onResp");
		System.out.println("resp.transaction" + resp.transaction);
		System.out.println("resp.type" + resp.getType());
		System.out.println("resp.type" + resp.errStr);
		if (WechatPlugin.instance != null)
			WechatPlugin.instance.onWechatResp(resp);
		this.finish();
	}

}
