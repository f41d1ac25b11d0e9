package com.lanveria.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lanveria.application.Game;
import com.lanveria.engine.made.Sys;
import com.lanveria.stub.server.GameServer;
import com.umeng.update.UmengUpdateAgent;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches the game on a prepared phone, with the stand-in game server, and drives it as Lua
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected static GameServer server;
	protected Phone phone;
	protected ActivityController<Game> controller;
	protected Game game;
	private int firstCall;

	@Before
	public void launchGame() throws Exception {
		if (server == null) {
			server = new GameServer(Files.createTempDirectory("server").toFile());
			server.start();
		}
		System.setProperty(UmengUpdateAgent.FEED_PROPERTY, server.url() + "/update.json");
		firstCall = Sys.calls().size();
		phone = new Phone(false);
		controller = phone.launch(launchIntent());
		game = controller.get();
	}

	/** The intent the game is launched with; null for the launcher's. */
	protected Intent launchIntent() {
		return null;
	}

	/** A call from Lua, then the main looper runs. */
	protected void lua(String name, String json) {
		Sys.luaCall(name, json);
		idle();
	}

	protected void idle() {
		phone.settle();
	}

	/** Lets ms of looper time pass. */
	protected void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		idle();
	}

	/** Idles until the condition holds, for worker threads; fails after ten seconds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** The data of the newest event name that Java sent to Lua in this test, or null. */
	protected String event(String name) {
		List<String> all = events(name);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The data of each event name that Java sent to Lua in this test, oldest first. */
	protected List<String> events(String name) {
		List<String> found = new ArrayList<String>();
		List<Sys.Call> calls = Sys.calls();
		for (Sys.Call call : calls.subList(firstCall, calls.size())) {
			if ("LuaCallEvent".equals(call.fn) && name.equals(call.values.get("LuaCallEvent/LuaCallEvent"))) {
				found.add(call.values.get(name + "/" + name + "_result"));
			}
		}
		return found;
	}

	/** Every call Java made into Lua in this test. */
	protected List<Sys.Call> luaCalls() {
		List<Sys.Call> calls = Sys.calls();
		return calls.subList(firstCall, calls.size());
	}

	/** The last activity intent the game started, or null. */
	protected Intent lastStarted() {
		return phone.started.isEmpty() ? null : phone.started.get(phone.started.size() - 1);
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected AlertDialog lastDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
