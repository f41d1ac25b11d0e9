/*
 * Exercises the channel plugins by sending Lua calls through lua() and then checking three things:
 * the activities the phone was asked to start, the JSON each plugin sends back to Lua, and the
 * last toast. A cancelled login, payment or share comes back with status -1, while a refused or
 * failed one comes back with status 0. Two tests skip the Lua route. One reaches into
 * PluginManager by reflection to drive the QQ listener directly, and one calls
 * MainHandler.mxManager.startShare with a shared parameter map. The answer, started and
 * shareParams helpers keep each test to its call and its assertions.
 */
package com.lanveria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.lanveria.handler.MainHandler;
import com.lanveria.muti.plugins.QQPlugin;
import com.lanveria.plugin.PluginManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Channel plugins: MutiLogin, MutiPay, MutiExit, WeChat login and shares, all answered by the
 * SDK stand-ins as a player who cancels.
 */
public class PluginsTest extends GameTestBase {
	private static final String WX_ENTRY = "com.lanveria.errenmajiang.wxapi.WXEntryActivity";

	/**
	 * Parses the latest data sent to Lua under this event name, and fails the test with the name
	 * in the message when nothing was sent.
	 */
	private JSONObject answer(String name) throws Exception {
		String data = event(name);
		assertNotNull(name + " reached Lua", data);
		return new JSONObject(data);
	}

