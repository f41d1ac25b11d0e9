/*
 * Downloads a resource archive for a numeric resource type, unzips it into that type's SD path,
 * and reports progress and outcome to Lua as "DownloadRes" events. downloadRes looks up the path,
 * archive name and URL, then builds a callback that records each result in
 * ConstantValue.downloadResult and starts the next type from getDownloadResType. Types therefore
 * download one after another until that call returns 0. downLoadZipForUnZip clears old files,
 * starts SDTools.download and routes each listener error to onFail. ConstantValue.downloadType and
 * tips are static state shared with the progress handler.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.application.ConstantValue;
import com.lanveria.application.GameActivity;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.io.File;
import java.util.TreeMap;

public class DownLoadRes {
	/**
	 * Reads the progress value from arg1 and labels it with ConstantValue.downloadType, so each
	 * report names the most recently started type.
	 */
	private static Handler downloadHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.arg1;
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("type", ConstantValue.downloadType);
			map.put("tips", ConstantValue.tips);
			map.put("progress", progress);
			final String progressJson = new JsonUtil(map).toString();
			// Lua events must run on the Lua thread, so the call is posted there rather than made
			// from the handler's thread.
			GameActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("DownloadRes", progressJson);
				}
			});
		}
	};
	public static void downloadRes(final int type){
		final String filepath = ConstantValue.getSDPathByResType(type);
		final String name = ConstantValue.getResNameByResType(type);
		final String url = ConstantValue.downloadUrl.get(type);
		ICallback downFileCallback = new ICallback() {
			
			@Override
			public void onSuccess() {
				// Stores 2 for success, then chains to the next pending type; a returned 0 ends
				// the chain.
				ConstantValue.downloadResult.put(type, 2);
				int res_type=ConstantValue.getDownloadResType();
				if (res_type!=0) {
					downloadRes(res_type);
				}
				
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("type",""+ type);
				map.put("tips", ConstantValue.tips);
				map.put("isOver", 1);
				final String resultJson = new JsonUtil(map).toString();
				// Completion events are sent only when tips is 1, while progress events are sent
				// whatever its value.
				if (ConstantValue.tips==1) {
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("DownloadRes", resultJson);
						}
					});
				}
				
			}
			
			@Override
			public void onFail() {
				// Failure is stored as 1, and the chain still continues, so one failed type does
				// not stop the rest.
				ConstantValue.downloadResult.put(type, 1);
				int res_type=ConstantValue.getDownloadResType();
				if(res_type!=0){
					downloadRes(res_type);
				}
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("type", ""+type);
				map.put("tips", ConstantValue.tips);
				map.put("isOver", -1);
				System.out.println("下载失败 type "+type+" | isOver "+-1);
				final String resultJson = new JsonUtil(map).toString();
				if (ConstantValue.tips==1) {
					GameActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("DownloadRes", resultJson);
						}
					});
				}
				
			}
		};
		Log.i("downLoadZipForUnZip", "url : " + url);
		Log.i("downloadres", "filepath : " + filepath);
		downLoadZipForUnZip(GameActivity.mActivity, downFileCallback, url, filepath, name,type);
	}

	public static void downLoadZipForUnZip(final Activity activity,final ICallback downFileCallback,
			final String url, final String filePath, final String name,final int type) {
		ICallBackListener callBack = new ICallBackListener() {

			@Override
			public void onUserDefineError(int code, String message) {
				downFileCallback.onFail();
			}

			@Override
			public void onSucceed() {
				File file = new File(filePath + File.separator + name);
				int state = GZUtil.upZipFile(file, filePath);
				// Success needs both an unzip state of 0 and downloadResIsSuccess(type); the
				// usable flags are set only on this path.
				if (downFileCallback != null && state == 0 && ConstantValue.downloadResIsSuccess(type)) {
					downFileCallback.onSuccess();
					if (type==ConstantValue.LOADFACE) {
						ConstantValue.isFaceCanUse=1;
					}else if (type==ConstantValue.LOADSOUND) {
						ConstantValue.isSoundCanUse=1;
					}
					
				} else {
					downFileCallback.onFail();
				}
			}

			@Override
			public void onNetWorkError(String message) {
				downFileCallback.onFail();
			}

			@Override
			public void onJsonError(String message) {
				downFileCallback.onFail();
			}

			@Override
			public void onFailed() {
				downFileCallback.onFail();
			}

			@Override
			public void onAbort(String message) {
				downFileCallback.onFail();
			}
		};
		// Set before the download starts so the progress handler tags messages with this type.
		ConstantValue.downloadType=type;
		// When the sound or face download flag is off, success is reported at once with no network
		// or file work, and the chain still advances.
		if (type==ConstantValue.LOADSOUND&&!ConstantValue.downloadsound) {
			downFileCallback.onSuccess();
		}else if(type==ConstantValue.LOADFACE&&!ConstantValue.downloadface){
			downFileCallback.onSuccess();
		}else{
			//先删除对应的资源
			File file=new File(filePath + File.separator + name);
			if (file.exists()) {
				file.delete();
			}
			// Also removes previously extracted content for this type before the fresh archive
			// arrives.
			ConstantValue.deleteFileByType(type);
			SDTools.download(activity, url, filePath + File.separator + name,
					callBack,downloadHandle);
		}
	}
}
