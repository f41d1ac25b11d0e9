/*
 * Sends a WeChat pay request built from a JSON string of prepay fields and routes the later result
 * to the caller's callback. doLanveriaPayment saves the callback in a static weak reference and
 * parses the JSON. genRequest copies the fields into a PayReq, and doRequest registers the app id
 * and sends it. The result comes back later through the static notifyPayResult, which sets the
 * ptype and calls onSuccess or onFailure. Because the callback slot is static, only the latest
 * payment's callback is notified.
 */
package com.lanveria.payment.pay.wechat;

import android.content.Context;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BDebug;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class WeChatPay implements LanveriaPayable {
    private static final String TAG = WeChatPay.class.getSimpleName();

    private Context context;

    /**
     * Shared by all instances and replaced on each payment; if the callback has been
     * garbage-collected when the result arrives, notifyPayResult does nothing.
     */
    private static WeakReference<LanveriaPayResultCallback> mCallbackRef;
    /**
     * Set by genRequest, so getAppID returns null until a request has been built.
     */
    private static String appid;

    public WeChatPay(Context context) {
        this.context = context;
    }

    /**
     * To notify the result of the pay.
     */
    public static void notifyPayResult(BaseResp resp) {
        if (resp == null || (mCallbackRef == null || mCallbackRef.get() == null)) {
            return;
        }

        LanveriaPayResultCallback callback = mCallbackRef.get();
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK: {
            // Ptype "1" marks success and "2" any other errCode.
            PayDataUtility.setPtype("1");
            callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, resp.errStr);
            break;
        }

        default: {
            PayDataUtility.setPtype("2");
            // For errCode -2 with a null errStr, this gives "{'errCode': '-2', 'errStr:':'null'}".
            String err = String.format(
                    "{'errCode': '%s', 'errStr:':'%s'}",
                    resp.errCode, resp.errStr);
            callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, err);
            break;
        }

        }
    }

    public static String getAppID() {
        return appid;
    }

    @Override
    public void doLanveriaPayment(String orderId, String response,
            HashMap<String, String> param, LanveriaPayResultCallback callback) {
        // A null callback leaves the previous payment's reference in place.
        if (callback != null) {
            mCallbackRef = new WeakReference<LanveriaPayResultCallback>(callback);
        }
        try {
            // A response that is not valid JSON throws here and is reported through onFailure with
            // the exception message.
            JSONObject json = new JSONObject(response);
            doRequest(orderId, json, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, e.getMessage());
        }
    }

    private void doRequest(String orderId, JSONObject json,
            HashMap<String, String> param, LanveriaPayResultCallback callback)
            throws Exception {
        // To build and send the request.
        PayReq req = genRequest(orderId, json, param);
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
        api.registerApp(req.appId);
        api.sendReq(req);
    }

    private PayReq genRequest(String orderId, JSONObject json,
            HashMap<String, String> param) throws Exception {
        PayReq req = new PayReq();
        // optString yields "" for missing keys, so an absent field is sent empty rather than
        // raising an error.
        appid = json.optString("appId");
        req.appId = appid;
        req.partnerId = json.optString("partnerId");
        req.prepayId = json.optString("prepayId");
        req.nonceStr = json.optString("nonceStr");
        req.timeStamp = json.optString("timeStamp");
        req.packageValue = json.optString("package");
        req.sign = json.optString("sign");
        // The order id is carried in extData, so it comes back with the response.
        req.extData = orderId;
        return req;
    }

    /**
     * Debug helper that logs the request fields through BDebug.i.
     */
    void printRequest(PayReq req) {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("appid: " + req.appId + ",\n")
                .append("partnerId: " + req.partnerId + ",\n")
                .append("prepayId: " + req.prepayId + ",\n")
                .append("nonceStr: " + req.nonceStr + ",\n")
                .append("timeStamp: " + req.timeStamp + ",\n")
                .append("packageValue: " + req.packageValue + ",\n")
                .append("sign: " + req.sign)
                .append("}");
        BDebug.i(TAG, "request: " + sb.toString());
    }
}