	/**
	 * Scans every intent the phone was asked to start and matches on the component's class name.
	 * Intents without a component, such as implicit ones, are skipped rather than dereferenced.
	 */
	private boolean started(String className) {
		for (Intent intent : phone.started) {
			if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the map startShare expects: a 64x32 ARGB bitmap, the friends flag, a title, content
	 * text and a local target URL.
	 */
	private Map<String, Object> shareParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bitmap", Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
		params.put("isFriends", true);
		params.put("title", "title");
		params.put("content", "content");
		params.put("target_url", "http://127.0.0.1/room");
		return params;
	}

	/**
	 * Login id 3 must open the WeChat entry activity, then report status -1 with the same id
	 * echoed back, plus a cancel toast.
	 */
	@Test
	public void wechatLoginIsCancelled() throws Exception {
		lua("MutiLogin", "{\"loginId\":3}");
		assertTrue(started(WX_ENTRY));
		JSONObject login = answer("MutiLogin");
		assertEquals(-1, login.getInt("status"));
		assertEquals(3, login.getInt("id"));
		assertEquals("取消登录", lastToast());
	}

	@Test
	public void qqLoginIsCancelled() throws Exception {
		lua("MutiLogin", "{\"loginId\":9}");
		assertEquals(-1, answer("MutiLogin").getInt("status"));
		assertEquals("取消登录", lastToast());
	}

	/**
	 * The QQ plugin's private listener is pulled out of PluginManager's plugins list so the test
	 * can feed it answers directly. The final error after a success must report status 0 with no
	 * openid, which shows a failed answer does not carry over the earlier openid.
	 */
	@Test
	public void eachQqLoginReportsItsOwnAnswer() throws Exception {
		lua("MutiLogin", "{\"loginId\":9}");
		IUiListener sdk = null;
		for (Object plugin : (List<?>) ReflectionHelpers.getField(PluginManager.getInstance(), "plugins")) {
			if (plugin instanceof QQPlugin) {
				sdk = ReflectionHelpers.getField(plugin, "listener");
			}
		}
		// after the cancelled login, the SDK answers later ones
		sdk.onError(new UiError(-1, "network", ""));
		idle();
		assertEquals(0, answer("MutiLogin").getInt("status"));
		sdk.onComplete(new JSONObject("{\"openid\":\"o1\",\"access_token\":\"t1\",\"expires_in\":\"7200\"}"));
		idle();
		assertEquals("o1", answer("MutiLogin").getString("openid"));
		sdk.onError(new UiError(-1, "network", ""));
		idle();
		JSONObject failed = answer("MutiLogin");
		assertEquals(0, failed.getInt("status"));
		assertFalse(failed.has("openid"));
	}

	/**
	 * An id no plugin handles is refused with status 0, and no WeChat activity is started.
	 */
	@Test
	public void unknownLoginIdFails() throws Exception {
		lua("MutiLogin", "{\"loginId\":77}");
		assertEquals(0, answer("MutiLogin").getInt("status"));
		assertFalse(started(WX_ENTRY));
	}

	/**
	 * WeChat pay needs the full set of prepay fields. Here the cancel arrives as status -1 and a
	 * toast.
	 */
	@Test
	public void wechatPayIsCancelled() throws Exception {
		lua("MutiPay", "{\"payId\":171,\"ORDER\":\"o1\",\"PAMOUNT\":\"6\",\"appid\":\"wx_placeholder_appid\","
				+ "\"partnerid\":\"p\",\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"prepayid\":\"pp\","
				+ "\"timestamp\":\"1\",\"sign\":\"s\"}");
		assertTrue(started(WX_ENTRY));
		assertEquals(-1, answer("MutiPay").getInt("status"));
		assertEquals("取消支付", lastToast());
	}

	/**
	 * Pay id 218 reports its cancel as status 0 with a message, not as -1 the way the other
	 * channels do.
	 */
	@Test
	public void mmPayIsNotPaid() throws Exception {
		lua("MutiPay", "{\"payId\":218,\"ORDER\":\"o2\",\"PAMOUNT\":\"6\"}");
		JSONObject pay = answer("MutiPay");
		assertEquals(0, pay.getInt("status"));
		assertEquals("支付取消", pay.getString("msg"));
	}

	@Test
	public void unionPayIsCancelled() throws Exception {
		lua("MutiPay", "{\"payId\":198,\"tn\":\"201600001\",\"PAMOUNT\":\"6\"}");
		assertTrue(started("com.unionpay.uppay.PayActivity"));
		assertEquals(-1, answer("MutiPay").getInt("status"));
		assertEquals("支付取消", lastToast());
	}

	/**
	 * Pay id 198 without its tn field fails at once with status 0, before the payment activity is
	 * ever started.
	 */
	@Test
	public void payWithoutItsFieldFails() throws Exception {
		lua("MutiPay", "{\"payId\":198,\"PAMOUNT\":\"6\"}");
		assertEquals(0, answer("MutiPay").getInt("status"));
		assertFalse(started("com.unionpay.uppay.PayActivity"));
	}

	/**
	 * The SIM type is set before onApplicationCreate runs again, so the manager's set-up sees type
	 * 2. Pay id 218 is then answered as an unsupported payment method.
	 */
	@Test
	public void mmIsLeftOutOnAnotherOperatorsSim() throws Exception {
		PluginManager.getInstance().setCurSimType(2);
		PluginManager.getInstance().onApplicationCreate(RuntimeEnvironment.getApplication());
		lua("MutiPay", "{\"payId\":218,\"ORDER\":\"o3\",\"PAMOUNT\":\"6\"}");
		JSONObject pay = answer("MutiPay");
		assertEquals(0, pay.getInt("status"));
		assertEquals("不支持的支付方式", pay.getString("msg"));
	}

	@Test
	public void exitEndsTheGame() {
		lua("MutiExit", "{}");
		assertTrue(game.isFinishing());
	}

	@Test
	public void weixinLoginAnswersLua() throws Exception {
		lua("WeiXinLogin", "{}");
		assertTrue(started(WX_ENTRY));
		assertEquals("{\"code\":\"\"}", event("WeiXinLogin"));
	}

	@Test
	public void wechatShareIsCancelled() {
		MainHandler.mxManager.startShare(3, shareParams());
		idle();
		assertTrue(started(WX_ENTRY));
		assertEquals("取消分享", lastToast());
	}

	/**
	 * The QQ share's cancel toast arrives later than one idle() pass, so waitFor polls until it
	 * shows.
	 */
	@Test
	public void qqShareIsCancelled() {
		MainHandler.mxManager.startShare(1, shareParams());
		waitFor(() -> "取消分享".equals(lastToast()));
	}

	/**
	 * A MutiShare SDK answer with status 1 must be turned into a ShareSuccess event for Lua.
	 */
	@Test
	public void sharedAnswerReachesLua() throws Exception {
		PluginManager.getInstance().sendSdkCall("MutiShare", new JSONObject().put("status", 1));
		idle();
		assertNotNull(event("ShareSuccess"));
	}
}
