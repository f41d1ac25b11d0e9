/*
 * Base class for platform plugins. It keeps the platform, login and pay ids fixed at construction,
 * the owning manager and the current Activity. It gives log-only or empty defaults for lifecycle,
 * key, share and result callbacks, so subclasses override only what they need, while init and
 * ownPay stay abstract. Per-platform data (the charge-point and fee-id maps, the channel name list
 * and the share flag) sits in protected fields that subclasses fill and the getters expose.
 * onExitGame is the one default that does more than log: it forwards an exit call through the
 * manager, so manager must not be null.
 */
package com.lanveria.muti.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.muti.inteface.IPlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public abstract class BasePlugin implements IPlugin {

    public static final String TAG = BasePlugin.class.getName();
    /**
     * Null until setActivity is called, so callers must set it before subclass code that needs an
     * Activity runs.
     */
    public Activity mActivity = null;

    /**
     * Only stored here: setInit writes it and isInit reads it, and init(Context, Properties) does
     * not touch it.
     */
    private boolean init = false;

    private int simType = 0;

    /**
     * Returned by both getPlatformId and getPluginId, so the two getters always agree.
     */
    private int pluginId;
    public BaseManager manager = null;

    //平台对应的计费点map(默认为null)
    protected HashMap<String, String> pcodeMap = null;
    //平台的feeId map
    protected HashMap<String, String> feeIdMap = null;
    //渠道名列表
    protected ArrayList<String> marketNameList = new ArrayList<String>();
    //游戏是否需要微信分享
    protected boolean needWechatShare = false;

    public int getIsLianYun() {
        return -1;
    }

    /**
     * loginId and payId are declared below this constructor, which Java allows. All four values
     * are fixed here and have no setters.
     */
    public BasePlugin(BaseManager manager, int pluginId, int loginId, int payId) {
        super();
        this.pluginId = pluginId;
        this.loginId = loginId;
        this.payId = payId;
        this.manager = manager;
    }

    private int loginId;
    private int payId;

    public int getPlatformId() {
        return pluginId;
    }

    public int getLoginId() {
        return loginId;
    }

    public int getPayId() {
        return payId;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public int getPluginId() {
        return pluginId;
    }

    /**
     * Application代理方法
     */
    public void onApplicationCreate(Application app) {
    }

    public abstract boolean init(Context context, Properties prop);

    public abstract boolean ownPay();

    public void onHandMessage(String key, String data, IResultListener listener) {
    }

    /**
     * 生命周期代理方法
     */

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "plugin" + pluginId + " - onCreate");
    }

    public void onResume() {
        Log.d(TAG, "plugin" + pluginId + " - onResume");
    }

    public void onPause() {
        Log.d(TAG, "plugin" + pluginId + " - onPause");
    }

    /**
     * Unlike the other lifecycle defaults, this sends "MutiExit" with null data through the
     * manager, so a null manager throws NullPointerException here.
     */
    public void onExitGame() {
        manager.sendSdkCall("MutiExit", null);
    }

    public void onStop() {
        Log.d(TAG, "plugin" + pluginId + " - onStop");
    }

    public void onRestart() {
        Log.d(TAG, "plugin" + pluginId + " - onRestart");
    }

    public void onStart() {
        Log.d(TAG, "plugin" + pluginId + " - onStart");
    }

    public void onDestroy() {
        Log.d(TAG, "plugin" + pluginId + " - onDestroy");
    }

    public void showSprite() {
        Log.d(TAG, "plugin" + pluginId + " - showSprite");
    }

    public void hideSprite() {
        Log.d(TAG, "plugin" + pluginId + " - hideSprite");
    }

    public void viewMore() {
        Log.d(TAG, "plugin" + pluginId + " - viewMore");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "plugin" + pluginId + " - onConfigurationChanged");
    }

    /**
     * 需要的渠道可覆写此方法
     *
     * @param base
     */
    public void attachBaseContext(Context base) {
        Log.d(TAG, "plugin" + pluginId + " - attachBaseContext");
    }

    /**
     * 需要的渠道可覆写此方法
     *
     * @param keyCode
     * @param event
     * @return 是否需要拦截并由游戏自己来处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void handleIntent(Intent intent, Object handler) {
    }

    public void startShare(int type, Object ext) {
    }

    public boolean isWxInstalled() {
        return false;
    }

    public void onWechatResp(Object resp) {
    }

    public void onYiXinResp(Object resp) {
    }

    public int getSimType() {
        return simType;
    }

    public void setSimType(int simType) {
        this.simType = simType;
    }

    public void addFriend(String account) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "plugin" + pluginId + " - onActivityResult：requestCode = " + requestCode + "，resultCode = " + resultCode);
    }

    /**
     * May return null, because pcodeMap and feeIdMap start null and stay so unless a subclass
     * assigns them. getFeeIdMap behaves the same way.
     */
    public HashMap<String, String> getPcodeMap() {
        return pcodeMap;
    }

    public HashMap<String, String> getFeeIdMap() {
        return feeIdMap;
    }

    /**
     * Returns the field itself, not a copy, so callers see and share every change that
     * initMarketNameList makes.
     */
    public ArrayList<String> getMarketNameList() {
        return marketNameList;
    }

    public boolean isNeedWechatShare() {
        return needWechatShare;
    }

    /**
     * 初始化渠道列表
     *
     * @param configNameStr 逗号分隔的渠道名
     */
    public void initMarketNameList(String configNameStr) {
        // A null argument throws NullPointerException at this equals call, and an empty string
        // adds nothing.
        if (configNameStr.equals("")) {
            return;
        }
        // For example, "a,b" adds "a" and "b", "a,,b" adds an empty entry between them, and split
        // drops trailing empty entries. Names are appended, so a second call adds duplicates.
        String[] nameArr = configNameStr.split(",");
        for (int i = 0; i < nameArr.length; i++) {
            marketNameList.add(nameArr[i]);
        }
    }
}
