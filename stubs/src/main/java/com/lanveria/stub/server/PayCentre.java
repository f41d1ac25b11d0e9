// Stand-in for the pay centre (a server that can't be had): answers payment/config and
// payment/create inside the stand-in game server. Nothing is paid.
package com.lanveria.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET {@code .../payment/config?appid=&sid=}: {"code":200,"result":[{"pmode","name","sim"},...]}, the
 * same modes for every appid and sid: three regular ones (sim 0) and one SMS mode per SIM operator
 * (sim 1 China Mobile, 2 Unicom, 3 Telecom). Without appid or sid: {"code":400}.
 * <p>
 * GET {@code .../payment/create?appid=&sid=&pmode=&amt=...}: {"code":200,"result":{"RET":0,"ORDER":<new
 * order id>}}. It refuses ({"RET":1,"ORDER":""}) an order whose amt is not a number above 0 or whose
 * pmode is not one of its modes.
 */
public class PayCentre {
	private static final String[][] MODES = { { "4", "支付宝", "0" }, { "20", "银联支付", "0" },
			{ "171", "微信支付", "0" }, { "218", "移动短信支付", "1" }, { "109", "联通短信支付", "2" },
			{ "117", "电信短信支付", "3" } };

	private static final AtomicInteger lastOrder = new AtomicInteger(100000);

	public static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		JSONObject answer;
		try {
			if (path.endsWith("/payment/config")) {
				answer = config(query);
			} else if (path.endsWith("/payment/create")) {
				answer = create(query);
			} else {
				send(exchange, 404, "{\"code\":404}");
				return;
			}
		} catch (JSONException e) {
			send(exchange, 500, "{\"code\":500}");
			return;
		}
		send(exchange, 200, answer.toString());
	}

	private static JSONObject config(Map<String, String> query) throws JSONException {
		if (isBlank(query.get("appid")) || isBlank(query.get("sid"))) {
			return new JSONObject().put("code", 400);
		}
		JSONArray modes = new JSONArray();
		for (String[] mode : MODES) {
			modes.put(new JSONObject().put("pmode", mode[0]).put("name", mode[1]).put("sim",
					Integer.parseInt(mode[2])));
		}
		return new JSONObject().put("code", 200).put("result", modes);
	}

	private static JSONObject create(Map<String, String> query) throws JSONException {
		JSONObject result = new JSONObject().put("RET", 1).put("ORDER", "");
		if (isKnownMode(query.get("pmode")) && isPositive(query.get("amt"))) {
			result.put("RET", 0).put("ORDER", query.get("appid") + "-" + lastOrder.incrementAndGet());
		}
		return new JSONObject().put("code", 200).put("result", result);
	}

	private static boolean isKnownMode(String pmode) {
		for (String[] mode : MODES) {
			if (mode[0].equals(pmode)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isPositive(String amt) {
		try {
			return Double.parseDouble(amt) > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		GameServer.send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
