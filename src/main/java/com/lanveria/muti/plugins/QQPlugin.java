/*
 * Connects the plugin framework to the Tencent QQ SDK for login and sharing. init stores appId,
 * onCreate builds the Tencent instance from it against mActivity, and login, logout and the share
 * helpers do nothing while that instance is missing. Login results come back through listener,
 * which turns the SDK response into an IResultListener.Result for the listener handed to the
 * latest login call. Share results come back through shareListener, which shows a toast and, on
 * success, notifies the manager. onActivityResult passes returning activity results to the SDK so
 * it can call the matching listener.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.qqplugin.R;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class QQPlugin extends BasePlugin {
    private static final String TAG = QQPlugin.class.getName();


    private static final String APPID = "qqAppid";
    private static final String SCOPE = "all";

    private static final String OPEN_ID = "openid";
    private static final String EXPIRES_IN = "expires_in";
    private static final String ACCESS_TOKEN = "access_token";

    private static final String FAILED_LOGIN = "登录失败";
    private static final String FAILED_JSON_ERROR = "QQ openId获取失败";
    private static final String FAILED_OPENID_ERROR = "QQ openId获取失败";


    private IResultListener resultListener; //回调监听
    private String appId;
    private Context context;

    private Tencent mTencent;  //QQ唯一接口

    private float expires_in  = 0;

    public QQPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
        super(manager, pluginId, loginId, payId);
    }

    /**
     * Uses the appId stored by init, so init has to run before this; otherwise the instance is
     * created with a null id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTencent = Tencent.createInstance(appId,
                mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "QQPlugin onActivityResult");
        // Without an instance from onCreate there is nothing to hand the result to, so it is
        // dropped.
        if (mTencent == null) {
            return;
        }

        // 11101、10102 为登录请求，10103、10104 为QQ/空间分享请求
        if (requestCode == 11101 || requestCode == 10102) {
            // Login codes go to listener and share codes to shareListener; any other request code
            // is ignored here.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        } else if(requestCode == 10103 ||
                requestCode == 10104){
            System.out.println("qq share or qzone share");
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }

    @Override
    public void login(JSONObject cmdJson, IResultListener resultListener) throws JSONException {
        Log.d(TAG, "login");
        // Stored before the null check, so the login callback always reports to the most recent
        // caller, even one whose call returned early.
        this.resultListener = resultListener;
        if (mTencent == null) {
            return;
        }

        // A still-valid session is logged out first, so every call runs a fresh SDK login instead
        // of reusing the old session.
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity, SCOPE, listener);
        } else {
            mTencent.logout(mActivity);
            mTencent.login(mActivity, SCOPE, listener);
        }

    }

    @Override
    public void logout(JSONObject cmdJson, IResultListener listener) throws JSONException {
        Log.d(TAG, "logout");
        if (mTencent != null) {
            mTencent.logout(mActivity);
        }
    }

    @Override
    public void pay(JSONObject cmdJson, IResultListener listener) throws JSONException {
        Log.d(TAG, "pay");

    }

    @Override
    public boolean ownPay() {
        return false;
    }


    @Override
    public boolean init(Context context, Properties prop) {

        // A missing appId key leaves appId null; init reports success either way.
        appId = prop.getProperty("appId");
        return true;
    }


    //QQ分享：1 为图片，2 为链接
    @Override
    public void startShare(int shareType, Object object) {
        // Any shareType other than 1 or 2 is silently ignored.
        if(shareType == 1){
            shareForPic(object);
        }else if(shareType == 2){
            shareForUrl(object);
        }
    }

    //分享图片
    private void shareForPic(Object object) {
        // object must be a Map holding isQzone as a Boolean plus non-null fileName, target_url,
        // content and title; a missing entry throws NullPointerException on unboxing or toString,
        // and a non-Map throws ClassCastException.
        Map<String, Object> mapObj = (Map<String, Object>)object;
        boolean isQzone = (boolean) mapObj.get("isQzone");
        String fileName = mapObj.get("fileName").toString();
        String target_url = mapObj.get("target_url").toString();
        String content = mapObj.get("content").toString();
        String title = mapObj.get("title").toString();
        Bundle params = new Bundle();
        // Qzone takes a list of images, so the single fileName is wrapped in a one-element
        // imageUrl list.
        if(isQzone){//分享到空间
            params.putString("appName", mActivity.getResources().getString(R.string.app_name));//必填
            params.putString("title", title);//选填
            params.putString("summary", content);//选填
            params.putString("targetUrl", target_url);//必填
            ArrayList<String> imgs = new ArrayList<String>();
            imgs.add(fileName);
            params.putStringArrayList("imageUrl", imgs);
            doShareToQzone(params);
        }else{
            //分享到QQ
            params.putString("appName", mActivity.getResources().getString(R.string.app_name));
            params.putString("imageLocalUrl", fileName);
            params.putInt("req_type", 5);
            params.putInt("cflag", 2);
            doShareToQQ(params);
        }
    }

    //分享URL
    private void shareForUrl(Object object) {
        // Same map contract as shareForPic: all five keys must be present and isQzone must be a
        // Boolean.
        Map<String, Object> mapObj = (Map<String, Object>)object;
        boolean isQzone = (boolean) mapObj.get("isQzone");
        String fileName = mapObj.get("fileName").toString();
        String target_url = mapObj.get("target_url").toString();
        String content = mapObj.get("content").toString();
        String title = mapObj.get("title").toString();
        Bundle params = new Bundle();
        if(isQzone){
            params.putString("appName", mActivity.getResources().getString(R.string.app_name));//必填
            params.putString("title", title);//选填
            params.putString("summary", content);//选填
            params.putString("targetUrl", target_url);//必填
            ArrayList<String> imgs = new ArrayList<String>();
            imgs.add(fileName);
            params.putStringArrayList("imageUrl", imgs);
            doShareToQzone(params);
        }
        else
        {
            // The QQ link share sends targetUrl, title and summary with the local image but,
            // unlike the picture branch, sets no req_type or cflag.
            params.putString("appName", mActivity.getResources().getString(R.string.app_name));
            params.putString("imageLocalUrl", fileName);
            params.putString("targetUrl", target_url);
            params.putString("title", title);
            params.putString("summary", content);
            doShareToQQ(params);

        }
    }

    /**
     * Only a completed share reaches the manager, as a MutiShare call with status 1; errors and
     * cancels just show a toast.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();

            JSONObject result = new JSONObject();
            try {
                result.put("status", 1);

                manager.sendSdkCall("MutiShare", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(mActivity, "分享出错"+ e.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mActivity, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };


    // 分享到QQ空间
    private void doShareToQzone(final Bundle params) {
        // Posts to the SDK's main-thread handler so the share runs on the UI thread from any
        // caller. mTencent is checked inside the runnable because it is read when the post runs,
        // not when it is queued.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone(mActivity, params, shareListener);
                }
            }
        });
    }

    // 发表到QQ空间
    private void doPublishToQzone(final Bundle params) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.publishToQzone(mActivity, params, shareListener);
                }
            }
        });
    }

    // 分享到QQ
    private void doShareToQQ(final Bundle params) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(mActivity, params, shareListener);
                }
            }
        });
    }

    /**
     * Login callbacks. Each callback starts a new Result as a failure carrying FAILED_LOGIN and
     * adjusts it before reporting, so no login reports what an earlier one set.
     */
    private IUiListener listener = new IUiListener() {
        // Each callback builds a fresh failure Result with the login id, so success has to be set
        // explicitly before reporting.
        @Override
        public void onComplete(Object response) {
            Log.e(TAG,"qq登录回调onComplete");
            IResultListener.Result result = new IResultListener.Result("MutiLogin", getLoginId(), false, FAILED_LOGIN);
            // If login never stored a listener, the response is consumed without reporting
            // anything.
            if (resultListener != null) {
                // A null or empty response is reported as the default failure with FAILED_LOGIN.
                if (response == null) {
                    resultListener.onResult(result);
                    return ;
                }

                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse == null || jsonResponse.length() == 0) {
                    resultListener.onResult(result);
                    return ;
                }

                try {
                    // getString throws JSONException when a key is missing, and the catch below
                    // turns that into a failure with the message 数据异常.
                    String openID = jsonResponse.getString(OPEN_ID);
                    String accessToken = jsonResponse.getString(ACCESS_TOKEN);
                    String expires_in = jsonResponse.getString(EXPIRES_IN);
                    // expires_in is in seconds: "7776000" puts the expiry at now plus
                    // 7,776,000,000 ms. Only the original string goes into the result.
                    Long expires_time = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
                    if (accessToken != null && openID != null) {
                        System.out.println("qq登录回调m_accessToken");
                        // On success the message becomes 登录成功 and the result is marked not
                        // tipable; the map then carries openid, access_token and expires_in under
                        // those exact key names.
                        result.setSuccess(true);
                        result.setMessage("登录成功");
                        result.setTipable(false);

                        result.getResultMap().put(OPEN_ID, openID);
                        result.getResultMap().put(ACCESS_TOKEN, accessToken);
                        result.getResultMap().put(EXPIRES_IN, expires_in);

                    } else {
                        result.setMessage(FAILED_LOGIN);
                    }

                    resultListener.onResult(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("qq登录回调JSONException");
                    result.setMessage("数据异常");
                    resultListener.onResult(result);
                }
            }
        }

        @Override
        public void onError(UiError e) {
            Log.e(TAG,"qq登录回调onError");
            // An SDK error is reported as a plain failure with FAILED_LOGIN and no detail from the
            // UiError.
            IResultListener.Result result = new IResultListener.Result("MutiLogin", getLoginId(), false, FAILED_LOGIN);
            if (resultListener != null) {
                result.setMessage(FAILED_LOGIN);
                resultListener.onResult(result);
            }
        }

        @Override
        public void onCancel() {
            Log.e(TAG,"qq登录回调onCancel");
            IResultListener.Result result = new IResultListener.Result("MutiLogin", getLoginId(), false, FAILED_LOGIN);
            if (resultListener != null) {
                // Marks this Result as cancelled before reporting.
                result.setCancel(true);
                result.setMessage("取消登录");
                resultListener.onResult(result);
            }
        }
    };


}
