package ranking;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's online ranking server, on loopback. It keeps the scores uploaded to
 * /integral/?type=upload in memory, per game, and answers /integral/?type=query with a page of
 * them, best first, and the asker's place: the reply HttpWorker reads,
 * {@code <SUCCESS>1</SUCCESS><HIGHSCORE>page|pages$rank|name|score$...</HIGHSCORE><YOURPLACE>rank|score</YOURPLACE>}.
 * An upload is answered with the first page. Run it with {@code java ranking.RankingServer PORT}.
 */
public final class RankingServer implements HttpHandler {
	/** Per game id: entries of name, score and mobile number. */
	private final Map<String, List<String[]>> games = new HashMap<String, List<String[]>>();
	private final HttpServer server;

	public RankingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/integral/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String reply = answer(query);
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String answer(Map<String, String> query) {
		String type = query.get("type");
		String game = query.get("gameid");
		if (game == null || !("upload".equals(type) || "query".equals(type))) {
			return "<SUCCESS>0</SUCCESS>";
		}
		List<String[]> entries = games.get(game);
		if (entries == null) {
			entries = new ArrayList<String[]>();
			games.put(game, entries);
		}
		String mobile = query.get("mobile");
		int page = 1;
		try {
			if ("upload".equals(type)) {
				String[] entry = { query.get("realname"), String.valueOf(Integer.parseInt(query.get("integral"))), mobile };
				int at = 0;
				while (at < entries.size() && Integer.parseInt(entries.get(at)[1]) >= Integer.parseInt(entry[1])) {
					at++;
				}
				entries.add(at, entry);
			} else {
				page = Integer.parseInt(query.get("page"));
			}
			int pageSize = Math.max(1, Integer.parseInt(query.get("pagesize")));
			int pages = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
			StringBuilder reply = new StringBuilder("<SUCCESS>1</SUCCESS><HIGHSCORE>").append(page).append('|').append(pages);
			for (int i = (page - 1) * pageSize; i < Math.min(entries.size(), page * pageSize); i++) {
				reply.append('$').append(i + 1).append('|').append(entries.get(i)[0]).append('|').append(entries.get(i)[1]);
			}
			reply.append("</HIGHSCORE><YOURPLACE>");
			for (int i = 0; i < entries.size(); i++) {
				if (mobile != null && mobile.equals(entries.get(i)[2])) {
					reply.append(i + 1).append('|').append(entries.get(i)[1]);
					break;
				}
			}
			return reply.append("</YOURPLACE>").toString();
		} catch (RuntimeException e) {
			return "<SUCCESS>0</SUCCESS>";
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	public static void main(String[] args) throws IOException {
		RankingServer server = new RankingServer(Integer.parseInt(args[0]));
		System.out.println("ranking server on 127.0.0.1:" + server.port());
	}
}
