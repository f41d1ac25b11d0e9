/*
 * Sends calls through lua() as Lua would and checks how the game answers. Answers are read as
 * events from Sys calls, as values in Dict, as state in AppSound and AppHelper, and as effects on
 * the shadowed window, vibrator, clipboard, dialogs and started intents. timersFired picks out
 * timer callbacks the same way events picks out LuaCallEvent answers.
 */
package com.lanveria.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.lanveria.application.AppHelper;
import com.lanveria.application.ConstantValue;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LuaBridgeTest extends GameTestBase {

	/**
	 * Ids of the timers whose event_system_timer call reached Lua in this test, in firing order.
	 */
	private List<String> timersFired() {
		List<String> ids = new ArrayList<String>();
		for (Sys.Call call : luaCalls()) {
			if (call.fn.equals("event_system_timer")) {
				ids.add(call.values.get("SystemTimer/Id"));
			}
		}
		return ids;
	}

	@Test
	public void closeStartScreenClosesTheStartDialog() {
		assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
		lua("CloseStartScreen", "");
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
	}

	@Test
	public void timersFireOnceWhenDueUnlessClearedOrOutOfRange() {
		lua("SetOSTimeout", "{\"OSTimeout\":{\"id\":1001,\"ms\":500}}");
		lua("SetOSTimeout", "{\"OSTimeout\":{\"id\":1002,\"ms\":500}}");
		lua("ClearOSTimeout", "{\"OSTimeout\":{\"id\":1002}}");
		// Ids 999 and 2000 are due after 100 ms, yet the test expects neither to fire.
		lua("SetOSTimeout", "{\"OSTimeout\":{\"id\":999,\"ms\":100}}");
		lua("SetOSTimeout", "{\"OSTimeout\":{\"id\":2000,\"ms\":100}}");
		idleFor(400);
		// At 400 ms even the 100 ms timers have not fired.
		assertTrue(timersFired().isEmpty());
		idleFor(200);
		// 600 ms passes the 500 ms due time of 1001; the further second shows it does not fire
		// again.
		idleFor(1000);
		assertEquals(List.of("1001"), timersFired());
	}

	@Test
	public void focusAndKeysReachLua() {
		lua("CloseStartScreen", "");
		phone.pressKey(KeyEvent.KEYCODE_BACK);
		phone.pressKey(KeyEvent.KEYCODE_MENU);
		controller.pause().stop();
		idle();
		List<String> focus = new ArrayList<String>();
		for (Sys.Call call : luaCalls()) {
			if (call.fn.equals("WindowFocusChanged")) {
				focus.add(call.values.get("WindowFocus/status"));
			}
		}
		// Focus status 1 comes first, and the pause and stop leave it at 0.
		assertEquals("1", focus.get(0));
		assertEquals("0", focus.get(focus.size() - 1));
		// Both key events carry empty data.
		assertEquals("", event("BackKey"));
		assertEquals("", event("MenuKey"));
	}

	@Test
	public void deviceAndVersionQueriesAnswerLua() throws Exception {
		lua("GetNetWorkType", "");
		assertEquals("wifi", new JSONObject(event("GetNetWorkType")).getString("netWorkType"));
		lua("GetPhoneModel", "");
		// The phoneModel field carries the IMEI value.
		assertEquals(ConstantValue.imei, new JSONObject(event("GetPhoneModel")).getString("phoneModel"));
		lua("GetNetAvaliable", "");
		// GetNetAvaliable answers in Dict, not as an event.
		assertEquals(1, Dict.getInt("GetNetAvaliable", "GetNetAvaliable_result", -1));
		lua("GetInitValue", "");
		JSONObject init = new JSONObject(event("GetInitValue"));
		assertEquals("1001", init.getString("appid"));
		assertEquals(1, init.getInt("simType"));
		lua("Version_sync", "");
		assertEquals(340, new JSONObject(event("Version_sync")).getInt("versionCode"));
		lua("GetGeTuiId", "");
		assertEquals(ConstantValue.iGeTuiId, new JSONObject(event("GetGeTuiId")).getString("clientId"));
		lua("GuestZhLogin", "");
		assertEquals("860000000000001", new JSONObject(event("GuestZhLogin")).getString("sitemid"));
		lua("GuestZwLogin", "");
		assertNotNull(new JSONObject(event("GuestZwLogin")).getString("name"));
	}

	@Test
	public void synchronousAnswersGoToDict() throws Exception {
		lua("subString", "{\"str\":\"二人麻将\",\"start\":1,\"end\":3}");
		// start 1 and end 3 take characters 1 and 2 of the four-character string, with end
		// exclusive.
		assertEquals("人麻", Dict.getString("subString", "subString_result"));
		lua("encodeStr", "{\"str\":\"二人 麻将&\"}");
		// Form encoding in UTF-8: each Chinese character becomes three %XX bytes, the space
		// becomes + and & becomes %26.
		assertEquals("%E4%BA%8C%E4%BA%BA+%E9%BA%BB%E5%B0%86%26", Dict.getString("encodeStr", "encodeStr_result"));
		File face = new File(game.getImagePath(), "head/1.png");
		face.getParentFile().mkdirs();
		face.createNewFile();
		// Paths are relative to the folder under the image path; head/2.png is absent, while
		// head/1.png was just created.
		lua("isFileExist", "{\"folder\":\"head\",\"path\":\"2.png\"}");
		assertEquals(0, Dict.getInt("isFileExist", "isFileExist_result", -1));
		lua("isFileExist", "{\"folder\":\"head\",\"path\":\"1.png\"}");
		assertEquals(1, Dict.getInt("isFileExist", "isFileExist_result", -1));
		lua("isFileExist", "not json");
		// Text that is not JSON answers 0 rather than failing.
		assertEquals(0, Dict.getInt("isFileExist", "isFileExist_result", -1));
	}

	@Test
	public void soundsPreloadThenLuaHearsAndVolumesSet() {
		lua("LoadSoundRes", "{\"bgMusic\":[\"music/bg.ogg\"],\"soundRes\":[\"ogg/hu.ogg\"]}");
		// Preloading runs on a worker thread, so the status answer is awaited.
		waitFor(() -> event("LoadSoundRes") != null);
		assertEquals("{\"status\":1}", event("LoadSoundRes"));
		assertTrue(AppSound.preloadedMusic.contains("music/bg.ogg"));
		assertTrue(AppSound.preloadedEffects.contains("ogg/hu.ogg"));
		lua("setBgMusic", "{\"volume\":0.25}");
		lua("setBgSound", "{\"volume\":0.5}");
		assertEquals(0.25f, AppHelper.getBackgroundMusicVolume(), 0.001);
		assertEquals(0.5f, AppHelper.getEffectsVolume(), 0.001);
	}

	@Test
	public void deviceCallsReachThePhone() {
		lua("ChangeBrightness", "{\"brightness\":0.05}");
		// A requested brightness of 0.05 ends up as 0.1 on the window.
		assertEquals(0.1f, game.getWindow().getAttributes().screenBrightness, 0.001);
		lua("DeviceShake", "");
		// Pattern 0, 500 means no delay, then 500 ms of vibration.
		assertArrayEquals(new long[] { 0, 500 }, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// The argument is copied as raw text, not parsed as JSON.
		lua("CopyContent", "房间号 [1234]");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("房间号 [1234]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功，赶快分享给好友吧！", lastToast());
		lua("CommentApp", "");
		Intent market = lastStarted();
		assertEquals("market://details?id=com.lanveria.errenmajiang", market.getDataString());
		// Without that package, the same call ends in a toast.
		phone.uninstall("com.android.market");
		lua("CommentApp", "");
		assertEquals("没有找到应用市场", lastToast());
		lua("CallClient", "{\"telNum\":\"10086\"}");
		AlertDialog confirm = lastDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("10086"));
		// Clicking index 0 on the confirmation starts the tel: intent.
		phone.click(0);
		assertEquals("tel:10086", lastStarted().getDataString());
	}

	@Test
	public void clipboardRoomReachesLuaOnceOnResume() {
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "join [1234]"));
		lua("onLuaResume", "");
		lua("LobbyLoginSuccess", "");
		// The room id between the brackets reaches Lua as enterBattleRoom after login.
		assertEquals(List.of("{\"iBattleRoomID\":\"1234\"}"), events("enterBattleRoom"));
		clipboard.setPrimaryClip(ClipData.newPlainText("", "join ]1234["));
		lua("onLuaResume", "");
		// Reversed brackets hold no room, so no second enterBattleRoom is sent.
		assertEquals(1, events("enterBattleRoom").size());
	}
}
