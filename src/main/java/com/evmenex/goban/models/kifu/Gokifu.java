/*
 * Builds search URLs for one game-record site and scrapes its HTML result page into Info records
 * with four patterns compiled once. parseContent cuts the page into player blocks, reads each
 * block's div cells in a fixed order, and keeps only blocks whose last cell holds a link ending in
 * sgf. The patterns are compiled without DOTALL, so a block must sit on one line to match.
 */
package com.evmenex.goban.models.kifu;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gokifu implements Site.Parser {
	private Pattern mPatternOfRow;
	private Pattern mPatternOfColumn;
	private Pattern mPatternOfPlayer;
	private Pattern mPatternOfUrl;

	public Gokifu() {
		String reRow = "<div\\s*class=\"player_block\\scblock_3\">.*?</div></div>";
		String reColumn = "<div.*?</div>";
		String rePlayer = "<a[^>]*>(.*?)</a>";
		String reURL = "<a[^>]*href=\\\"([^\\\"]*sgf)\\\"[^>]*>.*?</a>";

		mPatternOfRow = Pattern.compile(reRow);
		mPatternOfColumn = Pattern.compile(reColumn);
		mPatternOfPlayer = Pattern.compile(rePlayer);
		mPatternOfUrl = Pattern.compile(reURL);
	}

	@Override
	public URL createContentURL(String keyword, int pageIndex) throws Exception {
		URL url;
		String base = "http://gokifu.com/index.php";

		if (keyword == null) {
			url = new URL(base + "?p=" + pageIndex);
		} else {
			String encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
			url = new URL(base + "?p=" + pageIndex + "&q=" + encodedKeyword);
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

			// Cells map in order to black, white, date, result and link, and a short block leaves
			// the later fields unset.
			if (columns.find()) {
				info.setBlackPlayer(getPlayer(columns.group()));
			}
			if (columns.find()) {
				info.setWhitePlayer(getPlayer(columns.group()));
			}
			if (columns.find()) {
				info.setDate(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setResult(columns.group().replaceAll("<.+?>", "").trim());
			}
			if (columns.find()) {
				info.setUrl(getUrl(columns.group()));
			}

			if (info.getUrl() != null) {
				list.add(info);
			}
		}

		return list;
	}

	private String getPlayer(String cell) {
		Matcher events = mPatternOfPlayer.matcher(cell);
		return events.find() ? events.group(1).trim() : null;
	}

	private String getUrl(String cell) {
		Matcher urls = mPatternOfUrl.matcher(cell);
		// Rewrites the href so that, for example, .../display2/x.sgf becomes .../displaysgf/x.sgf.
		return urls.find() ? urls.group(1).trim().replaceAll("display2", "displaysgf") : null;
	}
}
