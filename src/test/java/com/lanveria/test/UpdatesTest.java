/*
 * Checks app updates, local push notices and analytics reports. A local server hosts a 10000-byte
 * game.apk and an update.json feed, and the tests inspect the download requests, the installer
 * intents, the notifications and the events sent to Lua.
 */
package com.lanveria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.igexin.slavesdk.MessageManager;
import com.lanveria.application.ConstantValue;
import com.lanveria.stub.server.GameServer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each test starts with the feed advertising version 341 and isUpdating reset. After each test the
 * Lua-ready flag is cleared, because ConstantValue's static fields would otherwise carry into the
 * next test.
 */
public class UpdatesTest extends GameTestBase {
	private static final String DOWNLOADS = "com.android.providers.downloads";
	private Application app;
	/**
	 * All zeros; only its length matters, and it is compared with the size of the downloaded file.
	 */
	private byte[] apk = new byte[10000];

	@Before
	public void prepareUpdates() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Files.write(new File(server.root(), "game.apk").toPath(), apk);
		feed(341);
		ConstantValue.isUpdating = false;
	}

	@After
	public void luaNotReady() {
		ConstantValue.isLuaVMready = false;
	}

	private void feed(int versionCode) throws Exception {
		// The path points the feed at the local server's game.apk. The size is the string "10000",
		// which the Umeng test expects to see echoed back.
		String json = "{\"versionCode\":" + versionCode + ",\"version\":\"v" + versionCode + "\",\"path\":\"" + server.url() + "/game.apk\",\"size\":\"10000\"}";
		Files.write(new File(server.root(), "update.json").toPath(), json.getBytes("UTF-8"));
	}

	private Notification notice(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private String pushText() {
		// Returns the text of notification 101695, or null while that notification is not shown.
		Notification notice = notice(101695);
		return notice == null ? null : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Keeps overwriting found on each match, so it returns the last started intent with this
	 * action, or null if there is none.
	 */
	private Intent lastStarted(String action) {
		Intent found = null;
		for (Intent intent : phone.started) {
			found = action.equals(intent.getAction()) ? intent : found;
		}
		return found;
	}

	/**
	 * Counts the requests queued with the shadowed DownloadManager, so retries and duplicates show
	 * up in the total.
	 */
	private int downloadCount() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
	}

	/**
	 * A finished download must open the installer with the APK MIME type on a file of the full
	 * 10000 bytes, and post notification 2 naming the file.
	 */
	@Test
	public void updateVersionDownloadsThenOpensTheInstallerWithANotice() throws Exception {
		lua("UpdateVersion", "{\"url\":\"" + server.url() + "/game.apk\",\"update_control\":1}");
		Intent install = lastStarted(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.length, new File(install.getData().getPath()).length());
		Notification notice = notice(2);
		assertEquals("二人麻将下载完成", notice.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("game.apk", notice.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(1, downloadCount());
	}

	@Test
	public void downloadApkDownloadsTheGame() {
		lua("DownloadApk", "{\"url\":\"" + server.url() + "/game.apk\"}");
		assertEquals(1, downloadCount());
		assertTrue(lastStarted(Intent.ACTION_VIEW).getDataString().endsWith("game.apk"));
	}

	/**
	 * With external storage removed, the player gets a toast, Lua gets Updating with updateCode 2,
	 * and nothing is queued.
	 */
	@Test
	public void updateVersionWithoutACardTellsThePlayerAndLua() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		lua("UpdateVersion", "{\"url\":\"" + server.url() + "/game.apk\",\"update_control\":1}");
		assertEquals("没有SD卡，更新失败", lastToast());
		assertEquals(2, new JSONObject(event("Updating")).getInt("updateCode"));
		assertEquals(0, downloadCount());
	}

	/**
	 * With the downloads provider disabled, the player is sent to that package's app-details
	 * settings, and nothing is queued.
	 */
	@Test
	public void updateVersionWithTheDownloadManagerOffOpensItsSettings() {
		app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
		lua("UpdateVersion", "{\"url\":\"" + server.url() + "/game.apk\"}");
		assertEquals("下载失败，请启动下载管理器", lastToast());
		assertEquals("package:" + DOWNLOADS, lastStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
		assertEquals(0, downloadCount());
	}

	/**
	 * Both calls go in before idle() runs, so the second one arrives while the first is still
	 * under way. Only one request may be queued.
	 */
	@Test
	public void aSecondUpdateWhileDownloadingQueuesNothing() {
		String json = "{\"url\":\"" + server.url() + "/game.apk\"}";
		com.lanveria.engine.made.Sys.luaCall("UpdateVersion", json);
		com.lanveria.engine.made.Sys.luaCall("UpdateVersion", json);
		idle();
		assertEquals(1, downloadCount());
	}

	/**
	 * A missing file yields no installer and no notification 2. The retry is still accepted, which
	 * brings the count to two requests.
	 */
	@Test
	public void aFailedDownloadOpensNoInstallerAndAllowsAnotherTry() {
		lua("UpdateVersion", "{\"url\":\"" + server.url() + "/missing.apk\"}");
		assertNull(lastStarted(Intent.ACTION_VIEW));
		assertNull(notice(2));
		lua("UpdateVersion", "{\"url\":\"" + server.url() + "/game.apk\"}");
		assertEquals(2, downloadCount());
		assertTrue(lastStarted(Intent.ACTION_VIEW).getDataString().endsWith("game.apk"));
	}

	/**
	 * Waits until an event reports step 3, then checks the order of the steps: the first two
	 * events are steps 1 and 2, and the last carries the result and the size from the feed.
	 */
	@Test
	public void umengUpdateDownloadsANewerVersionThenInstallsOutsideAGame() throws Exception {
		ConstantValue.isInGame = false;
		lua("UmengUpdate", "{\"isActUpdata\":0,\"isDeltaUpdate\":1,\"isForceUpdate\":0,\"isCheckForProcess\":0}");
		waitFor(() -> { String last = event("UmengUpdate"); return last != null && last.contains("\"step\":3"); });
		List<String> steps = events("UmengUpdate");
		assertEquals(1, new JSONObject(steps.get(0)).getInt("step"));
		assertEquals(2, new JSONObject(steps.get(1)).getInt("step"));
		JSONObject end = new JSONObject(steps.get(steps.size() - 1));
		assertEquals(1, end.getInt("compliteResult"));
		assertEquals("10000", end.getString("size"));
		assertEquals(apk.length, new File(lastStarted(Intent.ACTION_VIEW).getData().getPath()).length());
	}

	/**
	 * Feed version 340 is below the 341 written in setup. The loop gives the background check
	 * about half a second, in 25 rounds of 20 ms, to prove that no UmengUpdate event is sent.
	 */
	@Test
	public void umengCheckApkSizeWithoutANewerVersionSendsNothing() throws Exception {
		feed(340);
		lua("UmengCheckApkSize", "");
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(events("UmengUpdate").isEmpty());
	}

	/**
	 * Starting and then stopping a server leaves a URL on which nothing listens. The feed property
	 * is pointed there so the check fails with msgType timeout.
	 */
	@Test
	public void anUnreachableUpdateFeedSendsTheTimeOut() throws Exception {
		GameServer gone = new GameServer(server.root());
		gone.start();
		gone.stop();
		System.setProperty(UmengUpdateAgent.FEED_PROPERTY, gone.url() + "/update.json");
		lua("UmengUpdate", "{\"isActUpdata\":1,\"isDeltaUpdate\":0,\"isForceUpdate\":0,\"isCheckForProcess\":0}");
		waitFor(() -> event("UmengUpdate") != null);
		assertEquals("timeout", new JSONObject(event("UmengUpdate")).getString("msgType"));
	}

	@Test
	public void theEverydayPushComesTheNextDay() {
		// At 23 hours the daily text is not yet shown; one more hour, 24 hours in all, brings it.
		idleFor(23 * 3600 * 1000L);
		assertNotEquals("今天的登录奖励还没有领取，快回来领取吧！", pushText());
		idleFor(3600 * 1000L);
		assertEquals("今天的登录奖励还没有领取，快回来领取吧！", pushText());
	}

	@Test
	public void theBrokePushComesAfterTotalTimeOnceTheGameExits() {
		lua("BrokePush", "{\"totalTime\":60}");
		lua("Exit", "");
		phone.click(0);
		idleFor(59 * 1000L);
		assertNull(pushText());
		idleFor(1000L);
		assertEquals("您的破产补助已经可以领取了，快回来继续游戏吧！", pushText());
	}

	@Test
	public void theFreshPushNamesTheFirstStepNotDone() {
		lua("FreshPush", "{\"freshPushStep_1\":1,\"freshPushStep_2\":1,\"freshPushStep_3\":0,\"freshPushStep_4\":0,\"freshPushStep_5\":1}");
		lua("Exit", "");
		phone.click(0);
		idleFor(100 * 1000L);
		assertEquals("新手任务还差第3步，完成即可领取奖励，快回来吧！", pushText());
	}

	@Test
	public void noFreshPushWhenAllFiveStepsAreDone() {
		lua("FreshPush", "{\"freshPushStep_1\":1,\"freshPushStep_2\":1,\"freshPushStep_3\":1,\"freshPushStep_4\":1,\"freshPushStep_5\":1}");
		lua("Exit", "");
		phone.click(0);
		idleFor(100 * 1000L);
		assertNull(pushText());
	}

	@Test
	public void theMatchPushComesAtTheStartTimeWithItsText() {
		long start = System.currentTimeMillis() / 1000 + 120;
		lua("MatchPush", "{\"startTime\":\"" + start + "\",\"msg\":\"比赛马上开始\"}");
		idleFor(110 * 1000L);
		assertNull(pushText());
		idleFor(11 * 1000L);
		assertEquals("比赛马上开始", pushText());
	}

	@Test
	public void luaErrorsButtonsPauseAndResumeReachAnalytics() {
		// Only reports added after this point are compared, and in order. The event without param
		// reports just its key.
		int first = MobclickAgent.reports().size();
		lua("ReportLuaError", "{\"faultInfo\":\"main.lua:12: nil\"}");
		lua("ReportButtonEvent", "{\"eventKey\":\"shop\"}");
		lua("ReportButtonEvent", "{\"eventKey\":\"shop\",\"param\":\"vip\"}");
		controller.pause().resume();
		List<String> reports = MobclickAgent.reports();
		assertEquals(List.of("reportError main.lua:12: nil", "onEvent shop", "onEvent shop vip", "onPause Game", "onResume Game"),
				reports.subList(first, reports.size()));
	}

	@Test
	public void theGetuiClientIdReachesLua() throws Exception {
		// Lua is not sent the 32-character client id until it asks. After LoadSoundRes and a fresh
		// push SDK initialize, the new id is sent without being asked for.
		String id = ConstantValue.iGeTuiId;
		assertEquals(32, id.length());
		assertNull(event("GetGeTuiId"));
		lua("GetGeTuiId", "");
		assertEquals(id, new JSONObject(event("GetGeTuiId")).getString("clientId"));
		lua("LoadSoundRes", "{\"bgMusic\":[],\"soundRes\":[]}");
		MessageManager.getInstance().initialize(app);
		idle();
		String sent = new JSONObject(event("GetGeTuiId")).getString("clientId");
		assertTrue(!sent.equals(id) && sent.equals(ConstantValue.iGeTuiId));
	}
}
