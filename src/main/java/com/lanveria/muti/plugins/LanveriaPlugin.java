/*
 * Signs players in to an account service for a plugin host built on BasePlugin and reports each
 * outcome to an IResultListener. init must run first, because it stores the keys and secrets that
 * login later uses. login takes one of two paths. A type of "-1" opens LanveriaLoginView for a
 * result, which returns through onActivityResult into loginCallBack. Any other type is parsed into
 * account and password, signed and passed through RC4 into a url, and sent on a worker thread via
 * sendPHPRequest and SendAndWaitResponse; onLoginResponse then parses the reply back on the UI
 * thread. Both paths share the listener and imei fields that login stores, and both report the
 * profile fields under the CALLLUA_PARAM_* keys.
 */
package com.lanveria.muti.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LanveriaPlugin extends BasePlugin {
	private static final String TAG = LanveriaPlugin.class.getName();
	private static final String LANVERIA_QUICKLOGIN_URL = "https://passport.gameco.example/user/check";
	private static final String REGEX_EMAIL = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
	private static final String REGEX_TELEPHONE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	private static final String GUEST_IMEI="imei";
	private static final String GUEST_PRFIX="Guest_";
	private static final String SPLIT_DOU=",";
	protected static final String CALLLUA_PARAM_AVATOR = "avator";
	protected static final String CALLLUA_PARAM_CITY = "city";
	protected static final String CALLLUA_PARAM_CODE = "code";
	protected static final String CALLLUA_PARAM_COUNTRY = "country";
	protected static final String CALLLUA_PARAM_GENDER = "gender";
	protected static final String CALLLUA_PARAM_PROVINCE = "province";
	protected static final String CALLLUA_PARAM_SIG = "sig";
	protected static final String CALLLUA_PARAM_BID = "bid";
	protected static final String CALLLUA_PARAM_EMAIL = "email";
	protected static final String CALLLUA_PARAM_PHONE = "phone";
	protected static final String CALLLUA_PARAM_DEVICETYPE = "deviceType";
	public static final String TYPE = "type";
	public static final String CALLLUA_PARAM_SITEMID = "sitemid";
	public static final String NAME = "name";
	public static final String CALLLUA_PARAM_TOKEN = "token";
	protected static final String CALLLUA_PARAM_NAME = "name";
	protected static final String CALLLUA_PARAM_GUEST = "guest";
	/**
	 * Replaced on every login call and used by loginCallBack, sendPHPRequest and onLoginResponse,
	 * so only the most recent caller's listener receives results.
	 */
	private IResultListener resultListener;
	/**
	 * appId and loginUrl go only to the login view; appKey, appSecret and otherSecret feed the
	 * signed request built by lanveriaEncoding.
	 */
	private String appId;
	private String appKey;
	private String appSecret;
	private String loginUrl;
	private String otherSecret;
	/**
	 * Taken from the login JSON key "imei", or empty when absent, and reported back as sitemid on
	 * every success path.
	 */
	private String imei;
	/**
	 * Both timeouts are in milliseconds: 10 s to connect and 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Request code for the login view; loginCallBack ignores results that carry any other code.
	 */
	private static final int BOYAALOGIN_REQUEST_NUMBER = 100; 
	
	public LanveriaPlugin(BaseManager manager, int pluginId, int loginId, int payId) {
		super(manager, pluginId, loginId, payId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}
 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "LanveriaPlugin onActivityResult");
		// Forwards every activity result, and loginCallBack filters by request code, so results
		// meant for other plugins pass through harmlessly.
		loginCallBack(requestCode,resultCode,data);
	}

	@Override
	public void login(JSONObject loginJson, IResultListener listener)
			throws JSONException {
		Log.d(TAG, "login");
		resultListener=listener;
		try {
			// A missing "type" key throws JSONException, which the catch below turns into a failed
			// result.
			String type=loginJson.getString(TYPE);
			imei=loginJson.optString(GUEST_IMEI,"");
			// "-1" skips the network request and shows the login view instead.
			if ("-1".equals(type)){
				forgetPassword();
			}else{
				// type holds "key=account;key=password"
				String [] accountandpwd=type.split(";");
				
				String account=null;
				String pwd=null;
				// The first segment's value becomes the account and each later one overwrites pwd,
				// so "u=alice;p=secret" gives account "alice" and pwd "secret". A segment without
				// "=" throws ArrayIndexOutOfBoundsException, which the catch reports as a failed
				// login.
				if(accountandpwd.length>0){
					for(int i=0;i<accountandpwd.length; i++){
						String [] accountorpwd=accountandpwd[i].split("=");
						if(account!=null){
							pwd=accountorpwd[1];
						}else{
							account=accountorpwd[1];
						}
					}
				}
				Log.i(TAG, "account:"+account);
				// The app's own version name is sent as the gameversion field.
				String versionName=(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0)).versionName;
				
				RC4.LanveriaReqType reqType;
				if(matchesRegex(account,REGEX_TELEPHONE)){
					reqType=RC4.LanveriaReqType.TYPE_PHONE;
				}else if(matchesRegex(account,REGEX_EMAIL)){
					reqType=RC4.LanveriaReqType.TYPE_EMAIL; 
				}else{
					reqType=RC4.LanveriaReqType.TYPE_NORMAL; 
				}
				// appKey is passed as the source argument, and only the encrypted string travels
				// in the ps query parameter.
				final String lanveriaLoginUrl=LANVERIA_QUICKLOGIN_URL+"?ps="+lanveriaEncoding(versionName,account,pwd,appKey,appSecret,otherSecret,reqType);
				// 网络请求不在主线程
				new Thread(new Runnable() {
					public void run() {
						// The third argument is an empty string; everything the server needs is
						// already in the url.
						sendPHPRequest(lanveriaLoginUrl,mActivity,"");
					}
				}).start();
			}
		} catch (Exception e){
			e.printStackTrace();
			// This failure is reported synchronously on the calling thread, unlike network
			// failures, which arrive on the UI thread.
			listener.onResult(new IResultListener.Result("MutiLogin",getLoginId(),false,"登录失败"));
		}
	}

	/**
	 * Hands the app credentials to LanveriaLoginView, whose result comes back through
	 * onActivityResult with BOYAALOGIN_REQUEST_NUMBER.
	 */
	private void forgetPassword() {
		Intent in=new Intent();
		in.setClass(mActivity, LanveriaLoginView.class);
		in.putExtra("by_appid", appId);
		in.putExtra("by_appkey", appKey);
		in.putExtra("by_applogo", loginUrl);
		in.putExtra("by_appsecret", appSecret);
		mActivity.startActivityForResult(in, BOYAALOGIN_REQUEST_NUMBER );
	}

	/**
	 * matches() requires the whole string to fit, and the pattern is recompiled on each call; a
	 * null text throws NullPointerException.
	 */
	private boolean matchesRegex(String text,String regex){
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		return m.matches();
	}
	
	/**
	 * In each branch the query keys appear in alphabetical order (for example bynum, devid,
	 * gameversion, pwd, source, timestamp, type). Only the account is URL-encoded; pwd and source
	 * are just trimmed. Returns an empty string if UTF-8 encoding is unavailable.
	 */
	public static  String lanveriaEncoding(String gameVersion, String account, String pwd, String source, String appSecret, String rc4Secret, RC4.LanveriaReqType reqType) {
        // The devid field is always sent as the constant "1".
        String develop = "1";

        // Milliseconds since the epoch, so each call produces a different base string and
        // signature.
        String timestamp = System.currentTimeMillis() + "";
        String baseString = "";
        try {
            if (reqType== RC4.LanveriaReqType.TYPE_PHONE) {
                Log.i(TAG,"电话登录");
                String type = "PHONE";
                baseString = "devid=" + develop + "&gameversion=" + gameVersion + "&phone=" + URLEncoder.encode(account.trim(), "UTF-8") + "&pwd=" + pwd.trim()
                        + "&source=" + source.trim() + "&timestamp=" + timestamp + "&type=" + type.trim();
            } else if (reqType==RC4.LanveriaReqType.TYPE_EMAIL) {
                Log.i(TAG,"邮箱登录");
                String type = "EMAIL";
                baseString = "devid=" + develop + "&email=" + URLEncoder.encode(account.trim(), "UTF-8") + "&gameversion=" + gameVersion + "&pwd=" + pwd.trim()
                        + "&source=" + source.trim() + "&timestamp=" + timestamp + "&type=" + type.trim();
            } else {
                Log.i(TAG,"通行证登录");
                String type = "BYNUM";
                baseString = "bynum=" + URLEncoder.encode(account.trim(), "UTF-8") + "&devid=" + develop + "&gameversion=" + gameVersion + "&pwd=" + pwd.trim()
                        + "&source=" + source.trim() + "&timestamp=" + timestamp + "&type=" + type.trim();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        // appSecret is appended only for hashing and never appears in the query itself; the
        // signature is the lowercase hex of that SHA-1.
        String signature = sha1(baseString + appSecret);
        Log.i(TAG,"signature:"+signature);

        String rc4String = baseString + "&signature=" + signature;
        // The signed string and otherSecret go to RC4.encry_RC4_string, and its return value is
        // what login appends after ps=.
        String rc4Encrypted = RC4.encry_RC4_string(rc4String, rc4Secret);
        Log.i(TAG, "rc4 加密后:" + rc4Encrypted);
        return rc4Encrypted;
    }


    /**
     * Returns 40 lowercase hex characters, or an empty string if SHA-1 is unavailable; the input
     * is converted to bytes with the platform default charset.
     */
    private static String sha1(String input) {
        String digestData = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension, so byte 0xF0 gives "f0" rather than
                // "fffffff0".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // Single-digit values are left-padded, so 0x0A becomes "0a" and the total length
                // stays at twice the digest size.
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            digestData = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestData;
    }

    public void loginCallBack(int requestCode,int resultCode,Intent data){
		// Starts as a failure and is switched to success only in the branches that fill the map;
		// an unmatched resultCode produces no callback at all.
		IResultListener.Result result=new IResultListener.Result("MutiLogin",getLoginId(),false,"登录失败");
		if(requestCode==BOYAALOGIN_REQUEST_NUMBER){
			System.out.println("游戏通行证登录回调开始");
			if (resultCode == Activity.RESULT_OK) {
				// Profile values come from the PassUser singleton, with null strings replaced by
				// "" so the map never holds null for these keys.
				PassUser pu = PassUser.getInstance();
				HashMap<String,String> successMap=result.getResultMap();
				successMap.put(CALLLUA_PARAM_AVATOR, pu.getAvatar()==null?"":pu.getAvatar());
				successMap.put(CALLLUA_PARAM_CITY,pu.getCity()==null?"":pu.getCity());
				successMap.put(CALLLUA_PARAM_CODE, pu.getCode()+"");
				successMap.put(CALLLUA_PARAM_COUNTRY, pu.getCountry()==null?"":pu.getCountry());
				successMap.put(CALLLUA_PARAM_GENDER, pu.getGender()+"");
				successMap.put(CALLLUA_PARAM_PROVINCE, pu.getProvince()==null?"":pu.getProvince());
				// The access token is preferred, and sig is used only when the token is null or
				// empty.
				String sig=pu.getAccesstoken();
				if (null==sig||"".equals(sig)){
					sig=pu.getSig()==null?"":pu.getSig();
				}
				successMap.put(CALLLUA_PARAM_SIG, sig);
				successMap.put(CALLLUA_PARAM_BID, pu.getBid()+"");
				successMap.put(CALLLUA_PARAM_EMAIL, pu.getEmail()==null?"":pu.getEmail());
				successMap.put(CALLLUA_PARAM_PHONE, pu.getPhone()==null?"":pu.getPhone());
				successMap.put(CALLLUA_PARAM_DEVICETYPE, pu.getType()==null?"":pu.getType());
			
				// Keeps the last two words of a model name with three or more words, so "Foo Bar
				// Baz Qux" becomes "Baz Qux" while "Pixel 7" stays whole; GUEST_PRFIX remains only
				// when MODEL is null. The same logic is repeated in the other branches and in
				// onLoginResponse.
				String deviceName=GUEST_PRFIX;
				String modelName=android.os.Build.MODEL;
				if(null!=modelName){
					String [] models=modelName.split(" ");
					if(models.length>=3){
						deviceName=models[models.length-2]+" "+models[models.length-1];
					}else{
						deviceName=modelName;
					}
				}
				successMap.put(CALLLUA_PARAM_SITEMID, imei);
				successMap.put(CALLLUA_PARAM_NAME, deviceName);
				// This string is only printed; it is never put into the result.
				String message=GUEST_IMEI+":"+imei+SPLIT_DOU+NAME+":"+deviceName;
				System.out.println("游戏通行证登录回调结束 传入lua的数据打印->"+message);
				result.setSuccess(true);
				result.setTipable(false);
				result.setMessage("登录成功ok");
				resultListener.onResult(result);
			}else if (resultCode == 1) {
				System.out.println("游戏通行证登录回调开始");
				HashMap<String,String> successMap=result.getResultMap();
				String deviceName=GUEST_PRFIX;
				String modelName=android.os.Build.MODEL;
				if(null!=modelName){
					String [] models=modelName.split(" ");
					if(models.length>=3){
						deviceName=models[models.length-2]+" "+models[models.length-1];
					}else{
						deviceName=modelName;
					}
				}
				successMap.put(CALLLUA_PARAM_SITEMID, imei);
				successMap.put(CALLLUA_PARAM_NAME, deviceName);
				successMap.put(CALLLUA_PARAM_GUEST, "1");
				String message=GUEST_IMEI+":"+imei+SPLIT_DOU+NAME+":"+deviceName;
				System.out.println("游戏通行证登录回调结束 传入lua的数据打印->"+message);
				result.setMessage("登录成功firstUser");
				result.setSuccess(true);
				result.setTipable(false);
				resultListener.onResult(result);
			}else if (resultCode == Activity.RESULT_CANCELED) {
				System.out.println("游戏通行证登录回调开始");
				PassUser pu = PassUser.getInstance();
				if(pu.isLogined()){
					HashMap<String,String> successMap=result.getResultMap();
					successMap.put(CALLLUA_PARAM_AVATOR, pu.getAvatar()==null?"":pu.getAvatar());
					successMap.put(CALLLUA_PARAM_CITY,pu.getCity()==null?"":pu.getCity());
					successMap.put(CALLLUA_PARAM_CODE, pu.getCode()+"");
					successMap.put(CALLLUA_PARAM_COUNTRY, pu.getCountry()==null?"":pu.getCountry());
					successMap.put(CALLLUA_PARAM_GENDER, pu.getGender()+"");
					successMap.put(CALLLUA_PARAM_PROVINCE, pu.getProvince()==null?"":pu.getProvince());
					successMap.put(CALLLUA_PARAM_SIG, pu.getSig()==null?"":pu.getSig());
					successMap.put(CALLLUA_PARAM_BID, pu.getBid()+"");
					successMap.put(CALLLUA_PARAM_EMAIL, pu.getEmail()==null?"":pu.getEmail());
					successMap.put(CALLLUA_PARAM_PHONE, pu.getPhone()==null?"":pu.getPhone());
					successMap.put(CALLLUA_PARAM_DEVICETYPE, pu.getType()==null?"":pu.getType());
				
					String deviceName=GUEST_PRFIX;
					String modelName=android.os.Build.MODEL;
					if(null!=modelName){
						String [] models=modelName.split(" ");
						if(models.length>=3){
							deviceName=models[models.length-2]+" "+models[models.length-1];
						}else{
							deviceName=modelName;
						}
					}
					successMap.put(CALLLUA_PARAM_SITEMID, imei);
					successMap.put(CALLLUA_PARAM_NAME, deviceName);
					String message=GUEST_IMEI+":"+imei+SPLIT_DOU+NAME+":"+deviceName;
					System.out.println("游戏通行证登录回调结束 传入lua的数据打印->"+message);
					result.setTipable(false);
					result.setSuccess(true);
					result.setMessage("登录成功Logined");
					resultListener.onResult(result);
				}else{
					System.out.println("游戏通行证登录取消返回");
					// Cancellation sets the cancel flag on the still-unsuccessful result, so the
					// listener can tell it apart from an error.
					if(resultListener!=null){
						result.setCancel(true);
						result.setMessage("取消登录");
						resultListener.onResult(result);
					}
				}
			}
		}
	}

	/**
	 * Runs on the worker thread. httpJsonMap is never filled here, so pairs stays empty and the
	 * POST body carries no fields; the data travels in the url.
	 */
	private void sendPHPRequest(String url, final Activity activity, String paramJsons) {
		HashMap<String, String> httpJsonMap = new HashMap<String, String>();
		JSONObject jsonResponse = null;
		try {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			Set<Map.Entry<String, String>> set = httpJsonMap.entrySet();
			Iterator<Map.Entry<String, String>> i = set.iterator();
			while (i.hasNext()) {
				Map.Entry<String, String> entry = i.next();
				pairs.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}

			String response = SendAndWaitResponse(pairs, url, activity);
			// A response that is not a JSON object throws here, and the catch reports a failed
			// login.
			jsonResponse = new JSONObject(response);
			System.out.println("通行证登录成功后请求上报url:" + url);
			System.out.println("通行证登录成功后请求上报回调url:jsonResponse:"
					+ jsonResponse.toString());
			final String httpJson = jsonResponse.toString();
			// The listener is invoked only from the UI thread, both here and in the catch below.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					onLoginResponse(httpJson);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					resultListener.onResult(new IResultListener.Result("MutiLogin",getLoginId(),false,"登录失败"));
				}
			});
		}
	}

	private String SendAndWaitResponse(List<BasicNameValuePair> reqData,
			String strUrl, Activity activity) {
		// permitAll keeps StrictMode from penalising network use on this thread, which matters if
		// the method is ever called from the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// A proxy is used only on mobile networks that have a default proxy host; otherwise the
		// connection goes direct.
		Proxy proxy = detectProxy(activity);
		int k;
		String response = null;
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (k = 0; k < reqData.size(); k++) {
			pairs.add(reqData.get(k));
		}
		HttpURLConnection httpConnect = null;

		try {
			// Encodes the pairs as a UTF-8 form body, matching the Content-type header set below.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"utf-8");
			URL url = new URL(strUrl);
			if (proxy != null) {
				httpConnect = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConnect = (HttpURLConnection) url.openConnection();
			}
			httpConnect.setConnectTimeout(CONNECT_TIMEOUT);
			httpConnect.setReadTimeout(READ_TIMEOUT);
			httpConnect.setDoOutput(true);
			httpConnect.addRequestProperty("Content-type","application/x-www-form-urlencoded;charset=utf-8");
			httpConnect.connect();
			// The body must be written and flushed before getInputStream, which sends the request
			// and reads the reply; an HTTP error status makes getInputStream throw IOException.
			OutputStream os = httpConnect.getOutputStream();
			p_entity.writeTo(os);
			os.flush();
			InputStream content = httpConnect.getInputStream();
			// convert inputstream to string
			response = convertStreamToString(content);
		} catch (IOException e) {
			// On any I/O failure a toast is shown on the UI thread and null is returned, which the
			// caller then reports as a failed login.
			e.printStackTrace();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "连接异常，请检查网络后再试!", Toast.LENGTH_SHORT)
							.show();
				}
			});
		} finally {
			// Disconnecting in finally releases the connection on both success and failure.
			httpConnect.disconnect();
		}
		return response;
	}

	/**
	 * Returns null when there is no active or available network, when the network is not mobile,
	 * or when no default proxy host is set.
	 */
	private static Proxy detectProxy(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when the device is offline, and that case is checked first.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable()) {
			return null;
		}
		if (ni.getType() != ConnectivityManager.TYPE_MOBILE) {
			return null;
		}
		String proxyHost = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();

		if (proxyHost != null) {
			final InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
			return new Proxy(Proxy.Type.HTTP, sa);
		}
		return null;
	}

	/**
	 * readLine drops line terminators, so a multi-line body is joined without newlines. Bytes are
	 * decoded with the platform default charset, and a read error returns whatever was read before
	 * it.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the stream in finally releases it even when reading fails partway.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	
	public void onLoginResponse(String httpJson){
		// Starts as a failure so that any JSONException below, such as a missing field, is still
		// reported with this default message.
		IResultListener.Result result=new IResultListener.Result("MutiLogin",getLoginId(),false,"登录失败");
		try {
			JSONObject resultObject=new JSONObject(httpJson);
			// A reply without an integer "code" goes to the catch and is reported as a failure.
			int code=resultObject.getInt(CALLLUA_PARAM_CODE);

			// 200 means success, 232 means the account was not found, and every other code is
			// reported as a wrong user name or password.
			if (code==200) {
				JSONObject resultObj=resultObject.getJSONObject("result");
			

				// Each getString throws if its key is missing, so all ten fields must be present
				// for a success result.
				String phone=resultObj.getString("phone");
				String accesstoken=resultObj.getString("accesstoken");
				String email=resultObj.getString("email");
				String province=resultObj.getString("province");
				String gender = resultObj.getString("gender");
				// The device type is fixed to "ACCESSTOKEN" here, whereas loginCallBack copies it
				// from PassUser.
				String type = "ACCESSTOKEN";
				String avatar=resultObj.getString("avatar");
				String bid=resultObj.getString("bid");
				String city=resultObj.getString("city");
				String country=resultObj.getString("country");

				HashMap<String,String> successMap=result.getResultMap();
				successMap.put(CALLLUA_PARAM_AVATOR, avatar);
				successMap.put(CALLLUA_PARAM_CITY, city);
				// code is reported as text, so a success always carries "200".
				successMap.put(CALLLUA_PARAM_CODE, code+"");
				successMap.put(CALLLUA_PARAM_COUNTRY, country);
				successMap.put(CALLLUA_PARAM_GENDER, gender);
				successMap.put(CALLLUA_PARAM_PROVINCE, province);
				successMap.put(CALLLUA_PARAM_SIG, accesstoken);
				successMap.put(CALLLUA_PARAM_BID, bid);
				successMap.put(CALLLUA_PARAM_EMAIL, email);
				successMap.put(CALLLUA_PARAM_PHONE, phone);
				successMap.put(CALLLUA_PARAM_DEVICETYPE, type); 
				String deviceName=GUEST_PRFIX;
				String name =android.os.Build.MODEL;
				if(null!=name){
					String [] names=name.split(" ");
					if(names.length>=3){
						deviceName=names[names.length-2]+" "+names[names.length-1];
					}else{
						deviceName=name;
					}
				}
				successMap.put(CALLLUA_PARAM_SITEMID, imei);
				successMap.put(CALLLUA_PARAM_NAME, deviceName);
				result.setMessage("登录成功");
				result.setSuccess(true);
				result.setTipable(false);
				resultListener.onResult(result);
			}else if(code==232){
				result.setMessage("用户名或密码未找到!");
				resultListener.onResult(result);
			}else{
				result.setMessage("用户名或密码错误!");
				resultListener.onResult(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultListener.onResult(result);
		}

	}

	/**
	 * Only logs; the listener is never called.
	 */
	@Override
	public void logout(JSONObject logoutJson, IResultListener listener)
			throws JSONException {
		Log.d(TAG, "logout");
	}

	/**
	 * Only logs; payListener is never called.
	 */
	@Override
	public void pay(JSONObject payJson, IResultListener payListener)
			throws JSONException {
		Log.d(TAG, "pay");
	}

	/**
	 * Missing properties are stored as null, and true is returned either way.
	 */
	@Override
	public boolean init(Context context, Properties prop) {
		appId=prop.getProperty("appId");
		appKey=prop.getProperty("appKey");
		appSecret=prop.getProperty("appSecret");
		loginUrl=prop.getProperty("loginUrl");
		otherSecret=prop.getProperty("otherSecret");
		return true;
	}

	/**
	 * Reports that this plugin does not handle payments itself.
	 */
	@Override
	public boolean ownPay() {
		return false;
	}
}
