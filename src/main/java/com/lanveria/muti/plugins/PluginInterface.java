/*
 * Defines the operations a plugin must accept from the host side. Each one takes an sdkName and a
 * free-form object string and returns void, so any answer has to travel back through some other
 * channel. The last three, GameStart, GameOver and showMemory, take no arguments. Nothing in the
 * contract fixes a call order or what an empty or null argument means; that is left to each
 * implementation.
 */
package com.lanveria.muti.plugins;

public interface PluginInterface {
    /**
     * The pair is sdkName and object: the first names the target SDK, and the second carries the
     * request as a single string whose format each implementation interprets.
     */
    void getInitValue(String sdkName, String object);

    void closeStartScreen(String sdkName, String object);

    void timeOut(String sdkName, String object);

    void CleanData(String sdkName, String object);

    void openPackage(String sdkName, String object);

    void showEditText(String sdkName, String object);

    void openGlNotSupport(String sdkName, String object);

    void showToast(String sdkName, String object);

    void urlEncode(String sdkName, String object);


    void GetPhoneNetIp(String sdkName, String object);

    void isFileExist(String sdkName, String object);

    void isResDownloaded(String sdkName, String object);

    void installPackage(String sdkName, String object);

    void getDownloadPackageStatus(String sdkName, String object);

    void getMarketNum(String sdkName, String object);

    void compressString(String sdkName, String object);

    void unCompressString(String sdkName, String object);

    void getNetAvailable(String sdkName, String object);

    /**
     * Unlike most names here, this one keeps a native_ prefix; implementations must match the
     * exact spelling, underscore and capitals included, to override it.
     */
    void native_getSupportPayConfig(String sdkName, String object);


    void BackKey(String sdkName, String object);

    void HomeKey(String sdkName, String object);

    void UpLoadImage(String sdkName, String object);

    void UpLoadFeed(String sdkName, String object);

    void DownLoadImage(String sdkName, String object);

    void SelectImage(String sdkName, String object);

    void UmengError(String sdkName, String object);

    void hotUpdate(String sdkName, String object);

    void updateVersion(String sdkName, String object);

    void checkWechatInstalled(String sdkName, String object);

    void saveCertificateImg(String sdkName, String object);

    void qqAddGroup(String sdkName, String object);

    void DownloadRes(String sdkName, String object);

    void getAllPhoneNumbers(String sdkName, String object);

    void callPhone(String sdkName, String object);

    void QQShare(String sdkName, String object);

    void friendCircleShare(String sdkName, String object);

    void QZoneShare(String sdkName, String object);

    void wechatShare(String sdkName, String object);

    void UmengStatistics(String sdkName, String object);

    void shareMessage(String sdkName, String object);

    void screenShot(String sdkName, String object);

    void initConfig(String sdkName, String object);

    void setLocalPush(String sdkName, String object);

    void setMiuiSettingWndShowed(String sdkName, String object);

    void gotoMiuiSmsSettingPage(String sdkName, String object);

    void initWebView(String sdkName, String object);

    void StartActivty(String sdkName, String object);

    void UserServrice(String sdkName, String object);

    void closeService(String sdkName, String object);

    void LoadSoundRes(String sdkName, String object);

    void umengUpdate(String sdkName, String object);

    void launchMarket(String sdkName, String object);

    void downloadPackage(String sdkName, String object);

    void createQr(String sdkName, String object);

    /**
     * These three carry no payload, so an implementation learns only that the event happened.
     */
    void GameStart();

    void GameOver();

    void showMemory();

}
