/*
 * Implements every PluginInterface operation with an empty body, so a call through the interface
 * is accepted and returns at once with no effect. No method reads its arguments, keeps state or
 * reports back, so a caller that waits for a reply gets none from this class. The only real work
 * is the constructor, which hands the manager and the three ids to AbstractPlugin.
 */
package com.lanveria.muti.plugins;

import com.lanveria.muti.impl.BaseManager;

public class CommonPlugin extends AbstractPlugin implements PluginInterface {

    /**
     * Passes the manager and the plugin, login and pay ids unchanged to AbstractPlugin; this class
     * adds no fields of its own.
     */
    public CommonPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
        super(manager, pluginId, loginId, payId);
    }

    /**
     * Like every (sdkName, object) method below, returns without touching either string, so null
     * or empty values are as harmless as any other.
     */
    @Override
    public void getInitValue(String sdkName, String object) {

    }

    @Override
    public void closeStartScreen(String sdkName, String object) {

    }

    @Override
    public void timeOut(String sdkName, String object) {

    }

    @Override
    public void CleanData(String sdkName, String object) {

    }

    @Override
    public void openPackage(String sdkName, String object) {

    }

    @Override
    public void showEditText(String sdkName, String object) {

    }

    @Override
    public void openGlNotSupport(String sdkName, String object) {

    }

    @Override
    public void showToast(String sdkName, String object) {

    }

    @Override
    public void urlEncode(String sdkName, String object) {

    }

    @Override
    public void GetPhoneNetIp(String sdkName, String object) {

    }

    @Override
    public void isFileExist(String sdkName, String object) {

    }

    @Override
    public void isResDownloaded(String sdkName, String object) {

    }

    @Override
    public void installPackage(String sdkName, String object) {

    }

    @Override
    public void getDownloadPackageStatus(String sdkName, String object) {

    }

    @Override
    public void getMarketNum(String sdkName, String object) {

    }

    @Override
    public void compressString(String sdkName, String object) {

    }

    @Override
    public void unCompressString(String sdkName, String object) {

    }

    @Override
    public void getNetAvailable(String sdkName, String object) {

    }

    /**
     * Empty like the rest, so a caller asking for payment support through this plugin gets nothing
     * back, since the method is void and sends no call of its own.
     */
    @Override
    public void native_getSupportPayConfig(String sdkName, String object) {

    }

    @Override
    public void BackKey(String sdkName, String object) {

    }

    @Override
    public void HomeKey(String sdkName, String object) {

    }

    @Override
    public void UpLoadImage(String sdkName, String object) {

    }

    @Override
    public void UpLoadFeed(String sdkName, String object) {

    }

    @Override
    public void DownLoadImage(String sdkName, String object) {

    }

    @Override
    public void SelectImage(String sdkName, String object) {

    }

    @Override
    public void UmengError(String sdkName, String object) {

    }

    @Override
    public void hotUpdate(String sdkName, String object) {

    }

    @Override
    public void updateVersion(String sdkName, String object) {

    }

    @Override
    public void checkWechatInstalled(String sdkName, String object) {

    }

    @Override
    public void saveCertificateImg(String sdkName, String object) {

    }

    @Override
    public void qqAddGroup(String sdkName, String object) {

    }

    /**
     * Starts no download and records nothing, so a later isResDownloaded or
     * getDownloadPackageStatus call here has no state to consult either.
     */
    @Override
    public void DownloadRes(String sdkName, String object) {

    }

    @Override
    public void getAllPhoneNumbers(String sdkName, String object) {

    }

    @Override
    public void callPhone(String sdkName, String object) {

    }

    @Override
    public void QQShare(String sdkName, String object) {

    }

    @Override
    public void friendCircleShare(String sdkName, String object) {

    }

    @Override
    public void QZoneShare(String sdkName, String object) {

    }

    @Override
    public void wechatShare(String sdkName, String object) {

    }

    @Override
    public void UmengStatistics(String sdkName, String object) {

    }

    @Override
    public void shareMessage(String sdkName, String object) {

    }

    @Override
    public void screenShot(String sdkName, String object) {

    }

    @Override
    public void initConfig(String sdkName, String object) {

    }

    @Override
    public void setLocalPush(String sdkName, String object) {

    }

    @Override
    public void setMiuiSettingWndShowed(String sdkName, String object) {

    }

    @Override
    public void gotoMiuiSmsSettingPage(String sdkName, String object) {

    }

    @Override
    public void initWebView(String sdkName, String object) {

    }

    @Override
    public void StartActivty(String sdkName, String object) {

    }

    @Override
    public void UserServrice(String sdkName, String object) {

    }

    @Override
    public void closeService(String sdkName, String object) {

    }

    @Override
    public void LoadSoundRes(String sdkName, String object) {

    }

    @Override
    public void umengUpdate(String sdkName, String object) {

    }

    @Override
    public void launchMarket(String sdkName, String object) {

    }

    @Override
    public void downloadPackage(String sdkName, String object) {

    }

    @Override
    public void createQr(String sdkName, String object) {

    }

    /**
     * GameStart, GameOver and showMemory take no arguments and, like the rest, do nothing, so
     * calling them in any order or any number of times has the same result.
     */
    @Override
    public void GameStart() {

    }

    @Override
    public void GameOver() {

    }

    @Override
    public void showMemory() {

    }

}
