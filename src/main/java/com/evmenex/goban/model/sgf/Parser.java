/*
 * Parses SGF text in one pass using a sliding window that starts at mCurrentPosition and is
 * mLength characters long. The window grows one character at a time until its trimmed text ends in
 * a control character; then it acts on that character, and nextRange starts a new window just
 * after it. ';' adds nodes, '[' and ']' open and close a property, and '(' and ')' push and pop
 * branch points on a stack. Everything is attached below the root of a fresh SGF.
 */
package com.evmenex.goban.model.sgf;

import com.evmenex.util.StringUtil;

import java.util.Stack;

/**
 * SGFのパースを行うクラスです
 */
public class Parser {

    // 解析するSGF文字列
    private String mContent;

    // 現在の文字列の位置
    private int mCurrentPosition;

    // 現在の文字列の長さ
    private int mLength;

    // コンストラクタです。mContentのセットと他の変数の初期化を行います。
    public Parser(String sgf) {
        mContent = sgf;
        mCurrentPosition = 0;
        // The window starts one character wide at the start of the text.
        mLength = 1;
    }

    // 次の区間のスタート位置を設定します。
    private void nextRange() {
        mCurrentPosition += mLength;
        mLength = 1;
    }

    // スコープの幅を増やします。
    private void expandRange() {
        mLength++;
    }

    // 文字列の最後に来たかどうかを判別します。
    private boolean isEnd() {
        // The loop runs while the window still fits the text. With text of length 8, position 7
        // and length 1 give 8 > 8, which is false, so the last character is still read.
        return (mCurrentPosition + mLength) > mContent.length();
    }

    // スコープの文字列を取得します。
    private String getContentOfCurrentRange() {
        // Trimming lets whitespace between tokens pass the endsWith checks, but it also removes
        // leading and trailing spaces from names and values.
        return mContent.substring(mCurrentPosition, mCurrentPosition + mLength).trim();
    }

    /**
     * SGFのパースを行います。
     * @return パースされたSGFの情報です。
     */
    public SGF execute() {
        // SGFのインスタンスです。これが最終的に返却されるインスタンスです。
        SGF sgf = new SGF();

        // 現在参照しているノードです。
        // 最初の';'でSGFのルートノードが入り、以降の';'ではこのノードの下に子ノードを付け足します。
        Node node = null;

        // 現在参照しているSGFプロパティのインスタンスです。
        Property property = null;

        // 直前のSGFプロパティです。名前が省略されたプロパティに名前を引き継ぐためにあります。
        Property previousProperty = null;

        // branch用のスタックです。;と(と)が重要な判定のポイントになります
        Stack<Node> branch = new Stack<>();

        // 文字列の最後に来るまでループを回します
        while (!isEnd()) {
            // 現在のスコープで '\' が末尾に来るとき。
            // エスケープがかかっているとき
            // エスケープされた文字を飛ばすため、レンジを二つ広げます。
            String current = getContentOfCurrentRange();
            // The backslash stays in the value. The two expansions take in the escaped character
            // and the one after it, so an escaped ']' never ends the window. For example, "a\]b]"
            // gives the value "a\]b".
            if (current.endsWith("\\")) {
                expandRange();
                expandRange();
                continue;
            }

            // 現在のスコープで '(' が来たとき。
            // branch control用のスタックにnodeを追加します。
            // 対応する')'が来たときにこのnodeへ戻るためです。
            if (property == null && current.endsWith("(")) {
                // '(', ';' and ')' act only while no property is open, so inside a value they are
                // plain characters.
                if (node != null) branch.push(node);
                nextRange();
                continue;
            }

            // 現在のスコープで ';' が来たとき。
            // 新しいノードを付け足します。付け足す場所はすでにnodeに入っているかnullです。
            if (property == null && current.endsWith(";")) {
                // The first ';' takes the SGF's existing root; each later ';' makes a child of the
                // current node.
                if (node == null) {
                    node = sgf.getRootNode();
                } else {
                    node = node.createChildNode();
                }
                nextRange();
                continue;
            }

            // 現在のスコープの文字列が '['で終わるとき。
            // nodeはnullでないとダメです。nullということはSGFがおかしいということです。
            // propertyはnullが望ましいです。nullでない（何らかの変数が格納されている場合）は
            // 値の中に'['が含まれている場合です。SGFがおかしいわけではありません。
            if (current.endsWith("[")) {
                if (node == null) throw new IllegalStateException();
                if (property != null) {
                    expandRange();
                    continue;
                }
                // '['を区切り文字とみなしているのでその手前までがプロパティ名です。
                // プロパティ名が空の場合はpreviousPropertyの名前を入れます。
                property = node.createProperty(current.substring(0, current.length() - 1), null);
                if(StringUtil.isBlank(property.getName())) {
                    if (previousProperty != null) property.setName(previousProperty.getName());
                }
                nextRange();
                continue;
            }

            // 現在のスコープの文字列が ']' で終わるとき。
            // ']'の手前までをプロパティの値とします。
            if (current.endsWith("]")) {
                // A ']' with no open property throws IllegalStateException.
                if (property == null) throw new IllegalStateException();
                property.setValue(current.substring(0, current.length() - 1));
                previousProperty = property;
                property = null;
                nextRange();
                continue;
            }

            // 現在のスコープで ')' が来たとき
            // branchのスタックを一つpopした場所を現在参照しているnodeとします。
            // branchのスタックが空の場合は解析終了とみなします。
            // branchのスタックが空ということは全branchを調べつくしたことになります。
            if (property == null && current.endsWith(")")) {
                // popされるのはこの ')' に対応する '(' の直前のノードです
                if (branch.isEmpty()) break;
                // Take "(;A[1](;B[2])(;C[3]))": the first '(' pushes nothing, the inner '(' pushes
                // the root, and each inner ')' pops it back. So B and C both become children of
                // the root, and the last ')' finds the stack empty and stops the loop.
                node = branch.pop();
                nextRange();
                continue;
            }

            // 上記が満たされなかった場合、つまり通常の文字がきた場合
            // レンジを広げます。
            expandRange();
        }
        return sgf;
    }
}
