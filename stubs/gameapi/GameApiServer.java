// Stand-in for the game's ranking server (game-api), which can't be had here: login, setdata and getrank on loopback.
package gameapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.gr.java_conf.appdev.main.AccountGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each account's name, loop count, score and last stage, and ranks them.
 * Every request is a form-encoded POST to /app/login, /app/setdata or /app/getrank; every reply is
 * one JSON object whose "result" is 0 on success and 110 for a request it can't read.
 */
public class GameApiServer {
	private static final int RESULT_ERROR = 110;
	private static final int TOPLIST_SIZE = 50;

	/** One player as the server keeps it. */
	private static class Player {
		String mName = "";
		int mRoopCount = 1;
		int mScore = 0;
		int mStageId = 0;
	}

	private final Map<String, Player> mPlayers = new HashMap<String, Player>();
	private HttpServer mServer = null;

	/**
	 * Starts listening on loopback at the given port (0 = any free port).
	 * @return the base URL of the API, e.g. http://127.0.0.1:PORT/app/
	 */
	public String start(int port) throws Exception {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/app/", this::handle);
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app/";
	}

	private void handle(HttpExchange exchange) {
		JSONObject reply;
		try {
			String call = exchange.getRequestURI().getPath().substring("/app/".length());
			reply = answer(call, readForm(exchange.getRequestBody()));
		} catch (Exception e) {
			reply = result(RESULT_ERROR);
		}
		try {
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
		}
		exchange.close();
	}

	private static Map<String, String> readForm(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static JSONObject result(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("result", code);
		} catch (Exception e) {
		}
		return json;
	}

	/** Works out the reply to one call from what the server keeps. */
	private synchronized JSONObject answer(String call, Map<String, String> form) throws Exception {
		String account = form.get("account");
		if (account == null || account.isEmpty() || !AccountGenerator.calcPassword(account).equals(form.get("password"))) {
			return result(RESULT_ERROR);
		}
		Player me = mPlayers.get(account);
		if (me == null) {
			me = new Player();
			mPlayers.put(account, me);
		}
		JSONObject reply = result(0);
		if (call.equals("login")) {
			reply.put("time", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
		} else if (call.equals("setdata")) {
			if (form.containsKey("name")) {
				me.mName = form.get("name");
			}
			me.mRoopCount = Integer.parseInt(form.get("roopcount"));
			me.mScore = Integer.parseInt(form.get("score"));
			me.mStageId = Integer.parseInt(form.get("stageid"));
		} else if (call.equals("getrank")) {
			int option = Integer.parseInt(form.get("option"));
			if (option != 0 && option != 1) {
				return result(RESULT_ERROR);
			}
			// 0 ranks every player, 1 the players whose last stage is the requester's.
			List<Player> ranked = new ArrayList<Player>();
			for (Player p : mPlayers.values()) {
				if (option == 0 || p.mStageId == me.mStageId) {
					ranked.add(p);
				}
			}
			ranked.sort((a, b) -> Integer.compare(b.mScore, a.mScore));
			int rank = 1;
			JSONArray list = new JSONArray();
			for (Player p : ranked) {
				if (p.mScore > me.mScore) {
					rank++;
				}
				if (list.length() < TOPLIST_SIZE) {
					JSONObject row = new JSONObject();
					row.put("name", p.mName);
					row.put("score", p.mScore);
					row.put("roopcount", p.mRoopCount);
					row.put("match", p == me ? 1 : 0);
					list.put(row);
				}
			}
			reply.put("rank", rank);
			reply.put("topranklist", list);
		} else {
			return result(RESULT_ERROR);
		}
		return reply;
	}
}
