package com.lanveria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.lanveria.engine.made.Dict;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.muti.plugins.LanveriaLoginView;
import com.lanveria.errenmajiang.R;
import com.umeng.analytics.MobclickAgent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Passport login, pictures from the album and camera, the exit prompt, analytics and network state. */
public class UtilitiesTest extends GameTestBase {

	@Test
	public void savedAccountLoginAnswersAtOnce() {
		lua("SpiderLogin", "{\"type\":4}");
		assertEquals("{\"isSavedBid\":true}", event("SpiderLogin"));
		assertFalse(phone.top() instanceof LanveriaLoginView);
	}

	@Test
	public void passportPageLogsThePlayerIn() throws Exception {
		lua("SpiderLogin", "{\"type\":2}");
		Activity page = phone.top();
		assertTrue(page instanceof LanveriaLoginView);
		assertTrue(page.getIntent().getBooleanExtra("change_pass_account", false));
		assertEquals(PassportData.PASSPORT_H5_URL, page.getIntent().getStringExtra("root_url"));
		Object bridge = bridge(page);
		assertTrue(new JSONObject(js(bridge, "getInitData")).has("appinfo"));
		assertEquals(1, new JSONObject(js(bridge, "getData", "{\"act\":\"getSig\",\"params\":\"a=1\"}")).getInt("ret"));
		js(bridge, "setData", "{\"act\":\"userinfo\",\"params\":\"{\\\"bid\\\":77,\\\"email\\\":\\\"p@mail.example\\\"}\"}");
		js(bridge, "setData", "{\"act\":\"close\"}");
		idle();
		JSONObject user = new JSONObject(event("SpiderLogin"));
		assertEquals(77, user.getLong("bid"));
		assertEquals("p@mail.example", user.getString("email"));
		assertTrue(user.getBoolean("isLogined"));
	}

	@Test
	public void passportGuestCancelAndFailure() throws Exception {
		lua("SpiderLogin", "{\"type\":3}");
		assertTrue(phone.top().getIntent().getBooleanExtra("register", false));
		js(bridge(phone.top()), "setData", "{\"act\":\"guest\"}");
		idle();
		assertEquals(1, events("VisitorLogin").size());

		lua("SpiderLogin", "{\"type\":1}");
		js(bridge(phone.top()), "setData", "{\"act\":\"close\"}");
		idle();
		assertNull(event("SpiderLogin"));

		lua("SpiderLogin", "{\"type\":1}");
		phone.finish(5, null);
		assertEquals("示例通行证登陆异常，请您重试", lastToast());
	}

	@Test
	public void albumPictureIsSaved() throws Exception {
		lua("SaveImage", "{\"saveImageName\":\"head.png\"}");
		assertEquals("相册", shadowOf(lastDialog()).getItems()[0]);
		phone.click(0);
		assertEquals(Intent.ACTION_PICK, lastStarted().getAction());
		File photo = new File(game.getCacheDir(), "album.png");
		png(photo, 40, 30);
		phone.finish(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		JSONObject saved = new JSONObject(event("SaveImage"));
		assertEquals(1, saved.getInt("status"));
		assertEquals("head.png", saved.getString("imageName"));
		assertEquals(40, BitmapFactory.decodeFile(game.getImagePath() + "head.png").getWidth());
	}

	@Test
	public void cameraPhotoIsCutSquare() throws Exception {
		lua("SaveImage", "{\"saveImageName\":\"cam.jpg\"}");
		phone.click(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastStarted().getAction());
		phone.finish(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(1, new JSONObject(event("SaveImage")).getInt("status"));
		Bitmap saved = BitmapFactory.decodeFile(game.getImagePath() + "cam.jpg");
		assertEquals(30, saved.getWidth());
		assertEquals(30, saved.getHeight());
	}

	@Test
	public void exitPromptCancelKeepsTheGameConfirmEndsIt() {
		lua("Exit", "");
		assertEquals("确定要退出游戏吗？", shadowOf(lastDialog()).getMessage());
		lastDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());
		lua("ExitShowAds", "");
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
		assertTrue(MobclickAgent.reports().contains("onKillProcess"));
	}

	@Test
	public void commonEventIsReported() {
		lua("CommonEvent", "{\"eventKey\":\"open_shop\",\"param\":\"lobby\"}");
		lua("CommonEvent", "{\"eventKey\":\"close_shop\"}");
		assertTrue(MobclickAgent.reports().contains("onEvent open_shop lobby"));
		assertTrue(MobclickAgent.reports().contains("onEvent close_shop"));
	}

	@Test
	public void networkChangesReachLua() throws Exception {
		lua("GetInitValue", "");
		assertEquals(1, new JSONObject(event("GetInitValue")).getInt("simType"));
		lua("GetNetWorkType", "");
		assertEquals("wifi", new JSONObject(event("GetNetWorkType")).getString("netWorkType"));
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		JSONObject on = new JSONObject(event("NetSwitch"));
		assertEquals(1, on.getInt("status"));
		assertEquals("WIFI", on.getString("netName"));

		NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
		shadowOf(cm).setActiveNetworkInfo(null);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		lua("GetNetWorkType", "");
		assertEquals(0, new JSONObject(event("NetSwitch")).getInt("status"));
		assertEquals("none", new JSONObject(event("GetNetWorkType")).getString("netWorkType"));
	}

	@Test
	public void packagedPicturesAreCopiedOut() {
		lua("ImageIsExist", "{\"folder\":\"\",\"path\":\"default_head.png\"}");
		assertEquals(1, Dict.getInt("ImageIsExist", "ImageIsExist_result", -1));
		lua("ImageIsExist", "{\"folder\":\"friendsAnim\",\"path\":\"default_head.png\"}");
		assertEquals(0, Dict.getInt("ImageIsExist", "ImageIsExist_result", -1));
	}

	/** The page's JavaScript bridge, as the passport page's script reaches it. */
	private static Object bridge(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("AndroidDataProxy");
	}

	private static String js(Object bridge, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method method = bridge.getClass().getMethod(name, types);
		method.setAccessible(true);
		return (String) method.invoke(bridge, (Object[]) args);
	}

	private static void png(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
	}
}
