/*
 * Builds query URLs for a second game-record site and scrapes its result table into Info records.
 * Only table rows whose first cell links to a display2 record page are taken. Their cells are read
 * in order as link, event, black, white, date and result, and rows without a link are dropped.
 * Hrefs on the page are relative, so getUrl prefixes BASE_URL.
 */
package com.evmenex.goban.models.kifu;

import com.evmenex.util.StringUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KifuDB implements Site.Parser {
	private static final String BASE_URL = "http://wiki.optus.nu/igo/";

	private Pattern mPatternOfRow;
	private Pattern mPatternOfColumn;
	private Pattern mPatternOfUrl;

	public KifuDB() {
		String reRow = "<Tr><Td><A Href=\"index.php\\?cmd=kif&cmds=display2&kid=.*?</Tr>";
		String reColumn = "<Td[^<>]*.*?</Td>";
		String reURL = "<A[^<>]*Href=\"([^\"]*)\">.*?</A>";

		mPatternOfRow = Pattern.compile(reRow);
		mPatternOfColumn = Pattern.compile(reColumn);
		mPatternOfUrl = Pattern.compile(reURL);
	}

	@Override
	public URL createContentURL(String keyword, int pageIndex) throws Exception {
		URL url;
		String base = BASE_URL + "index.php";

		if (StringUtil.isBlank(keyword)) {
			// Without a keyword the query asks for page pageIndex at 100 rows per page, with a
			// date span from 0000-00-00 to 9999-99-99.
			url = new URL(base + "?cmd=kif&cmds=query3&pagex=" + pageIndex + "&pagey=100&dplay_check=checked&d_start=0000-00-00&d_end=9999-99-99");
		} else if (!keyword.contains(" ")) {
			String encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
			url = new URL(base + "?cmd=kif&cmds=query3&pagex=" + pageIndex + "&pagey=100&kisi_check=checked&kisi_a=" + encodedKeyword);
		} else {
			// Only the first two space-separated words are sent, as kisi_a and kisi_b. For "A B C"
			// the C is dropped, and a double space makes the second word empty.
			String[] keywords = keyword.split(" ", -1);
			String first = URLEncoder.encode(keywords[0], "UTF-8");
			String second = URLEncoder.encode(keywords[1], "UTF-8");
			url = new URL(base + "?cmd=kif&cmds=query3&pagex=" + pageIndex + "&pagey=100&kisi_check=checked&kisi_a=" + first + "&kisi_b=" + second);
		}

		return url;
	}

	@Override
	public List<Info> parseContent(String content) {
		Matcher rows = mPatternOfRow.matcher(content);
		List<Info> list = new ArrayList<Info>();

		while (rows.find()) {
			Info info = new Info();

			String row = rows.group();
			Matcher columns = mPatternOfColumn.matcher(row);

			if (columns.find()) {
				info.setUrl(getUrl(columns.group()));
			}
			if (columns.find()) {
				info.setEvent(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setBlackPlayer(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setWhitePlayer(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setDate(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setResult(columns.group().replaceAll("<.+?>", "").trim());
			}

			if (info.getUrl() != null) {
				list.add(info);
			}
		}

		return list;
	}

	private String getUrl(String cell) {
		Matcher urls = mPatternOfUrl.matcher(cell);
		// For the row link index.php?cmd=kif&cmds=display2&kid=N this yields BASE_URL plus
		// index.php?cmd=kif&cmds=displaysgf&kid=N.
		return urls.find() ? BASE_URL + urls.group(1).trim().replaceAll("display2", "displaysgf") : null;
	}
}
