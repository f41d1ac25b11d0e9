/*
 * Checks what the launch in GameTestBase leaves on the prepared phone: the start dialog, the app
 * info in Dict, the ConstantValue fields, the built plugins, the registered receivers and the
 * storage paths. Further tests rerun InitData with a short channel value, start a second Game with
 * the screen locked, and drive the loading dialog through the handler and a lifecycle cycle.
 */
package com.lanveria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.app.DownloadManager;
import android.content.Intent;

import com.lanveria.application.AppHandler;
import com.lanveria.application.AppHelper;
import com.lanveria.application.ConstantValue;
import com.lanveria.application.Game;
import com.lanveria.application.GameActivity;
import com.lanveria.application.NetSwitchReceiver;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.update.UpdateReceiver;
import com.lanveria.made.AppStartDialog;
import com.lanveria.plugin.PluginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class GameStartTest extends GameTestBase {

	@Test
	public void gameComesUpWithItsValues() {
		// The start dialog is the first dialog shown during launch.
		Dialog start = ShadowDialog.getShownDialogs().get(0);
		assertTrue(start instanceof AppStartDialog && start.isShowing());

		assertEquals(340, Dict.getInt("android_app_info", "version_code", 0));
		assertEquals("3.4.0", Dict.getString("android_app_info", "version_name"));
		assertEquals("com.lanveria.errenmajiang", Dict.getString("android_app_info", "packages"));
		// 36 characters is the hyphenated text form of a UUID.
		assertEquals(36, Dict.getString("android_app_info", "uuid").length());

		assertEquals("1001", ConstantValue.appid);
		assertEquals("2002", ConstantValue.appkey);
		assertEquals("3003", ConstantValue.api);
		// Equals the device id that ChinaMobileSim sets.
		assertEquals("860000000000001", ConstantValue.imei);
		assertEquals("wifi", ConstantValue.net);
		assertEquals(ConstantValue.CHINAMOBIL, ConstantValue.simType);
		assertEquals(1, ConstantValue.isSdCard);
		assertEquals(340, ConstantValue.versionCode);

		// the plugins were built and created: WeChat registered its API
		assertTrue(PluginManager.getInstance().isWxInstalled());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		// get(0) is the first receiver for each action; the update receiver listens for finished
		// DownloadManager downloads.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).get(0) instanceof UpdateReceiver);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).get(0) instanceof NetSwitchReceiver);

		// Both paths are the storage directories with a trailing slash.
		assertEquals(Sys.getString("storage_user_images") + "/", game.getImagePath());
		assertEquals(Sys.getString("storage_user_audio") + "/", game.getAudioPath());
	}

	@Test
	public void aChannelWithoutAllItsPartsLeavesTheRestEmpty() throws Exception {
		// Rewrites CHANNEL in the installed app's metadata so that InitData reads it again;
		// 1001-2002 has only two dash-separated parts, so api stays empty.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.putString("CHANNEL", "1001-2002");
		game.InitData();
		assertEquals("2002", ConstantValue.appkey);
		assertEquals("", ConstantValue.api);
	}

	@Test
	public void aStartOnALockedScreenFinishesAndClosesCleanly() {
		// Restricted input mode makes the keyguard report a locked screen.
		shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// as on the first start, before any handler was made; a finished start goes on to onDestroy
		ReflectionHelpers.setStaticField(GameActivity.class, "mHandler", null);
		ActivityController<Game> locked = Robolectric.buildActivity(Game.class).create();
		// The locked start finishes within create, and destroy must then run without throwing.
		assertTrue(locked.get().isFinishing());
		locked.destroy();
	}

	@Test
	public void theLoadingDialogShowsUntilItIsClosed() {
		AppHelper.showLoadingDialog();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		GameActivity.getHandler().sendEmptyMessage(AppHandler.HANDLER_CLOSE_LOADBACK_DIALOG);
		idle();
		assertFalse(loading.isShowing());
		// A full pause-to-resume cycle checks that resuming does not bring the closed dialog back.
		controller.pause().stop().restart().start().resume();
		idle();
		assertFalse(loading.isShowing());
	}
}
