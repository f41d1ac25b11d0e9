/*
 * Fills in BasePlugin with empty login, logout and pay, an init and ownPay that both return false,
 * and a shared listener that turns results into toasts and Lua callbacks. callMethod dispatches by
 * name through reflection. It searches the runtime class and its superclasses for a method that
 * takes two Strings, then invokes it with the key and the data.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.util.Log;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.util.GlobalUtils;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPlugin extends BasePlugin {
	
	public AbstractPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
		super(manager, pluginId, loginId, payId);
	}
	
	@Override
	public boolean init(Context app, Properties prop) {
		return false;
	}
	
	@Override
	public void login(JSONObject data, IResultListener listener) throws JSONException {}
	
	@Override
	public void logout(JSONObject data, IResultListener listener) throws JSONException {}
	
	@Override
	public void pay(JSONObject data, IResultListener listener) throws JSONException {}
	
	@Override
	public boolean ownPay() {
		return false;
	}
	
	@Override
	public void onHandMessage(String key, String data, IResultListener listener) {}
	
	/**
	 * initResultMap runs first so that getResultMap has content. The message is shown as a toast
	 * on mActivity when tipable. When backToLua is set, the map is serialized to JSON and sent to
	 * Lua under the result key.
	 */
	final IResultListener resultListener = new IResultListener() {
		@Override
		public void onResult(Result result) {
			result.initResultMap();
			if(result.isTipable()){
				if(result.isOtherThread()){
					ToastUtils.showToast(mActivity, result.getMessage());
				}else{
					ToastUtils.showToast(mActivity, result.getMessage());
				}
			}
			if(result.isBackToLua()){
				GlobalUtils.commonToCallLua(
						result.getKey(), 
						new JsonUtil(result.getResultMap()).toString());
			}
		}
	};
	
	
	/**
	 * 调用指定数据和方法
	 * @param key 调用的方法名
	 * @param data 数据
	 */
	public void callMethod(String key,String data){
		Method method = null;
		Class<?> clazz = this.getClass();
		
		//判断方法存不存在，在该类向上寻找
		while(clazz != Object.class){
			try {
				method = clazz.getDeclaredMethod(key,String.class,String.class);
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
				continue;
			}
			break;
		}
		
		//判断是否有该方法，没有就输出错误，否者就执行
		if(method != null){
			try{
				// The method receives its own name as the first argument and the data as the
				// second. Any failure, including an exception thrown inside the method, is logged
				// and not rethrown.
				method.invoke(this,key,data);
			}catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
				Log.e(TAG,"IllegalAccessException | IllegalArgumentException | InvocationTargetException e:" + key);
				e.printStackTrace();
			}
		}else{
			// An unknown key is only logged at debug level, and the caller gets no other signal.
			Log.d(TAG, "没有找到可调用的java方法：" + key);
		}
	}
	
	public void test1(){
		System.out.println("实现");
	}
	
	
}
