/*
 * Turns one results page of a game-record listing site into Info records. createContentURL builds
 * the page address from an optional keyword and a page number, and parseContent scans the fetched
 * HTML with four regular expressions compiled once per instance. Each row match is cut into div
 * columns, read in a fixed order: black, white, date, result, link. Only rows that yield a link to
 * a game record are kept.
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
public class Gokifu implements Site.Parser {

    // 棋譜一行分のパターン.
    private Pattern mPatternOfRow;

    // 棋譜一列分のパターン.
    private Pattern mPatternOfColumn;

    // プレイヤー名のパターン.
    private Pattern mPatternOfPlayer;

    // URLのパターン.
    private Pattern mPatternOfUrl;

    /**
     * None of the patterns uses DOTALL, so "." stops at line breaks and a row split across lines
     * is not matched. The row and column patterns are lazy, so each ends at the first closing tag
     * that completes it.
     */
    public Gokifu() {
        String reOfRow = "<div\\s*class=\"player_block\\scblock_3\">.*?</div></div>";
        String reOfColumn = "<div.*?</div>";
        String reOfPlayer = "<a[^>]*>(.*?)</a>";
        String reOfUrl = "<a[^>]*href=\\\"([^\\\"]*sgf)\\\"[^>]*>.*?</a>";

        mPatternOfRow = Pattern.compile(reOfRow);
        mPatternOfColumn = Pattern.compile(reOfColumn);
        mPatternOfPlayer = Pattern.compile(reOfPlayer);
        mPatternOfUrl = Pattern.compile(reOfUrl);
    }

    @Override
    public URL createContentURL(String keyword, int pageIndex) throws Exception {
        String url = "http://gokifu.com/index.php";
        URL u;
        // A null keyword sends only the page parameter. Any other value, an empty one included, is
        // URL-encoded as UTF-8 and sent as q, so "a b" on page 2 gives "?p=2&q=a+b".
        if (keyword == null) {
            u = new URL(url + "?p=" + pageIndex);
        } else {
            String encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
            u = new URL(url + "?p=" + pageIndex + "&q=" + encodedKeyword);
        }
        return u;
    }

    @Override
    public List<Info> parseContent(String content) {
        Matcher matcherOfRow = mPatternOfRow.matcher(content);
        List<Info> list = new ArrayList<>();
        while (matcherOfRow.find()) {
            Info info = new Info();
            String row = matcherOfRow.group();
            // Each find() on this matcher moves on to the next column, so the fields are filled by
            // position; a row with fewer than five columns leaves the later fields unset.
            Matcher matcherOfColumn = mPatternOfColumn.matcher(row);

            // 黒のプレイヤー.
            if (matcherOfColumn.find()) {
                info.setBlackPlayer(getPlayer(matcherOfColumn.group()));
            }

            // 白のプレイヤー.
            if (matcherOfColumn.find()) {
                info.setWhitePlayer(getPlayer(matcherOfColumn.group()));
            }

            // 日付.
            if (matcherOfColumn.find()) {
                // Every tag is stripped and the rest is trimmed, so "<div><b>B+R</b></div>"
                // becomes "B+R".
                info.setDate(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // 結果.
            if (matcherOfColumn.find()) {
                info.setResult(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // URL.
            if (matcherOfColumn.find()) {
                info.setUrl(getUrl(matcherOfColumn.group()));
            }

            // A row with names and a date but no matching link is dropped.
            if (info.getUrl() != null) {
                list.add(info);
            }
        }

        return list;
    }

    /**
     * プレイヤー名を取得
     */
    private String getPlayer(String column) {
        Matcher matcherOfOpponent = mPatternOfPlayer.matcher(column);
        if (matcherOfOpponent.find()) {
            // Takes the text of the first anchor in the column, trimmed, or null when the column
            // has no anchor.
            return matcherOfOpponent.group(1).trim();
        }
        return null;
    }

    /**
     * このライブラリで対応できるURLに変換します。
     */
    private String getUrl(String column) {
        Matcher matcher = mPatternOfUrl.matcher(column);
        if (matcher.find()) {
            // Only an href ending in "sgf" matches. It is returned as found, with no base
            // prefixed, and every "display2" in it becomes "displaysgf".
            return matcher.group(1).trim().replaceAll("display2", "displaysgf");
        }
        return null;
    }
}
