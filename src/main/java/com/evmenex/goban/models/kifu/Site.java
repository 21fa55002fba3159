/*
 * Lists the supported record sites, each pairing a display name with the parser class for its URL
 * scheme and page layout. get creates a fresh parser on every call, fetches the page that parser
 * names, and hands the text back to the same parser.
 */
package com.evmenex.goban.models.kifu;

import com.evmenex.util.StringUtil;

import java.net.URL;
import java.util.List;

/**
 * Sgfリストを取得するサイト。
 */
public enum Site {
	KIHUU("\u68cb\u8b5c\u3045", Kihuu.class), KIFUDB("\u56f2\u7881\u306e\u68cb\u8b5c\u3067\u30fc\u305f\u3079\u30fc\u3059", KifuDB.class), Gokifu("gokifu.com", Gokifu.class);

	/** サイト名 */
	private String mName;
	/** 棋譜解析ヘルパークラス */
	private Class<? extends Parser> mParserClass;

	private Site(String name, Class<? extends Parser> parserClass) {
		mName = name;
		mParserClass = parserClass;
	}

	/**
	 * 対局リストを返す。
	 *
	 * @param keyword 検索キーワード。
	 * @param pageIndex ページ番号。
	 * @return 対局リスト。
	 * @throws Exception コンテンツが取得できなかった場合など。
	 */
	public List<Info> get(String keyword, int pageIndex) throws Exception {
		// newInstance needs a public no-argument constructor, which each listed parser class
		// provides.
		Parser parser = mParserClass.newInstance();

		String content = StringUtil.getContent(parser.createContentURL(keyword, pageIndex));
		// A failed fetch surfaces as a bare Exception rather than as an empty list.
		if (content == null) {
			throw new Exception();
		}

		return parser.parseContent(content);
	}

	/**
	 * 取得するサイトのURLを生成し、取得したコンテンツに含まれる対局リストを解析するクラスインターフェース。
	 */
	public static interface Parser {
		/**
		 * サイトURLの生成。
		 */
		URL createContentURL(String keyword, int pageIndex) throws Exception;

		/**
		 * コンテンツから対局リストを解析。
		 */
		List<Info> parseContent(String content);
	}

	public String getName() {
		return mName;
	}
}
