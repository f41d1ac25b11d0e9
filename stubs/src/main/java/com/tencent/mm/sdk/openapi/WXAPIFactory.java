// Stand-in for the WeChat SDK: WeChat counts as installed, and every request is answered as a
// player who cancels (no sign-in, share or payment). sendReq starts the app's
// <package>.wxapi.WXEntryActivity with extras that describe the cancelled answer; handleIntent
// turns them into the matching Resp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String TYPE = "_wx_stand_in_type";
	private static final String TRANSACTION = "_wx_stand_in_transaction";
	private static final String STATE = "_wx_stand_in_state";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Both appId and checkSignature are ignored here; the WeChat SDK uses checkSignature to verify
	 * the installed WeChat's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.d("WXAPI", "registerApp " + id);
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public int getWXAppSupportAPI() {
				// This is a fixed value, whereas the WeChat SDK reads it from the installed WeChat
				// app.
				return 0x22000001;
			}

			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtra(TYPE, req.getType());
				intent.putExtra(TRANSACTION, req.transaction);
				if (req instanceof SendAuth.Req) {
					intent.putExtra(STATE, ((SendAuth.Req) req).state);
				}
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp;
				switch (intent.getIntExtra(TYPE, 0)) {
				case SendAuth.TYPE:
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.state = intent.getStringExtra(STATE);
					resp = auth;
					break;
				case SendMessageToWX.TYPE:
					resp = new SendMessageToWX.Resp();
					break;
				case PayReq.TYPE:
					resp = new PayResp();
					break;
				default:
					return false;
				}
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				resp.errStr = "cancelled";
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
