/*
 * Holds the app's global static state: device and app identity, channel and payment-mode codes,
 * share parameters, and the status of the downloadable face and sound resource packs. initData
 * fills in the version, the persisted ids and device details. It needs GameActivity.mActivity to
 * be set, and AppHelper.init to have recorded the screen size first. initResStatus checks the
 * files on storage and sets the usable flags. The downloadResult map tracks download status per
 * type, which getDownloadResType, downloadResIsSuccess and the delete helpers read or act on.
 * Other helpers create a launcher shortcut once and hand a downloaded APK to the installer.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanveria.common.APNUtil;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.SimplePreferences;
import com.lanveria.errenmajiang.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Description:保存静态数据
 */
public class ConstantValue {
	
	public final static String SCREEN_SHOT_CUT_NAME = "screen_shot_cut.png";
	
	/**
	 * Codes from different groups share values (NO_SDCARD and CHINAMOBIL are both 1, TELEMOBIL and
	 * NO_UPDATE_PLATFORM are both 3), so a value only has meaning within its own group.
	 */
	public final static int NO_URL = 0;
	public final static int NO_SDCARD = 1;
	public final static int SDCARD_SUCCESS = 2;
	public final static int CHINAMOBIL = 1;
	public final static int UNICOMMOBIL = 2;

	public final static int TELEMOBIL = 3;
	public final static int NO_UPDATE_PLATFORM = 3;
	public final static int ISUPDATING = 4;
	public final static int WEB_URL = 5;

	public final static String adDataAppidString = "YOUR_AD_APP_ID";
	public final static String adDataAppSecString = "YOUR_AD_APP_SECRET";

	public static NotificationManager notifyManager;
	public static DownloadManager downloadManager;
	/**
	 * Channel id compared against the Platform constants; initResStatus checks resources only when
	 * this equals Platform.GDTPlatform, so with the default of 1 the usable flags keep their
	 * initial values.
	 */
	public static int platform = 1;
	public static boolean isTest = false;
	
	public static int isBigBag = 1;
	public static int isSdCard = 0;//有SD卡的状况
	
	
	public static boolean memory_log = false;
	public static String appid = "";// 公司id
	public static String appkey = "";// 游戏id
	public static String api = "";// 请求服务器地址
	public static String model_name = "";// 手机型号
	public static String imei = "";// IMEI
	public static String imsi = "";// IMSI
	public static String rat = "";// 分辨率
	public static String phone = "";// 手机信息
	public static String net = "";// 连接网络方式
	public static String mac = "";// 手机mac
	public static String simnum = "";// 手机simnum
	public static int simType = 0;// 手机sim卡类型
	public static String package_name = "";// 手机应用包名
	public static int versionCode = 0;// 版本的code
	public static String versionName = "";// 版本的名字
	public static int isCreateShortcut = 0;// 是否创建桌面快捷方式
	public static boolean isLuaVMready = false;
	public static String iGeTuiId = "";// 个推ID
	public static DownloadManager moreGameDownloadManager = null;
	public static NotificationManager moreGameNotifyManager = null;
	
	public static int update_control = 0;//0 前台更新 ，1 后台更新
	
	public static boolean isInGame = true;//是否进入游戏主场景
	public static String uriString = "";//apk下载地址
	public static boolean isUpdating = false;//是否正在进行强制更新
	public static long mDownloadId = 0;

	public static boolean mIsIniLanveriaAdsExchange = false;//只初始化一次广告
	public static int mShowFloatAds = 0 ;
	public static int mShowExitAds  = 0 ;
	public static int mId = 0;

	//***************下载升级包用到的参数*****************
	public static  final HashMap<Integer,Integer> downloadResult = new HashMap<Integer,Integer>();//下载结果；0 待下载
	public static  final HashMap<Integer,String> downloadUrl = new HashMap<Integer,String>();//下载地址
	public final static String FACE_RES = "face.zip";
	public final static String SOUND_RES = "sound.zip";
    public final static int LOADFACE = 1;
    public final static int LOADSOUND = 2;
    public static int tips = 0; 
    public static int downloadType = 0;
    
