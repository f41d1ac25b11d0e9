/*
 * Drives the passport login page, picture saving, the exit prompt, analytics events, network
 * changes and packaged-image checks through Lua calls. The page's script bridge is reached through
 * js(), dialog choices through phone.click, and activity results through phone.finish.
 */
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
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.lanveria.engine.made.Dict;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.muti.plugins.LanveriaLoginView;
import com.umeng.analytics.MobclickAgent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/** Passport login, pictures from the album and camera, the exit prompt, analytics and network state. */
public class UtilitiesTest extends GameTestBase {

	/**
	 * Login type 4 answers with isSavedBid at once and never opens the passport page.
	 */
	@Test
	public void savedAccountLoginAnswersAtOnce() {
		lua("SpiderLogin", "{\"type\":4}");
		assertEquals("{\"isSavedBid\":true}", event("SpiderLogin"));
		assertFalse(phone.top() instanceof LanveriaLoginView);
	}

	/**
	 * The bridge hands out init data and a signature. A userinfo act followed by close must
	 * deliver the player's bid and email to Lua, with isLogined set.
	 */
	@Test
	public void passportPageLogsThePlayerIn() throws Exception {
		lua("SpiderLogin", "{\"type\":2}");
		Activity page = phone.top();
		assertTrue(page instanceof LanveriaLoginView);
		assertTrue(page.getIntent().getBooleanExtra("change_pass_account", false));
		assertEquals(PassportData.PASSPORT_H5_URL, page.getIntent().getStringExtra("root_url"));
		assertTrue(new JSONObject(js("getInitData", "")).has("appinfo"));
		assertEquals(1, new JSONObject(js("getData", "{\"act\":\"getSig\",\"params\":\"a=1\"}")).getInt("ret"));
		js("setData", "{\"act\":\"userinfo\",\"params\":\"{\\\"bid\\\":77,\\\"email\\\":\\\"p@mail.example\\\"}\"}");
		js("setData", "{\"act\":\"close\"}");
		idle();
		JSONObject user = new JSONObject(event("SpiderLogin"));
		assertEquals(77, user.getLong("bid"));
		assertEquals("p@mail.example", user.getString("email"));
		assertTrue(user.getBoolean("isLogined"));
	}

	/**
	 * shouldOverrideUrlLoading returning true keeps the page from leaving for another host, while
	 * the passport host loads normally. The clearCache act answers ret 1 and reaches the web view.
	 */
	@Test
	public void passportPageKeepsToItsSiteAndClearsItsCache() throws Exception {
		lua("SpiderLogin", "{\"type\":2}");
		WebView web = Phone.find(phone.top().getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/sign"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://id.gamepass.example/h5/#!/login"));

		assertEquals(1, new JSONObject(js("setData", "{\"act\":\"clearCache\"}")).getInt("ret"));
		assertTrue(shadowOf(web).wasClearCacheCalled());
	}

	/**
	 * Type 3 opens the page in register mode, and its guest act sends one VisitorLogin. Closing a
	 * type-1 page sends no SpiderLogin event, and an unexpected result code shows the error toast.
	 */
	@Test
	public void passportGuestCancelAndFailure() throws Exception {
		lua("SpiderLogin", "{\"type\":3}");
		assertTrue(phone.top().getIntent().getBooleanExtra("register", false));
		js("setData", "{\"act\":\"guest\"}");
		idle();
		assertEquals(1, events("VisitorLogin").size());

		lua("SpiderLogin", "{\"type\":1}");
		js("setData", "{\"act\":\"close\"}");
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
		phone.switchNetwork("wifi");
		JSONObject on = new JSONObject(event("NetSwitch"));
		assertEquals(1, on.getInt("status"));
		assertEquals("WIFI", on.getString("netName"));

		phone.switchNetwork("none");
		lua("GetNetWorkType", "");
		assertEquals(0, new JSONObject(event("NetSwitch")).getInt("status"));
		assertEquals("none", new JSONObject(event("GetNetWorkType")).getString("netWorkType"));

		// a phone with Wi-Fi alone has no mobile network info
		phone.switchNetwork("wifi");
		// Removing the mobile network info must not turn a connected Wi-Fi phone into status 0.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, new JSONObject(event("NetSwitch")).getInt("status"));
	}

	@Test
	public void packagedPicturesAreCopiedOut() {
		lua("ImageIsExist", "{\"folder\":\"\",\"path\":\"default_head.png\"}");
		assertEquals(1, Dict.getInt("ImageIsExist", "ImageIsExist_result", -1));
		lua("ImageIsExist", "{\"folder\":\"friendsAnim\",\"path\":\"default_head.png\"}");
		assertEquals(0, Dict.getInt("ImageIsExist", "ImageIsExist_result", -1));
	}

	/** The passport page's script calls its bridge, AndroidDataProxy. */
	private String js(String method, String text) throws Exception {
		// Calls the named method on the page's bridge object and casts the reply to a string.
		return (String) phone.js("AndroidDataProxy", method, text);
	}

	/**
	 * Makes the parent folders, then writes a black w-by-h RGB PNG through desktop ImageIO rather
	 * than an Android Bitmap.
	 */
	private static void png(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
	}
}
