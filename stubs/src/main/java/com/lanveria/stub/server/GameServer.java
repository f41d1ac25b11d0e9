/*
 * Stand-in for the game's servers, for the launcher and the tests: one small HTTP server on
 * 127.0.0.1 (a free port). It serves the files of a folder (avatars, resource zips, hot-update
 * packages, an APK, the update feed), takes uploads and answers with what it got, and hands the
 * pay centre's paths (/payment/...) to the PayCentre stand-in. Its address reaches the game only
 * through Lua's parameters.
 */
package com.lanveria.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private final File root;
	private HttpServer server;
	private ExecutorService workers;

	public GameServer(File root) {
		this.root = root;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					String path = exchange.getRequestURI().getPath();
					if (path.startsWith("/payment/")) {
						PayCentre.handle(exchange);
					} else if ("POST".equals(exchange.getRequestMethod())) {
						upload(exchange);
					} else {
						serveFile(exchange, path);
					}
				} finally {
					exchange.close();
				}
			}
		});
		workers = Executors.newCachedThreadPool();
		server.setExecutor(workers);
		server.start();
	}

	/** "http://127.0.0.1:PORT" */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public File root() {
		return root;
	}

	public void stop() {
		server.stop(0);
		workers.shutdownNow();
	}

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(root, path);
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = file.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
		}
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Answers {"path","contentType","size"} and, for a multipart body, "fields" (name: value) and
	 * "files" (name: {"filename","size"}); for any other body, "body" as text.
	 */
	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		JSONObject answer = new JSONObject();
		try {
			answer.put("path", exchange.getRequestURI().getPath());
			answer.put("contentType", type == null ? "" : type);
			answer.put("size", body.length);
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (at >= 0) {
				readParts(body, type.substring(at + 9).replace("\"", ""), answer);
			} else {
				answer.put("body", new String(body, StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void readParts(byte[] body, String boundary, JSONObject answer) throws JSONException {
		JSONObject fields = new JSONObject();
		JSONObject files = new JSONObject();
		// ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length();
			if (text.startsWith("--", headersStart)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(headersStart, headersEnd);
			String name = headerParam(headers, "name");
			String filename = headerParam(headers, "filename");
			int from = headersEnd + 4;
			if (name != null && filename != null) {
				files.put(name, new JSONObject().put("filename", new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).put("size", next - from));
			} else if (name != null) {
				fields.put(name, new String(body, from, next - from, StandardCharsets.UTF_8));
			}
			start = next + 2;
		}
		answer.put("fields", fields);
		answer.put("files", files);
	}

	private static String headerParam(String headers, String param) {
		String key = " " + param + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			key = ";" + param + "=\"";
			at = headers.indexOf(key);
		}
		if (at < 0) {
			return null;
		}
		int end = headers.indexOf('"', at + key.length());
		return end < 0 ? null : headers.substring(at + key.length(), end);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