	public static boolean downloadsound = true;//是否需要下载音效文件
	public static boolean downloadface = true;//是否需要下载表情文件
	/**
	 * Minimum entry counts the existence checks expect in each resource folder: imageResExist uses
	 * imageFaceLen and soundResExist uses effectSoundLen.
	 */
	public static int commomSoundLen = 0 ;//通用音效文件长度
	public static int effectSoundLen = 49;//游戏音效文件长度
	public static int musicSoundLen = 1;//背景音乐文件长度
	public static int imageFaceLen = 9;//表情文件长度
    
	/**
	 * initResStatus resets the expected counts above only when this equals "2.0.0".
	 */
	public static String resVer = "2.0.0";//资源版本
	public static int isFaceCanUse = 1;//0不可用，1可用
	public static int isSoundCanUse = 1;//0不可用，1可用
	public static int isPropCanUse = 1;//0不可用，1可用
	public static int resDownload = 1;//0需要下载资源，1可以直接使用
	
	//***************分享所用参数*****************
	public static String SHARE_TITLE = "";//分享的标题
	public static String SHARE_IMAGE_TYPE = "";//分享的图片的类型
	public static String SHARE_IMAGE_URL = "";//分享的图片的url地址
	public static String SHARE_IMAGE_NAME = "";//分享的图片名
	public static String SHARE_APP_NAME = "";//分享的app名
	public static String SHARE_CONTENT = "";//分享的内容
	public static String SHARE_TARGET_URL = "";//分享的链接
	public static String SHARE_USERNAME = "";//我的分享标识
	
	//记录真机的ip信息
	public static String simulatorIp = "";
	public static String simulatorPhone = "";
	
	//支付方式
	public static int PMode_SMS_Pay = 0;//默认短信支付
	public static int PMode_ALI_Pay = 244;    //支付宝支付
	public static int PMode_Creditcard_Pay = 0;  //信用卡支付
	public static int PMode_MobileMM_Pay = 218;   //移动mmCPS
	public static int PMode_Unicom_Pay = 109;
	public static int PMode_Union_Pay = 198;
	public static int PMode_Telecom_Pay = 117;    //电信
	public static int PMode_Wechart_Pay = 171;    //微信支付
	public static int PMode_HuaFuBao_Pay = 217;    //汇付宝
	public static int PMode_Tele_Bare_Pay = 282;   //电信话费
	public static int PMode_Oppo_Pay = 215;    //OPPO
	public static int PMode_QiHoo_Pay = 136;    //360
	public static int PMode_HuaWei_Pay = 110;    //华为
	public static int PMode_AnZhi_Pay = 238;    //安智
	public static int PMode_Mobile_Pay = 31;    //mmMM及mm高级接口
	public static int PMode_JiDi_LuoMa_Pay = 292; //游戏基地
	public static int PMode_Unicom_LuoMa_Pay = 298;    //联通洛玛支付(短信支付)
	public static int PMode_Unicom_LuoMa_Pay2 = 308;    //联通洛玛支付(短信支付)
	public static int PMode__Unicom_LuoMa_Pay3 = 308;    //联通洛玛支付(短信支付)
	public static int PMode_Ali_Web_Pay = 26;    //支付宝 Wap支付 
	public static int PMode__AYX_Pay = 34;    //爱游戏
	public static int PMode_GameView_Pay = 314;    //加西亚游戏平台支付
	
	public static int PMode_LianXiang_LuoMa_Pay  = 328;    //联想洛玛支付
	
	public static int PMode_YueDuJiDi_LuoMa_Pay  = 351;    //悦读基地支付
	
	/**
	 * Reads the version from the package of GameActivity.mActivity; if the package is not found,
	 * the error is only logged and the version fields keep their previous values.
	 */
	public static void initData(Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					GameActivity.mActivity.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}
		isInGame = true;
		isCreateShortcut = SimplePreferences.getInt(context, "isCreateShortcut", 0);
		
		
		// Stored ids win over the in-code defaults only when both are non-empty; if either is
		// empty, the current defaults are written back, so later launches read those.
		String ss_appid = SimplePreferences.getString(context, "appid", "");
		String ss_appkey = SimplePreferences.getString(context, "appkey", "");
		if("".equals(ss_appid)||"".equals(ss_appkey)){
			SimplePreferences.putString(context, "appid", appid);
			SimplePreferences.putString(context, "appkey", appkey);
		}else{
			appid = ss_appid;
			appkey = ss_appkey;
		}

