/*
 * Drives downloads, uploads and hot updates through lua() calls against the shared GameServer,
 * whose files serve writes into its root directory. Each test waits with waitFor until the worker
 * thread's answer shows up in events. It then checks the answer text and the files left in the
 * game's image path or the storage directories.
 */
package com.lanveria.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanveria.application.ConstantValue;
import com.lanveria.engine.made.Sys;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Pictures, resource zips, text files and hot-update packages from the game server. */
public class DownloadsTest extends GameTestBase {
	/**
	 * Compared byte for byte after download, so any fixed content works.
	 */
	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	@Test
	public void picturesLandInTheImagePath() throws Exception {
		serve("pic.png", PICTURE);
		lua("DownloadImage", "{\"url\":\"" + server.url() + "/pic.png\",\"downloadImageName\":\"one.png\",\"type\":1}");
		waitFor(() -> event("DownloadImage") != null);
		// status 1 marks success, and type is echoed from the request.
		assertEquals("{\"imageName\":\"one.png\",\"status\":1,\"type\":1}", event("DownloadImage"));
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(game.getImagePath(), "one.png").toPath()));

		lua("DownloadImages", "{\"imageMap\":[{\"imageName\":\"two.png\",\"url\":\"" + server.url()
				+ "/pic.png\"},{\"imageName\":\"three.png\",\"url\":\"" + server.url() + "/gone.png\"}],\"type\":2}");
		// Three answers in total: one from the single download and one per batch entry; the checks
		// below rely on the batch answering in imageMap order.
		waitFor(() -> events("DownloadImage").size() == 3);
		List<String> all = events("DownloadImage");
		assertEquals("{\"imageName\":\"two.png\",\"status\":1,\"type\":2}", all.get(1));
		assertEquals("{\"imageName\":\"three.png\",\"status\":0,\"type\":2}", all.get(2));
		assertFalse(new File(game.getImagePath(), "three.png").exists());
	}

	@Test
	public void aBadEntryStopsTheBatch() {
		// The second entry has no url, so the whole batch is refused and not even the valid first
		// entry is fetched.
		lua("DownloadImages", "{\"imageMap\":[{\"imageName\":\"two.png\",\"url\":\"" + server.url() + "/pic.png\"},{\"imageName\":\"bad.png\"}],\"type\":2}");
		// No answer is expected, so there is nothing to wait for; half a second of looper time
		// lets any posted work run.
		idleFor(500);
		assertTrue(events("DownloadImage").isEmpty());
		assertFalse(new File(game.getImagePath(), "two.png").exists());
	}

	@Test
	public void pictureIsUploaded() throws Exception {
		lua("UploadImage", "{\"url\":\"" + server.url() + "/avatar/upload\",\"api\":\"k1\",\"uploadImageName\":\"default_head.png\",\"type\":3}");
		waitFor(() -> event("UploadImage") != null);
		JSONObject answer = new JSONObject(event("UploadImage"));
		assertEquals(1, answer.getInt("status"));
		assertEquals(3, answer.getInt("type"));
		JSONObject got = new JSONObject(answer.getString("result"));
		assertEquals("k1", got.getJSONObject("fields").getString("api"));
		JSONObject file = got.getJSONObject("files").getJSONObject("file");
		assertEquals("default_head.png", file.getString("filename"));
		// The reported size equals the local file's length, showing the whole file was sent.
		assertEquals(new File(game.getImagePath(), "default_head.png").length(), file.getLong("size"));
	}

	@Test
	public void faceZipDownloadsAndUnzips() throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server.root(), "face.zip")));
		// Nine entries: friendsAnim/cheers_pin.png, then face1.png to face8.png.
		for (int i = 0; i < 9; i++) {
			zip.putNextEntry(new ZipEntry("friendsAnim/" + (i == 0 ? "cheers_pin" : "face" + i) + ".png"));
			zip.write(PICTURE);
		}
		zip.close();
		String call = "{\"isopen\":1,\"type\":1,\"url\":\"" + server.url() + "/face.zip\"}";
		lua("DownloadRes", call);
		// Several DownloadRes answers arrive, so the wait looks across all of them for an isOver
		// field and a progress of 100.
		waitFor(() -> events("DownloadRes").toString().contains("isOver") && events("DownloadRes").toString().contains("\"progress\":100"));
		assertTrue(events("DownloadRes").toString().contains("\"isOver\":1"));
		// Entries keep their folder, so the zip unpacks into the image path under friendsAnim.
		assertTrue(new File(game.getImagePath(), "friendsAnim/cheers_pin.png").exists());

		lua("DownloadRes", call);
		// The repeat request is met with a toast straight after the call, with no wait.
		assertEquals("表情已经下载", lastToast());
	}

	@Test
	public void failedDownloadAndMissingCard() throws Exception {
		String call = "{\"isopen\":1,\"type\":2,\"url\":\"" + server.url() + "/nosound.zip\"}";
		lua("DownloadRes", call);
		waitFor(() -> event("DownloadRes") != null);
		// nosound.zip is never served, so the download ends with isOver -1.
		assertEquals(-1, new JSONObject(event("DownloadRes")).getInt("isOver"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		lua("DownloadRes", call);
		// With external storage removed, the same request is answered with a toast at once.
		assertEquals("您的手机没有sd卡,无法下载资源!", lastToast());
	}

	@Test
	public void fileTextReachesLua() throws Exception {
		// The quotes and the newline check that the text survives the JSON answer unchanged in
		// UTF-8.
		String text = "公告：\"今晚维护\"\n";
		serve("notice.txt", text.getBytes(StandardCharsets.UTF_8));
		lua("HttpDownAddReadFile", "{\"url\":\"" + server.url() + "/notice.txt\",\"fileName\":\"notice.txt\"}");
		waitFor(() -> event("HttpDownAddReadFile") != null);
		JSONObject read = new JSONObject(event("HttpDownAddReadFile"));
		assertEquals(1, read.getInt("status"));
		assertEquals(text, read.getString("content"));

		lua("HttpDownAddReadFile", "{\"url\":\"" + server.url() + "/none.txt\",\"fileName\":\"none.txt\"}");
		waitFor(() -> events("HttpDownAddReadFile").size() == 2);
		// event returns the newest answer, which is the one for the missing file.
		assertEquals(0, new JSONObject(event("HttpDownAddReadFile")).getInt("status"));
	}

	@Test
	public void hotUpdateMovesOnlyCheckedPackages() throws Exception {
		byte[] pack = "patch one".getBytes(StandardCharsets.UTF_8);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(pack)) {
			// Two lowercase hex digits per byte give the 32-character digest embedded in the good
			// package's name; the bad name's digest part does not match the content.
			md5.append(String.format("%02x", b));
		}
		String good = "p1_" + md5 + ".zip";
		String bad = "p2_" + "0".repeat(32) + ".zip";
		serve(good, pack);
		serve(bad, pack);
		File updates = new File(Sys.getString("storage_update_zip"));

		hotUpdate("{\"data\":[{\"version\":1,\"url\":\"" + server.url() + "/" + good + "\"}]}");
		// A package whose name matches its content's MD5 ends up in storage_update_zip.
		assertTrue(new File(updates, good).exists());

		hotUpdate("{\"data\":[{\"version\":2,\"url\":\"" + server.url() + "/" + bad + "\"}]}");
		// The mismatched package stays in storage_tmp, and the earlier good package is untouched.
		assertTrue(new File(Sys.getString("storage_tmp"), bad).exists());
		assertFalse(new File(updates, bad).exists());
		assertTrue(new File(updates, good).exists());

		// a copy that fails keeps the package for the next try
		ConstantValue.deleteFile(updates);
		hotUpdate("{\"data\":[{\"version\":1,\"url\":\"" + server.url() + "/" + good + "\"}]}");
		assertTrue(new File(Sys.getString("storage_tmp"), good).exists());
		// With the folder back, retrying the same package moves it out of storage_tmp.
		updates.mkdirs();
		hotUpdate("{\"data\":[{\"version\":1,\"url\":\"" + server.url() + "/" + good + "\"}]}");
		assertTrue(new File(updates, good).exists());
	}


	/** The hotUpdate call, then waits for the worker it starts to end. */
	private void hotUpdate(String json) throws InterruptedException {
		// Snapshot of the live threads, so only threads started by the call are joined.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		lua("hotUpdate", json);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// An unnamed java.lang.Thread is named Thread-N; each such new thread is joined for up
			// to ten seconds before the looper runs any answers it posted.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		idle();
	}

	private static void serve(String name, byte[] body) throws Exception {
		// Files written under server.root() are served at server.url() plus their name; the server
		// is static, so these files persist across tests.
		Files.write(new File(server.root(), name).toPath(), body);
	}
}
