/*
 * Minimal BasePlugin whose login, logout and pay only write a debug log and never call the
 * listener they receive. Its only setting is the needWechatShare flag, which init reads from the
 * properties.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.util.Log;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPlugin extends BasePlugin {
    private final static String TAG = MainPlugin.class.getName();  // log tag

    public MainPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
        super(manager, pluginId, loginId, payId);
    }


    @Override
    public void login(JSONObject cmdJson, IResultListener listener) throws JSONException {
        Log.d(TAG, "login");
    }

    @Override
    public void logout(JSONObject cmdJson, IResultListener listener) throws JSONException {
        Log.d(TAG, "logout");

    }

    @Override
    public void pay(JSONObject cmdJson, IResultListener listener) throws JSONException {
        Log.d(TAG, "pay");
    }

    @Override
    public boolean ownPay() {
        // Returning false reports that this plugin does not handle payment itself.
        return false;
    }


    @Override
    public boolean init(Context context, Properties prop) {
        // A missing key defaults to "0" and gives false; any other value, such as "1" or "yes",
        // gives true.
        needWechatShare = "0".equals(prop.getProperty("needWechatShare","0"))?false:true;
       return true;
    }


}
