/*
 * Builds listing or search URLs for a third game-record site and scrapes rows whose first cell has
 * class td1 into Info records. The third cell carries both the event name and the sgf link, so it
 * is read twice with separate patterns. Rows whose link text is not exactly sgf get no URL and are
 * dropped.
 */
package com.evmenex.goban.models.kifu;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Kihuu implements Site.Parser {
	private static final String BASE_URL = "http://www.kihuu.net";

	private Pattern mPatternOfRow;
	private Pattern mPatternOfColumn;
	private Pattern mPatternOfEvent;
	private Pattern mPatternOfUrl;

	public Kihuu() {
		String reRow = "<tr><td\\sclass=\"td1\">.*?</tr>";
		String reColumn = "<td[^<>]*.*?</td>";
		String reEvent = "<a[^<>]*>([^<]*?)</a>";
		String reURL = "<a[^<>]*href=\"([^\"]*)\">sgf</a>";

		mPatternOfRow = Pattern.compile(reRow);
		mPatternOfColumn = Pattern.compile(reColumn);
		mPatternOfEvent = Pattern.compile(reEvent);
		mPatternOfUrl = Pattern.compile(reURL);
	}

	@Override
	public URL createContentURL(String keyword, int pageIndex) throws Exception {
		String url = BASE_URL + "/index.php?";

		// A null keyword gives index.php?pageID=n. Otherwise type=3 and the encoded key come
		// before the page, as in index.php?type=3&key=k&pageID=n.
		if (keyword != null) {
			url += "type=3&key=" + URLEncoder.encode(keyword, "UTF-8") + "&";
		}
		url += "pageID=" + pageIndex;

		return new URL(url);
	}

	@Override
	public List<Info> parseContent(String content) {
		Matcher rows = mPatternOfRow.matcher(content);
		List<Info> list = new ArrayList<Info>();

		while (rows.find()) {
			Info info = new Info();

			String row = rows.group();
			Matcher columns = mPatternOfColumn.matcher(row);

			// Cells map in order to black, white, event and link, result, then date.
			if (columns.find()) {
				info.setBlackPlayer(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setWhitePlayer(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				String cell = columns.group();
				info.setEvent(getEvent(cell));
				info.setUrl(getUrl(cell));
			}
			if (columns.find()) {
				info.setResult(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setDate(columns.group().replaceAll("<.+?>", "").trim());
			}

			if (info.getUrl() != null) {
				list.add(info);
			}
		}

		return list;
	}

	private String getEvent(String cell) {
		Matcher events = mPatternOfEvent.matcher(cell);
		return events.find() ? events.group(1).trim() : null;
	}

	private String getUrl(String cell) {
		Matcher urls = mPatternOfUrl.matcher(cell);
		// The href is treated as a path under BASE_URL, so /x.sgf becomes BASE_URL/x.sgf.
		return urls.find() ? BASE_URL + urls.group(1).trim() : null;
	}
}
