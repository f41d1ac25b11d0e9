/*
 * Entry activity for WeChat callbacks. Both a fresh start and a new intent are handed to
 * WechatPlugin.instance.handleIntent, with this activity as the event handler. The SDK then calls
 * onReq or onResp. onResp forwards the response to the plugin and always finishes the activity.
 * When no plugin instance exists, nothing is forwarded.
 */
package com.lanveria.muti.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("微信登录WXEntryBaseActivity onCreate");
        if(WechatPlugin.instance!=null){
            WechatPlugin.instance.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so the getIntent call below returns this new
        // intent and not the one that first started the activity.
        setIntent(intent);
        System.out.println("微信登录WXEntryBaseActivity onNewIntent");
        if(WechatPlugin.instance!=null){
            WechatPlugin.instance.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        System.out.println("微信登录WXEntryBaseActivity onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("微信登录WXEntryBaseActivity onResp");
        System.out.println("resp.transaction"+resp.transaction);
        System.out.println("resp.type"+resp.getType());
        System.out.println("resp.type"+resp.errStr);
        if(WechatPlugin.instance!=null){
            WechatPlugin.instance.onWechatResp(resp);
        }
        // Finishes even when no plugin instance received the response, so the activity never stays
        // on screen after a reply.
        finish();
    }
}
