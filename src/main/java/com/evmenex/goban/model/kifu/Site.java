/*
 * Lists the supported game-record sites, each pairing a display name with the Parser class for
 * that site. get builds the list URL for a keyword and page with that parser, fetches the page
 * through StringUtil.getContent, and returns the parsed Info list.
 */
package com.evmenex.goban.model.kifu;

import com.evmenex.util.StringUtil;

import java.net.URL;
import java.util.List;

/**
 * 棋譜が掲載されているサイトです。
 * サイトごとに、URLの生成と棋譜一覧のパースを行うParserクラスを持ちます。
 */
public enum Site {
    KIHUU("棋譜ぅ", Kihuu.class),
    KIFUDB("囲碁の棋譜でーたべーす", KifuDB.class),
    Gokifu("gokifu.com", Gokifu.class);

    // サイト名です。日本語もOKです。
    private String mName;

    // パースするためのクラスが入ります。これをインスタンスごとに一つ持っています。
    private Class<? extends Parser> mParserClass;

    Site(String name, Class<? extends Parser> parserClass) {
        mName = name;
        mParserClass = parserClass;
    }

    public List<Info> get(String keyword, int pageIndex) throws Exception {
        // Each call makes a fresh parser by reflection, so every Parser class needs an accessible
        // no-argument constructor and recompiles its patterns per call.
        Parser parser = mParserClass.newInstance();
        String content = StringUtil.getContent(parser.createContentURL(keyword, pageIndex));
        // A null page ends the call with a plain Exception that has no message. Failures from
        // newInstance or from building the URL also pass out to the caller.
        if (content == null) throw new Exception();
        return parser.parseContent(content);
    }

    /**
     * このサイトのサイト名を取得します。日本語もOK！
     * @return サイト名
     */
    public String getName() {
        return mName;
    }

    public interface Parser {

        /**
         * 棋譜一覧を含むURLを生成します。
         * @param keyword 検索キーワードです。
         * @param pageIndex ページ番号です。
         * @return 棋譜一覧のURLです。
         * @throws Exception URLの生成に失敗した場合です。
         */
        URL createContentURL(String keyword, int pageIndex) throws Exception;

        /**
         * コンテンツ情報の全文文字列を元に
         * ほしいデータを抽出します。
         * @param content コンテンツの全文文字列
         * @return 棋譜情報
         */
        List<Info> parseContent(String content);
    }
}
