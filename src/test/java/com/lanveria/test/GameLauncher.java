/*
 * Reads the script, copies examples/server into a temporary root for a GameServer, and launches
 * Game through Phone. Each line is then either a phone action, when its first word starts with @,
 * or a call from Lua named by its first word with the rest as data. After each line the phone
 * settles in short steps, so worker-thread results show before the next line.
 */
package com.lanveria.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.lanveria.application.Game;
import com.lanveria.engine.made.Sys;
import com.lanveria.stub.server.GameServer;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric is the host. Starts the stand-in game server, plays the phone, launches
 * Game and runs the call script named by -Dscript, a line at a time, printing what a player sees.
 * Run: mvn -q test -Dtest=GameLauncher -Dscript=examples/session.txt
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void run() throws Exception {
		// Without -Dscript there are no lines, so the game only launches and the server stops.
		String script = System.getProperty("script", "");
		List<String> lines = script.isEmpty() ? java.util.Collections.<String>emptyList()
				: Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
		// the server serves a copy of examples/server: avatars, resource zips, packages, the APK, the feed
		File root = Files.createTempDirectory("server").toFile();
		File[] samples = new File("examples/server").listFiles();
		// listFiles gives null when examples/server is missing, and the server then starts with an
		// empty root.
		for (File sample : samples == null ? new File[0] : samples) {
			Files.copy(sample.toPath(), new File(root, sample.getName()).toPath());
		}
		GameServer server = new GameServer(root);
		server.start();
		System.out.println("server: " + server.url() + " serving " + server.root());
		System.setProperty(UmengUpdateAgent.FEED_PROPERTY, server.url() + "/update.json");

		Phone phone = new Phone(true);
		Intent launch = null;
		// Only a first line of the form @open URI becomes the launch intent; substring(6) drops
		// the prefix and its space.
		if (!lines.isEmpty() && lines.get(0).startsWith("@open ")) {
			launch = new Intent(Intent.ACTION_VIEW, Uri.parse(lines.get(0).substring(6).trim()));
		}
		ActivityController<Game> game = phone.launch(launch);

		for (String raw : lines) {
			// ${server} is replaced before anything else; for example, DownloadImage
			// {"url":"${server}/pic.png"} gets the running server's address.
			String line = raw.replace("${server}", server.url()).trim();
			// @open lines are skipped here wherever they stand, so one after the first line does
			// nothing.
			if (line.isEmpty() || line.startsWith("#") || line.startsWith("@open ")) {
				continue;
			}
			System.out.println("> " + line);
			String word = line.split("\\s+", 2)[0];
			// Example: @wait 500 gives word @wait and rest 500, while a bare @back gives an empty
			// rest.
			String rest = line.length() > word.length() ? line.substring(word.length()).trim() : "";
			if (word.equals("@wait")) {
				// Real time and looper time both move in 20 ms steps, so posted delays and worker
				// threads progress together.
				long end = System.currentTimeMillis() + Long.parseLong(rest);
				while (System.currentTimeMillis() < end) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
					phone.settle();
				}
			} else if (word.equals("@back")) {
				phone.pressKey(KeyEvent.KEYCODE_BACK);
			} else if (word.equals("@menu")) {
				phone.pressKey(KeyEvent.KEYCODE_MENU);
			} else if (word.equals("@link")) {
				game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
			} else if (word.equals("@clip")) {
				ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("", rest));
			} else if (word.equals("@click")) {
				phone.click(Integer.parseInt(rest));
			} else if (word.equals("@result")) {
				// The form is @result code {json}; each extra is stored as a string, and without
				// JSON the result carries no data Intent.
				String[] parts = rest.split("\\s+", 2);
				Intent data = null;
				if (parts.length > 1) {
					JSONObject extras = new JSONObject(parts[1]);
					Bundle bundle = new Bundle();
					for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
						String key = keys.next();
						bundle.putString(key, extras.getString(key));
					}
					data = new Intent().putExtras(bundle);
					// "data" is the result's URI, as a picker gives one: a path without a scheme is a file;
					// a camera gives the picture itself
					String picked = extras.optString("data", "");
					Intent asked = phone.outside();
					if (!picked.isEmpty() && asked != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
						data.putExtra("data", BitmapFactory.decodeFile(picked));
					} else if (!picked.isEmpty()) {
						// A value with a colon is taken as a full URI; otherwise it is a file path
						// made absolute, so shots/a.png becomes a file URI under the working
						// directory.
						data.setData(picked.contains(":") ? Uri.parse(picked) : Uri.fromFile(new File(picked).getAbsoluteFile()));
					}
				}
				phone.finish(Integer.parseInt(parts[0]), data);
			} else if (word.equals("@net")) {
				phone.switchNetwork(rest);
			} else if (word.equals("@tap")) {
				phone.tap(rest);
			} else if (word.equals("@js")) {
				String[] call = rest.split("\\s+", 2);
				// The last dot splits the object path from the method, so a.b.c calls method c on
				// a.b.
				int dot = call[0].lastIndexOf('.');
				System.out.println("js: " + phone.js(call[0].substring(0, dot), call[0].substring(dot + 1), call.length > 1 ? call[1] : ""));
			} else if (word.startsWith("@")) {
				System.out.println("unknown: " + word);
			} else {
				// Any other word is sent as a call from Lua named by that word, with the rest as
				// its data.
				Sys.luaCall(word, rest);
			}
			// Worker threads (downloads, uploads) get a moment before the screen is read.
			for (int i = 0; i < 10; i++) {
				phone.settle();
				Thread.sleep(20);
			}
			phone.settle();
		}
		server.stop();
	}
}
