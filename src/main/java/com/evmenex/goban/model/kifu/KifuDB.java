/*
 * Builds search URLs for a game-record database and parses its result pages into Info records.
 * createContentURL picks one of three queries, depending on whether the keyword is blank, a single
 * word, or two words separated by a space. parseContent matches table rows whose first cell links
 * with cmds=display2 and reads their cells in order: link, event, black, white, date, result.
 * Links are made absolute with BASE_URL and switched to the SGF download form, and rows without a
 * link are dropped.
 */
package com.evmenex.goban.model.kifu;

import com.evmenex.util.StringUtil;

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
public class KifuDB implements Site.Parser {

    // ベースとなるURL.
    private static final String BASE_URL = "http://wiki.optus.nu/igo/";

    // 棋譜一行分のパターン.
    private Pattern mPatternOfRow;

    // 棋譜一列分のパターン.
    private Pattern mPatternOfColumn;

    // URLのパターン.
    private Pattern mPatternOfUrl;

    public KifuDB() {
        // Tag and attribute case must match exactly, because no pattern is compiled with
        // CASE_INSENSITIVE, and "." does not cross line breaks.
        String reOfRow         = "<Tr><Td><A Href=\"index.php\\?cmd=kif&cmds=display2&kid=.*?</Tr>";
        String reOfColumn      = "<Td[^<>]*.*?</Td>";
        String reOfUrl        = "<A[^<>]*Href=\"([^\"]*)\">.*?</A>";

        mPatternOfRow      = Pattern.compile(reOfRow);
        mPatternOfColumn   = Pattern.compile(reOfColumn);
        mPatternOfUrl      = Pattern.compile(reOfUrl);
    }

    @Override
    public URL createContentURL(String keyword, int pageIndex) throws Exception {
        String url = "http://wiki.optus.nu/igo/index.php";
        URL u;
        // When StringUtil.isBlank accepts the keyword, the query has no player filter and spans a
        // fixed date range. pagex carries the page index and pagey is always fixed.
        if (StringUtil.isBlank(keyword)) {
            u = new URL(url + "?cmd=kif&cmds=query3&pagex=" + pageIndex +
                    "&pagey=100&dplay_check=checked&d_start=0000-00-00&d_end=9999-99-99");
        }
        else if (!keyword.contains(" ")) {
            // A keyword with no space is sent as one player name in kisi_a.
            String encodedPlayerName = URLEncoder.encode(keyword, "UTF-8");
            u = new URL(url + "?cmd=kif&cmds=query3&pagex=" + pageIndex +
                    "&pagey=100&kisi_check=checked&kisi_a=" + encodedPlayerName);
        }
        else {
            // The split is on single spaces, so two spaces in a row, or one at the end, give an
            // empty second name.
            String[] playerNames = keyword.split(" ", -1);
            // Only the first two pieces are used, so "A B C" searches for A and B and drops C.
            String playerName1 = URLEncoder.encode(playerNames[0], "UTF-8");
            String playerName2 = URLEncoder.encode(playerNames[1], "UTF-8");
            u = new URL(url + "?cmd=kif&cmds=query3&pagex=" + pageIndex +
                    "&pagey=100&kisi_check=checked&kisi_a=" + playerName1
                    + "&kisi_b=" + playerName2);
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
            // Cells are read by position, so a row with fewer than six cells leaves the later
            // fields unset.
            Matcher matcherOfColumn = mPatternOfColumn.matcher(row);

            // URL.
            if (matcherOfColumn.find()) {
                info.setUrl(getUrl(matcherOfColumn.group()));
            }

            // Event.
            if (matcherOfColumn.find()) {
                // The event, player, date and result cells all have their tags stripped and their
                // text trimmed.
                info.setEvent(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // Black player.
            if (matcherOfColumn.find()) {
                info.setBlackPlayer(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // White player.
            if (matcherOfColumn.find()) {
                info.setWhitePlayer(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // Date.
            if (matcherOfColumn.find()) {
                info.setDate(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // Result.
            if (matcherOfColumn.find()) {
                info.setResult(matcherOfColumn.group().replaceAll("<.+?>", "").trim());
            }

            // Rows are kept only when the first cell yielded a link.
            if (info.getUrl() != null) {
                list.add(info);
            }
        }

        return list;
    }

    private String getUrl(String column) {
        Matcher matcher = mPatternOfUrl.matcher(column);
        if (matcher.find()) {
            // The href is appended to BASE_URL as found. For example,
            // "index.php?cmd=kif&cmds=display2&kid=7" keeps its path and query but has "display2"
            // replaced with "displaysgf".
            return BASE_URL + matcher.group(1).trim().
                    replaceAll("display2", "displaysgf");
        }
        return null;
    }
}
