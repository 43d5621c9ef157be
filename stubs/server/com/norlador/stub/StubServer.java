package com.norlador.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the park's web services, which can't be had here. One HTTP server on 127.0.0.1
 * answers, from the files in stubs/server/data, what WebserviceUtils asks:
 * - json_Url (POST selectName=NAME): NAME.json, {"retVersion":n,"retInfos":[...]};
 * - serverUrl (POST func=getWeatherOfBeautySportWithSpotName&spotName=NAME): the spot's days of
 *   weather.json, or a retCode other than 1 for a spot it does not know;
 * - CardUrl (the CardAgent calls): the cards of cards.json, claimed per user (GetMan) and kept
 *   while it runs. Each call's mark must be the MD5 of its fields, the random number and the
 *   shared key, as the app signs it, or it is refused with iRet -1;
 * - GET /img/NAME: the images that the data's URLs name ({base} in a data file is this server).
 * The weather and card answers are GB2312, as the app reads them.
 */
public class StubServer {

	public static final String KEY = "YOUR_MD5_KEY";

	private final File data;
	private HttpServer server;
	private boolean running;
	private final Map<String, List<JSONObject>> claimed = new HashMap<>();
	private final Map<String, JSONObject> pending = new HashMap<>();
	private int serial;

	public StubServer(File data) {
		this.data = data;
	}

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		route("/ParkProject/GetUpcomingEvents", this::dataCall, "utf-8");
		route("/axis2/servlet/WirelessInterface", this::weather, "GB2312");
		route("/WXCDIF/CardAgent", this::card, "GB2312");
		server.createContext("/img/", ex -> {
			File f = new File(data, "img/" + new File(ex.getRequestURI().getPath()).getName());
			byte[] bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			ex.sendResponseHeaders(f.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		running = true;
		return base();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Stops answering; a second call does nothing. */
	public void stop() {
		if (running) {
			running = false;
			server.stop(0);
		}
	}

	private interface Call {
		String answer(Map<String, String> fields) throws Exception;
	}

	private void route(String path, Call call, String charset) {
		server.createContext(path, ex -> {
			String text;
			try {
				text = call.answer(body(ex));
			} catch (Exception e) {
				text = "{\"retCode\":\"-500\",\"retExplain\":\"" + e + "\"}";
			}
			answer(ex, text, charset);
		});
	}

	private static Map<String, String> body(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void answer(HttpExchange ex, String text, String charset) throws IOException {
		byte[] bytes = text.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=" + charset);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		ex.close();
	}

	private String read(String name) throws IOException {
		File f = new File(data, name);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base()) : null;
	}

	private String dataCall(Map<String, String> q) throws IOException {
		String name = q.getOrDefault("selectName", "");
		String text = name.matches("\\w+") ? read(name + ".json") : null;
		return text != null ? text : "{\"retCode\":\"-1\",\"retExplain\":\"unknown selectName " + name + "\"}";
	}

	private String weather(Map<String, String> q) throws Exception {
		JSONObject spots = new JSONObject(read("weather.json"));
		String spot = q.get("spotName");
		if (!"getWeatherOfBeautySportWithSpotName".equals(q.get("func")) || spot == null || !spots.has(spot)) {
			return "{\"retCode\":\"0\",\"retExplain\":\"没有该景点的天气\"}";
		}
		return new JSONObject().put("retCode", "1").put("retExplain", "查询成功").put("retList", spots.getJSONArray(spot)).toString();
	}

	private synchronized String card(Map<String, String> q) throws Exception {
		String func = q.getOrDefault("func", ""), random = q.get("randomNo"), mark = q.get("mark");
		String man = q.get("GetMan");
		if (func.equals("queryUserWeiXinCard")) {
			if (!md5(man + q.get("Type") + random + KEY).equals(mark)) {
				return refuse(-1, "签名错误");
			}
			return new JSONObject().put("iRet", 1).put("UserCardInfos", new JSONArray(claimed.getOrDefault(man, new ArrayList<>()))).toString();
		}
		if (func.equals("receiveWeiXinCard")) {
			String cardId = q.get("CardId");
			if (!md5(man + cardId + random + KEY).equals(mark)) {
				return refuse(-1, "签名错误");
			}
			JSONArray catalogue = new JSONArray(read("cards.json"));
			for (int i = 0; i < catalogue.length(); i++) {
				JSONObject card = catalogue.getJSONObject(i);
				if (card.getString("id").equals(cardId)) {
					String serialNo = String.format("SN%08d", ++serial);
					card.put("serialNo", serialNo).put("code", serialNo).put("getMan", man).put("getSource", "app")
							.put("getTime", String.valueOf(System.currentTimeMillis() / 1000)).put("state", "0");
					pending.put(serialNo, card);
					return new JSONObject().put("iRet", 1).put("UserCardInfo", card).toString();
				}
			}
			return refuse(-2, "没有该卡券");
		}
		if (func.equals("confirmReceiveWeiXinCard")) {
			String serialNo = q.get("CardSerialNo");
			if (!md5(serialNo + random + KEY).equals(mark)) {
				return refuse(-1, "签名错误");
			}
			JSONObject card = pending.remove(serialNo);
			if (card == null) {
				return refuse(-3, "没有待确认的卡券");
			}
			claimed.computeIfAbsent(card.getString("getMan"), k -> new ArrayList<>()).add(card.put("state", "1"));
			return new JSONObject().put("iRet", 1).put("retExplain", "领取成功").toString();
		}
		return refuse(-9, "未知的调用");
	}

	private static String refuse(int iRet, String why) throws Exception {
		return new JSONObject().put("iRet", iRet).put("retExplain", why).toString();
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
