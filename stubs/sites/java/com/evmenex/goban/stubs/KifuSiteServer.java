// Stand-in for the three kifu sites, which can't be reached from here: www.kihuu.net,
// wiki.optus.nu/igo/ and gokifu.com. A small HTTP server on 127.0.0.1 that the app reaches through
// the JVM's http.proxyHost and http.proxyPort settings. It builds every answer from the SGF files
// in stubs/sites/games: each site's list page, in the row shape that site's parser reads, with the
// games that match the keyword, a page at a time, and the SGF file at the link it put in the row.
package com.evmenex.goban.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KifuSiteServer {
	public static final int PAGE_SIZE = 8;
	private static final File GAMES = new File("stubs/sites/games");
	private static KifuSiteServer sInstance;

	private final HttpServer mServer;
	private final List<String> mRequests = new CopyOnWriteArrayList<>();

	/**
	 * Starts the server once and points the JVM's http proxy at it.
	 */
	public static synchronized KifuSiteServer start() throws IOException {
		if (sInstance == null) {
			sInstance = new KifuSiteServer();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sInstance.mServer.getAddress().getPort()));
		return sInstance;
	}

	private KifuSiteServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** The URLs asked for so far, oldest first, as the proxy gets them: absolute. */
	public List<String> getRequests() {
		return mRequests;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host");
		mRequests.add(uri.toString());
		Map<String, String> query = parseQuery(uri.getRawQuery());
		String path = uri.getPath();
		String charset = "UTF-8";
		String body = null;

		if (host.equals("www.kihuu.net")) {
			charset = "Shift_JIS";
			if (path.equals("/index.php")) {
				body = kihuuPage(query);
			} else if (path.startsWith("/sgf/")) {
				body = sgf(path.substring("/sgf/".length()));
			}
		} else if (host.equals("wiki.optus.nu") && path.equals("/igo/index.php")) {
			if ("query3".equals(query.get("cmds"))) {
				body = kifuDBPage(query);
			} else if ("displaysgf".equals(query.get("cmds"))) {
				body = sgf(query.get("kid") + ".sgf");
			}
		} else if (host.equals("gokifu.com")) {
			if (path.equals("/index.php")) {
				body = gokifuPage(query);
			} else if (path.startsWith("/f/")) {
				body = sgf(path.substring("/f/".length()));
			}
		}

		byte[] bytes = body == null ? "Not Found".getBytes(StandardCharsets.UTF_8) : body.getBytes(charset);
		String type = body != null && body.startsWith("(") ? "application/x-go-sgf" : "text/html";
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=" + charset);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String kihuuPage(Map<String, String> query) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><table>\n<tr><th>Black</th><th>White</th><th>Event</th><th>Result</th><th>Date</th></tr>\n");
		for (Game game : page(match(query.get("key"), null), query.get("pageID"))) {
			html.append("<tr><td class=\"td1\">").append(game.tag("PB")).append("</td><td class=\"td1\">").append(game.tag("PW"))
					.append("</td><td class=\"td2\"><a href=\"/kifu/").append(game.mId).append(".html\">").append(game.tag("EV"))
					.append("</a> [<a href=\"/sgf/").append(game.mId).append(".sgf\">sgf</a>]</td><td class=\"td2\">").append(game.tag("RE"))
					.append("</td><td class=\"td2\">").append(game.tag("DT")).append("</td></tr>\n");
		}
		return html.append("</table></body></html>\n").toString();
	}

	private String kifuDBPage(Map<String, String> query) throws IOException {
		StringBuilder html = new StringBuilder("<html><body><Table>\n<Tr><Th>Game</Th><Th>Event</Th><Th>Black</Th><Th>White</Th><Th>Date</Th><Th>Result</Th></Tr>\n");
		for (Game game : page(match(query.get("kisi_a"), query.get("kisi_b")), query.get("pagex"))) {
			html.append("<Tr><Td><A Href=\"index.php?cmd=kif&cmds=display2&kid=").append(game.mId).append("\">").append(game.mId)
					.append("</A></Td><Td>").append(game.tag("EV")).append("</Td><Td>").append(game.tag("PB"))
					.append("</Td><Td>").append(game.tag("PW")).append("</Td><Td>").append(game.tag("DT"))
					.append("</Td><Td>").append(game.tag("RE")).append("</Td></Tr>\n");
		}
		return html.append("</Table></body></html>\n").toString();
	}

	private String gokifuPage(Map<String, String> query) throws IOException {
		StringBuilder html = new StringBuilder("<html><body>\n");
		for (Game game : page(match(query.get("q"), null), query.get("p"))) {
			html.append("<div class=\"player_block cblock_3\"><div class=\"player_name\"><a href=\"/player/")
					.append(game.tag("PB")).append("\">").append(game.tag("PB")).append("</a></div><div class=\"player_name\"><a href=\"/player/")
					.append(game.tag("PW")).append("\">").append(game.tag("PW")).append("</a></div><div class=\"game_date\">")
					.append(game.tag("DT")).append("</div><div class=\"game_result\">").append(game.tag("RE"))
					.append("</div><div class=\"game_sgf\"><a href=\"http://gokifu.com/f/").append(game.mId)
					.append(".sgf\">Download</a></div></div>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	private String sgf(String name) throws IOException {
		File file = new File(GAMES, name);
		return name.matches("[\\w-]+\\.sgf") && file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	/**
	 * The games whose players or event hold the first word, and whose players hold the second.
	 */
	private List<Game> match(String first, String second) throws IOException {
		List<Game> games = new ArrayList<>();
		String[] names = GAMES.list();
		Arrays.sort(names);
		for (String name : names) {
			Game game = new Game(name.replaceAll("\\.sgf$", ""), sgf(name));
			boolean matches = first == null || first.isEmpty() || game.has(first, "PB", "PW", "EV");
			if (matches && (second == null || second.isEmpty() || game.has(second, "PB", "PW"))) {
				games.add(game);
			}
		}
		return games;
	}

	private static List<Game> page(List<Game> games, String pageIndex) {
		int from = Math.min(games.size(), PAGE_SIZE * (pageIndex == null ? 0 : Integer.parseInt(pageIndex)));
		return games.subList(from, Math.min(games.size(), from + PAGE_SIZE));
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<>();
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

	private static class Game {
		private final String mId;
		private final String mContent;

		Game(String id, String content) {
			mId = id;
			mContent = content;
		}

		String tag(String name) {
			Matcher matcher = Pattern.compile("\\b" + name + "\\[([^\\]]*)\\]").matcher(mContent);
			return matcher.find() ? matcher.group(1) : "";
		}

		boolean has(String word, String... names) {
			for (String name : names) {
				if (tag(name).toLowerCase().contains(word.toLowerCase())) {
					return true;
				}
			}
			return false;
		}
	}
}
