/*
 * Drives the game's popup windows, web-view pages and share flows through the base class's lua
 * helper. Each test then inspects what resulted: the popup manager's entry for an id, a shadowed
 * web view's last loaded URL, dialogs, toasts and started intents. Popups are looked up by numeric
 * id in the manager returned by getPopupwindowManager, so closePopups clears ids 1 to 6 after each
 * test to keep the next one from seeing them. The base class's idle and waitFor let queued or
 * slower work finish before the assertions run.
 */
package com.lanveria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.lanveria.application.AliPayActivity;
import com.lanveria.application.AppHelper;
import com.lanveria.application.HuodongActivity;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.page.FanXingPopuWindow;
import com.lanveria.entity.page.HelpPopupServicewindow;
import com.lanveria.entity.page.PopupWindowBase;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.entity.page.SharePopuWindow;
import com.lanveria.errenmajiang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends GameTestBase {
	/**
	 * Activity page parameters; the single %s takes the page URL served by the test server.
	 */
	private static final String ACTIVITY = "{\"mid\":\"1\",\"version\":\"3.4.0\",\"mapi\":\"2\",\"appid\":\"338\","
			+ "\"sitemid\":\"s1\",\"userType\":\"0\",\"imei\":\"860\",\"url\":\"%s\"}";
	/**
	 * Share request template: image_type, image_url, then shareType as a number; the tests use 0
	 * for the popup, 2, 3 for WeChat and 5 for SMS.
	 */
	private static final String SHARE = "{\"title\":\"t\",\"content\":\"c\",\"image_type\":\"%s\",\"image_url\":\"%s\","
			+ "\"target_url\":\"http://127.0.0.1/x\",\"userName\":\"u\",\"friends\":1,\"shareType\":%d}";
	private static final String WX_ENTRY = "com.lanveria.errenmajiang.wxapi.WXEntryActivity";

	@After
	public void closePopups() {
		// Ids 1 to 6 cover every popup id these tests open (1 fan help, 2 and 3 settings, 4 mini
		// activity, 5 passport, 6 share).
		for (int id = 1; id <= 6; id++) {
			PopupwindowManager.getPopupwindowManager().closePopupWindow(id);
		}
	}

	/**
	 * Null when nothing is registered under id, which is what the assertNull checks after a close
	 * rely on.
	 */
	private PopupWindowBase popup(int id) {
		return PopupwindowManager.getPopupwindowManager().getPopups().get(id);
	}

	/**
	 * The shadow keeps the latest popup even after it is dismissed, so tests check isShowing on it
	 * rather than null.
	 */
	private PopupWindow lastPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void settingPageOpensOnItsUrlAndBackClosesIt() {
		// Here the "file" value reaches the page as an extra HTTP header, not as part of the URL.
		lua("ShowSettingWebView", "{\"url\":\"" + server.url() + "/setting.html\",\"file\":\"sound\"}");
		assertTrue(popup(2) instanceof HelpPopupServicewindow);
		View view = lastPopup().getContentView();
		WebView web = view.findViewById(R.id.webwindowview);
		assertEquals(server.url() + "/setting.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("sound", shadowOf(web).getLastAdditionalHttpHeaders().get("file"));
		view.findViewById(R.id.backBtn).performClick();
		// Runs the click's queued main-looper work before the popup's removal is checked.
		idle();
		assertNull(popup(2));
		assertFalse(lastPopup().isShowing());

		// A privacy_policy page takes id 3 while the sound page took id 2, so the id follows the
		// file value here.
		lua("ShowSettingWebView", "{\"url\":\"" + server.url() + "/privacy.html\",\"file\":\"privacy_policy\"}");
		assertTrue(popup(3) instanceof HelpPopupServicewindow);
		assertNull(popup(2));
	}

	@Test
	public void fanHelpButtonsLoadTheirPagesAndLuaClosesIt() throws Exception {
		// Button "fan" + i loads fanHelp + fans[i]: fan0 gives fanHelp88.html and fan11 gives
		// fanHelp1.html.
		int[] fans = { 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1 };
		lua("ShowRoomFanHelp", "{\"popuId\":\"1\"}");
		assertTrue(popup(1) instanceof FanXingPopuWindow);
		View view = lastPopup().getContentView();
		WebView web = view.findViewById(R.id.html_view);
		assertEquals("file:///android_asset/help/fanHelp88.html", shadowOf(web).getLastLoadedUrl());
		// Going from fan11 down means the first click already changes the URL away from the
		// initial 88 page, so every assertion sees a fresh load.
		for (int i = fans.length - 1; i >= 0; i--) {
			// The button ids are built from the index, so they are resolved by name at run time.
			int id = game.getResources().getIdentifier("fan" + i, "id", game.getPackageName());
			view.findViewById(id).performClick();
			assertEquals("file:///android_asset/help/fanHelp" + fans[i] + ".html", shadowOf(web).getLastLoadedUrl());
			// Reads the asset itself to check that the file exists and mentions its number
			// followed by 番.
			try (InputStream in = game.getAssets().open("help/fanHelp" + fans[i] + ".html")) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(fans[i] + "番"));
			}
		}
		lua("CloseRoomPopu", "{\"popuId\":\"1\"}");
		assertNull(popup(1));
		assertFalse(lastPopup().isShowing());

		lua("ShowRoomFanHelp", "{\"popuId\":\"1\"}");
		// A different call with the same popuId must leave the fan help popup open; only
		// CloseRoomPopu closes it.
		lua("DownloadApk", "{\"popuId\":\"1\"}");
		assertTrue(popup(1) instanceof FanXingPopuWindow);
		assertTrue(lastPopup().isShowing());
	}

	@Test
	public void openingAnOpenPopupClosesTheOldOne() {
		lua("ShowRoomFanHelp", "{\"popuId\":\"1\"}");
		PopupWindow first = lastPopup();
		PopupWindowBase old = popup(1);
		// A second show on id 1 dismisses the first window and registers a new instance in its
		// place.
		lua("ShowRoomFanHelp", "{\"popuId\":\"1\"}");
		assertFalse(first.isShowing());
		assertTrue(lastPopup().isShowing());
		assertTrue(popup(1) != old);
	}

	@Test
	public void quickPassportOpensPopupFiveOnThePassportPage() {
		lua("ShowQuickPassportWnd", "");
		assertTrue(popup(5) instanceof HelpPopupServicewindow);
		WebView web = lastPopup().getContentView().findViewById(R.id.webwindowview);
		assertEquals(PassportData.PASSPORT_H5_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void activityPageSendsClientLinksToLua() {
		lua("ShowWebView", String.format(ACTIVITY, server.url() + "/act"));
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		// Depth-first search of the dialog's view tree for its only web view.
		WebView web = Phone.find(page.getWindow().getDecorView(), WebView.class);
		// A link in the client scheme returns true, so the page does not load it; its jump and
		// jump_param become the JSON of the ActivityGoFunction event, and the dialog closes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lanveria-client-api:go?jump=a&jump_param=b"));
		idle();
		assertEquals("{\"jump\":\"a\",\"jump_param\":\"b\"}", event("ActivityGoFunction"));
		assertFalse(page.isShowing());
	}

	@Test
	public void miniActivityWithAMissingParameterToasts() {
		// Only mid and url are given, against the full set in ACTIVITY, which produces the failure
		// toast.
		lua("ShowMiniHuodong", "{\"mid\":\"1\",\"url\":\"" + server.url() + "/act\"}");
		assertEquals("初始化活动信息失败！", lastToast());
	}

	/**
	 * Starts the activity directly with its three extras; setup takes it through create, start and
	 * resume.
	 */
	private HuodongActivity huodong(String url) {
		Intent intent = new Intent(game, HuodongActivity.class).putExtra("huodongUrl", url)
				.putExtra("huodongCenterUrl", server.url() + "/center").putExtra("data", "api=1");
		return Robolectric.buildActivity(HuodongActivity.class, intent).setup().get();
	}

	@Test
	public void huodongPageGoesBackToTheCentreAndSendsLinksToLua() {
		HuodongActivity page = huodong(server.url() + "/act?id=1");
		// The data extra is appended with "&" because the page URL already has a query:
		// "/act?id=1" becomes "/act?id=1&api=1".
		assertEquals(server.url() + "/act?id=1&api=1", HuodongActivity.huodongUrl);
		// Back on an ordinary page does not finish; it switches the static huodongUrl to the
		// centre URL.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		assertEquals(server.url() + "/center", HuodongActivity.huodongUrl);

		WebView web = page.findViewById(R.id.webwindowview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lanveria-client-api:x?jump=room&jump_param=7");
		idle();
		assertEquals("{\"jump\":\"room\",\"jump_param\":\"7\"}", event("ActivityGoFunction"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void huodongLinksTakeTheirParametersInAnyOrderAndLeadBackToTheCentre() {
		HuodongActivity page = huodong(server.url() + "/act?id=1");
		WebView web = page.findViewById(R.id.webwindowview);
		// Tapping a plain link to the centre loads it in the same web view, and no dialog is left
		// showing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/center");
		idle();
		assertEquals(server.url() + "/center", shadowOf(web).getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Parameters given in reverse order still produce the same JSON, with jump first.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lanveria-client-api:x?jump_param=7&jump=room");
		idle();
		assertEquals("{\"jump\":\"room\",\"jump_param\":\"7\"}", event("ActivityGoFunction"));
	}

	@Test
	public void miniActivityLinksTakeTheirParametersInAnyOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data", "api=1");
		// Opens the mini activity popup on id 4 directly, with the data parameter.
		PopupwindowManager.getPopupwindowManager().showPopupWindow(game, 4, server.url() + "/act?id=1", params);
		WebView web = lastPopup().getContentView().findViewById(R.id.webwindowview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lanveria-client-api:x?jump_param=7&jump=room");
		idle();
		assertEquals("{\"jump\":\"room\",\"jump_param\":\"7\"}", event("ActivityGoFunction"));
		assertNull(popup(4));
	}

	@Test
	public void huodongPageWithATitleClosesOnBack() {
		// A URL carrying extra[title] makes back finish the activity instead of returning to the
		// centre.
		HuodongActivity page = huodong(server.url() + "/act?extra[title]=1");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aliWebPayLoadsTheUrlAndBackAsksToLeave() {
		lua("AliWebPay", "{\"url\":\"" + server.url() + "/alipay\"}");
		// The phone runs the declared pay activity, so it is on top of the game.
		Activity pay = phone.top();
		assertTrue(pay instanceof AliPayActivity);
		WebView web = pay.findViewById(R.id.webwindowview);
		assertEquals(server.url() + "/alipay", shadowOf(web).getLastLoadedUrl());
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定离开吗？", shadowOf(lastDialog()).getTitle());
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void captureShareShowsThePopupWhoseButtonsShareTheCard() {
		// Capture with shareType 0 shows the share popup on id 6 instead of sharing at once.
		lua("GameShare", String.format(SHARE, "capture", "", 0));
		assertTrue(popup(6) instanceof SharePopuWindow);
		assertTrue(SharePopuWindow.isShown);
		View view = lastPopup().getContentView();

		view.findViewById(R.id.share_qq).performClick();
		// Polls, since the toast comes only after the card has been built and shared.
		waitFor(() -> "取消分享".equals(lastToast()));
		// The card is saved in the game's image directory under a name starting with shareImage.
		File[] saved = new File(game.getImagePath()).listFiles((dir, name) -> name.startsWith("shareImage"));
		Bitmap card = BitmapFactory.decodeFile(saved[0].getPath());
		int w = AppHelper.mWidth;
		int h = AppHelper.mHeight;
		// The card adds 20 to the screen width, and to the height adds 18 percent of it plus 20:
		// for h = 1000 that is 1000 + 180 + 20 = 1200; its corner is white while (10, 10) is
		// black.
		assertEquals(w + 20, card.getWidth());
		assertEquals(h + (int) (h * 0.18) + 20, card.getHeight());
		assertEquals(Color.WHITE, card.getPixel(0, 0));
		assertEquals(Color.BLACK, card.getPixel(10, 10));

		// WeChat runs as an activity: back in the game, the popup is gone
		view.findViewById(R.id.share_wx_moments).performClick();
		idle();
		// The WeChat entry is started as an activity; once back, the popup is gone and the static
		// isShown flag is cleared.
		assertEquals(WX_ENTRY, lastStarted().getComponent().getClassName());
		assertNull(popup(6));
		assertFalse(SharePopuWindow.isShown);
	}

	@Test
	public void captureShareToWechatSendsTheScreenshot() {
		// shareType 3 with a capture starts the WeChat entry straight away.
		lua("GameShare", String.format(SHARE, "capture", "", 3));
		assertEquals(WX_ENTRY, lastStarted().getComponent().getClassName());
		assertEquals("取消分享", lastToast());
	}

	@Test
	public void localImageShareGoesToWechat() {
		lua("GameShare", String.format(SHARE, "local", "", 3));
		assertEquals(WX_ENTRY, lastStarted().getComponent().getClassName());
		assertEquals("取消分享", lastToast());
	}

	@Test
	public void urlImageShareGoesToQq() throws Exception {
		// An 8 by 8 PNG is written into the server root, so the url share has an image to fetch.
		Bitmap pic = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(server.root(), "pic.png"))) {
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		lua("GameShare", String.format(SHARE, "url", server.url() + "/pic.png", 2));
		waitFor(() -> "取消分享".equals(lastToast()));
	}

	@Test
	public void smsShareOpensAMessageWithContentAndLink() {
		lua("GameShare", String.format(SHARE, "local", "", 5));
		Intent sms = lastStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the content "c" followed directly by the target URL, with nothing
		// between them.
		assertEquals("chttp://127.0.0.1/x", sms.getStringExtra("sms_body"));
	}
}