		// 启用应用信息实例
		imei = APNUtil.getMachineId(GameActivity.mActivity);
		imsi = APNUtil.getImsi(GameActivity.mActivity);
		model_name = APNUtil.getMachineName();
		// Uses the size AppHelper.init recorded, e.g. 720 and 1280 give "720*1280"; before init it
		// is "0*0".
		rat = AppHelper.mWidth + "*" + AppHelper.mHeight;

		phone = APNUtil.getTelephone(GameActivity.mActivity);
		net = APNUtil.checkNetWork(GameActivity.mActivity);
		mac = APNUtil.getLocalMacAddress(GameActivity.mActivity);
		simnum = APNUtil.getSimSerialNumber(GameActivity.mActivity);
		simType = APNUtil.getSimCardType(context);
		// 1 when external storage is writable, otherwise 0.
		isSdCard = SDTools.isExternalStorageWriteable() ? 1 : 0;
	}
	/**
	 * 检查声音和表情资源是否完整，并据此设置可用状态
	 */
	public static void initResStatus(){
		if(platform == Platform.GDTPlatform){
			if(resVer.equals("2.0.0")){
				ConstantValue.imageFaceLen = 9;
				ConstantValue.commomSoundLen = 0;
				ConstantValue.effectSoundLen = 49;
				ConstantValue.musicSoundLen = 1;
			}
			// Sound counts as usable when the files pass soundResExist or when no sound download
			// is required; the face check below follows the same rule and also sets the prop flag.
			if(soundResExist() || !downloadsound){
				isSoundCanUse = 1;
				Log.i("initData","声音资源完整");	
			}else{
				Log.i("initData","声音资源不完整");
				isSoundCanUse = 0;
			}
			//判断表情资源是否可用由于表情资源是成套存在，所以当存在某一资源不存在时，
			//可以直接判定表情不可用
			if(imageResExist() || !downloadface){
				Log.i("initData","表情资源完整");
				isFaceCanUse = 1;
				isPropCanUse = 1;
			}else{
				Log.i("initData","表情资源不完整");
				isFaceCanUse = 0;
				isPropCanUse = 0;
			}
			// resDownload follows the face result only; incomplete sound does not change it.
			if(isFaceCanUse == 1){
				resDownload = 1;				
			}else{
				resDownload = 0;			
			}
		}
	}
	/** 创建桌面快捷方式 */
	public static void createShortCut(Activity act, int imageResId, int appnameResId) {

		// The flag is set and saved before the broadcast, and initData reloads it from
		// preferences, so the request is sent only once while the stored flag stays 1, even across
		// launches.
		if (isCreateShortcut != 1) {
			isCreateShortcut = 1;
			SimplePreferences.putInt(act, "isCreateShortcut", 1);

			Intent intent = new Intent();
			intent.setClass(act, act.getClass());
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
					.fromContext(act, imageResId);

			// 设置显示的名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					act.getString(appnameResId));
			// 设置触发的intent
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			// 不允许重复创建
			shortcut.putExtra("duplicate", false);
			// 添加的图标
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			// 发送广播
			act.sendBroadcast(shortcut);
		}
	}
	/**
	 * Builds an install intent for the APK URI and posts a notification (id 0x2, only if
	 * notifyManager has been set) whose tap opens the installer. It then starts the installer
	 * right away.
	 */
	public static void updateReplaceVersion(Context context,String uriString){
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive"); 
		Notification noti = new Notification();
		noti.flags = Notification.FLAG_INSISTENT;
		// The file name is the text after the last slash, URL-decoded, e.g. ".../mj%201.apk" gives
		// "mj 1.apk".
		String fileName = uriString.substring(uriString
				.lastIndexOf("/")+1);
		fileName = URLDecoder.decode(fileName);
		PendingIntent restartIntent = PendingIntent.getActivity(context, 0,
				install, 0);
		noti.setLatestEventInfo(context, "二人麻将下载完成", fileName,
				restartIntent);
		// Uses the packageName field that initData assigns from PackageInfo.
		noti.contentView = new RemoteViews(packageName,
				R.layout.download_progress);// packageName:应用包名
		noti.icon = R.drawable.push;
		noti.tickerText = "二人麻将下载完成";
		if (notifyManager != null) {
			notifyManager.notify(0x2, noti);
		}
		context.startActivity(install);
		if(update_control == 1){	
		
		}
	}
	//根据资源类型返回sd卡上面资源路径
	public static String getSDPathByResType(int type){
		String path = "";
		switch (type){
		case LOADFACE:
			Log.i("downloadres","GameActivity.mActivity.mImagePath : " + GameActivity.mActivity.getImagePath());
			path = GameActivity.mActivity.getImagePath();
			break;
		case LOADSOUND:
			Log.i("downloadres","LOADSOUND : " );
			path = GameActivity.mActivity.getAudioPath();
		break;
		}
		// Stays empty for any type other than LOADFACE or LOADSOUND.
		return path;
	}
	//根据资源类型返回资源名字
	public static String getResNameByResType(int type){
		String name = "";
		switch (type){
		case LOADFACE:
			name = FACE_RES;
			break;
		case LOADSOUND:
			name = SOUND_RES;
		break;
		default:
			// Other types get a generated name, e.g. type 3 gives "res3".
			name = "res" + type ;
			break;
		}
		return name;
	}
	//hashmp中查找出一个待下载的资源类型
	public static int getDownloadResType(){
		// Stays 0 when no entry has status 0; HashMap iteration order is unspecified, so with
		// several pending types which one is returned is not fixed.
		int downloadrestype = 0;
		Iterator<Integer> it = downloadResult.keySet().iterator();
		while(it.hasNext()){
			int type = it.next();
			int status = downloadResult.get(type);
			if(status == 0){
				downloadrestype = type;
				break;
			}
		}
		return downloadrestype;
		
	}
	//指定资源是否下载成功
	public static boolean downloadResIsSuccess(int type){
		// Any type other than LOADFACE and LOADSOUND reports failure.
		boolean re = false;
		
		// A type counts as successful when its files pass the existence check or when that pack
		// was never required (downloadface or downloadsound false).
		if(type == LOADFACE){
			//表情需要下载，但是不存在，这的确是意味着表情的下载是失败的
			if(downloadface && !imageResExist()){
				re = false;
			}else{
				re =  true;
			}
		}else if(type == LOADSOUND){		
			//声音需要下载，但是不存在，这的确是意味着声音的下载是失败的
			if(downloadsound && !soundResExist()){
				re =  false;
			}else{
				re =  true;
			}
		}
		return re;
	}
	public static boolean imageResExist(){
		// The face pack counts as present only if friendsAnim holds cheers_pin.png and at least
		// imageFaceLen entries; e.g. with imageFaceLen 9, a folder of 8 files fails even when
		// cheers_pin.png is there.
		String impath = ConstantValue.getPath(LOADFACE) + "friendsAnim";
		String imagePath = impath + File.separator + "cheers_pin.png";
		File fafile = new File(impath);
		File cheersPinFile = new File(imagePath);
		Log.i("downloadres","imagePath : " + imagePath);
		int facelen = 0;
		// list() returns null when the folder is missing or unreadable, and the count then stays
		// 0.
		if(fafile.list() != null){
			facelen = fafile.list().length;
		}
		if(cheersPinFile.exists()){System.out.println("表情存在");};
		if(facelen == ConstantValue.imageFaceLen){System.out.println("数目匹配");};
		if(!cheersPinFile.exists() || facelen < ConstantValue.imageFaceLen){			
			return false;
		}else{
			return true;
		}
	}
	public static boolean soundResExist(){
		// Same rule for sound: the ogg folder must hold man_chat0.ogg and at least effectSoundLen
		// entries, 49 by default.
		String effPath = ConstantValue.getPath(LOADSOUND) + File.separator + "ogg";
		String soundEPath = effPath + File.separator + "man_chat0.ogg";
		File effect = new File(soundEPath);
		File efffile = new File(effPath);
		int efflen = 0;
		if(efffile.list() != null){
			efflen = efffile.list().length;
		}
		System.out.println("soundEPath" + soundEPath);
		System.out.println("efflen=== " + efflen);	
		if(!effect.exists() || efflen < ConstantValue.effectSoundLen){			
			return false;
		}else{
			return true;
		}
	}
	/** 
	* @param file 要删除的root目录 
	*/   
	public static void deleteFile(File file) {   
	    // Recursive: a file is deleted directly, and a directory has its children removed first
	    // because File.delete cannot remove a non-empty directory, then the directory itself is
	    // deleted.
	    if(file.exists()) {   
	        if(file.isFile()) {   
	           file.delete();   
	       } else if(file.isDirectory()) {   
	           File files[] = file.listFiles();   
	          for(int i=0; i < files.length; i++) {   
	               deleteFile(files[i]);   
	            }   
	        }   
	        file.delete();   
	   } else {   
	        System.out.println("所删除的文件不存在！"+'\n');   
	   }   
	}   
	/** 
	* 删除表情目录下文件名包含指定前缀的文件
	* @param prefix 文件名中包含的前缀 
	*/   
	public static void deleteFileByPrefix(String prefix) {
		// Matches the prefix anywhere in the name (indexOf), only among plain files directly in
		// the face folder, without going into subfolders.
		String filename = getPath(LOADFACE);
		File file = new File(filename);
		File[] files = file.listFiles();
		// A missing or unreadable face folder makes this a no-op.
		if(files == null){
			return;
		}
		for(File f:files){
			if(f.isFile()&&f.getName().indexOf(prefix)!=-1){
				f.delete();
			}
		}		
	}	
	/**
	 * Empty string for any other type; callers append subfolder names to it.
	 */
	public static String getPath(int type){
		String path = "";
		if( type == LOADSOUND){
			path = GameActivity.mActivity.getAudioPath();
		}else if( type == LOADFACE){
			path = GameActivity.mActivity.getImagePath();
		}
		return path;
	}
	//根据资源类型删除文件
	public static void deleteFileByType(int type){
		if(type == LOADFACE){
			deleteFaceFile();
		}else if(type == LOADSOUND){
			deleteSoundFile();
		}
	}
	/**
	 * Removes the ogg folder that soundResExist checks, so the next check reports sound as
	 * incomplete.
	 */
	public static void deleteSoundFile(){
		String comPath = ConstantValue.getPath(LOADSOUND) + File.separator + "ogg";
		File comfile = new File(comPath);
		ConstantValue.deleteFile(comfile);
	}
	/**
	 * Removes the face_anim folder under the face path and everything in it.
	 */
	public static void deleteFaceFile(){
		String impath = ConstantValue.getPath(LOADFACE) + File.separator + "face_anim";
		File fafile = new File(impath);
		ConstantValue.deleteFile(fafile);
	}
	
	/**
	 * Channel ids compared with ConstantValue.platform; the values skip 18.
	 */
	public static class Platform{
		/**
		 * 渠道基地类
		 */
		public final static int BasePlatform = 1;
		/**
		 * OPPO 渠道
		 */
		public final static int OppoPlatform = 2;
		/**
		 * 华为 渠道
		 */
		public final static int HuaweiPlatform = 3;
		/**
		 * 360 渠道
		 */
		public final static int Qihu360Platform = 4;
		/**
		 * 移动的业务
		 */
		public final static int YidongPlatform = 5;
		/**
		 * 基地的审核渠道
		 */
		public final static int AuditPlatform = 6;
		/**
		 * 91 平台
		 */
		public final static int Nd91Platform = 7;
		/**
		 * 移动MM平台
		 */
		public final static int YidongMMPlatform = 8;
		/**
		 * 天翼平台
		 */
		public final static int TianyiPlatform = 9;
		/**
		 * 联通沃商店平台
		 */
		public final static int UnicomPlatform = 10;
		/**
		 * 百度多酷平台
		 */
		public final static int BaiduDKPlatform = 11;
		/**
		 * 广点通平台
		 */
		public final static int GDTPlatform = 12;
		/**
		 * 联想平台
		 */
		public final static int LianxiangPlatform = 13;
		/**
		 * 安智平台
		 */
		public final static int AnZhiPlatform = 14;
		/**
		 * 搜狗平台
		 */
		public final static int SogouPlatform = 15;
		/**
		 * 移动MM爱游戏平台
		 */
		public final static int yidongMMIapPlatform = 16;
		/**
		 * 银联快贷平台
		 */
		public final static int UnionKuaiDaiPlatform = 17;
		/**
		 * 加西亚平台
		 */
		public final static int GameViewPlatform = 19;
		/**
		 * 联想洛玛平台
		 */
		public final static int LianxiangLuoMaPlatform = 20;
		/**
		 * 三网渠道
		 */
		public final static int SanWangPlatform = 21;
	}
	/**
	 * Set in initData from PackageInfo and used as the package for the download notification's
	 * RemoteViews; null until initData has run.
	 */
	public static String packageName;
	
}
