/*
 * Builds paged and optionally searched list URLs for a game-record site and parses each list page
 * into Info records. parseContent matches rows that start with a td1 cell and reads five cells by
 * position: black, white, event, result, date. The event cell is read twice, once for its anchor
 * text and once for the anchor labelled "sgf", which gives the link. Rows without that link are
 * dropped.
 */
package com.evmenex.goban.model.kifu;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is implementation of sites of kifu.
 * Others site implementation is put to this pattern.
 */
public class Kihuu implements Site.Parser {

    // ベースとなるURL.
    private static final String BASE_URL = "http://www.kihuu.net";

    // 棋譜一行分のパターン.
    private Pattern mPatternOfRow;

    // 棋譜一列分のパターン.
    private Pattern mPatternOfColumn;

    // イベント名のパターン.
    private Pattern mPatternOfEvent;

    // URLのパターン.
    private Pattern mPatternOfUrl;

    public Kihuu() {
        String reOfRow         = "<tr><td\\sclass=\"td1\">.*?</tr>";
        String reOfColumn      = "<td[^<>]*.*?</td>";
        String reOfEvent       = "<a[^<>]*>([^<]*?)</a>";
        String reOfUrl         = "<a[^<>]*href=\"([^\"]*)\">sgf</a>";

        mPatternOfRow      = Pattern.compile(reOfRow);
        mPatternOfColumn   = Pattern.compile(reOfColumn);
        mPatternOfEvent    = Pattern.compile(reOfEvent);
        mPatternOfUrl      = Pattern.compile(reOfUrl);
    }

    @Override
    public URL createContentURL(String keyword, int pageIndex) throws Exception {
        // A null keyword on page 3 gives "index.php?pageID=3". The keyword "x" on page 3 gives
        // "index.php?type=3&key=x&pageID=3"; the "&" written after the key keeps pageID a separate
        // parameter.
        String url = BASE_URL + "/index.php?";
        if (keyword != null) {
            url += "type=3&key=" +  URLEncoder.encode(keyword, "UTF-8") + "&";
        }
        url += "pageID=" + pageIndex;
        return new URL(url);
    }

    @Override
    public List<Info> parseContent(String content) {
        Matcher matcherOfRow = mPatternOfRow.matcher(content);
        List<Info> list = new ArrayList<>();
        while (matcherOfRow.find()) {
            Info info = new Info();
            String row = matcherOfRow.group();
            // Each find() moves on to the next cell, so a short row leaves the later fields unset.
            Matcher matcherOfColumn = mPatternOfColumn.matcher(row);

            // Black player.
            if (matcherOfColumn.find()) {
                info.setBlackPlayer(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // White player.
            if (matcherOfColumn.find()) {
                info.setWhitePlayer(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // Event.
            if (matcherOfColumn.find()) {
                // Event and link come from the same cell, so both are read from this one match
                // before the matcher moves on.
                String column = matcherOfColumn.group();
                info.setEvent(getEvent(column));
                info.setUrl(getUrl(column));
            }

            // Result.
            if (matcherOfColumn.find()) {
                info.setResult(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // Date.
            if (matcherOfColumn.find()) {
                info.setDate(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // Rows whose event cell has no "sgf" anchor are dropped.
            if (info.getUrl() != null) {
                list.add(info);
            }
        }

        return list;
    }

    private String getEvent(String column) {
        // Matches the first anchor whose text contains no "<" and returns that text trimmed, or
        // null when none matches.
        Matcher matcherOfEvent = mPatternOfEvent.matcher(column);
        if (matcherOfEvent.find()) {
            return matcherOfEvent.group(1).trim();
        }
        return null;
    }

    private String getUrl(String column) {
        Matcher matcher = mPatternOfUrl.matcher(column);
        // Only an anchor whose text is exactly "sgf" matches. Its href is put after BASE_URL as
        // is, with no separator added.
        if (matcher.find()) {
            return BASE_URL + matcher.group(1).trim();
        }
        return null;
    }
}
