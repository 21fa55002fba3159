package com.evmenex.goban.model.sgf;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds only the root node. Serialization stores the tree as SGF text instead of the object graph.
 */
public class SGF implements Externalizable {

    // SGFプロパティです。
    public static final String ADD_BLACK = "AB";    // 黒石の局面追加 (AddBlack)
    public static final String ADD_WHITE = "AW";    // 白石の局面追加 (AddWhite)
    public static final String MOVE_BLACK = "B";    // 黒石の打石 (Black)
    public static final String MOVE_WHITE = "W";    // 白石の打石 (White)
    public static final String USER = "US";         // 記録者 (User)
    public static final String PLACE = "PC";        // 場所 (Place)
    public static final String GAME_NAME = "GN";    // ゲーム名 (GameName)
    public static final String DATE = "DT";         // 日付 (Date)
    public static final String RULES = "RU";        // ルールセット (Rules)
    public static final String SIZE = "SZ";         // 碁盤の大きさ (Size)
    public static final String HANDICAP = "HA";     // 置石数 (Handicap)
    public static final String KOMI = "KM";         // コミ (Komi)

    public static final String EVENT = "EV";        // タイトル (Event)
    public static final String ROUND = "RO";        // 対局番号 (Round)
    public static final String BLACK_PLAYER = "PB"; // 対局者 黒(Player Black)
    public static final String BLACK_RANK = "BR";   // 黒の段位 (Black Rank)
    public static final String BLACK_TEAM = "BT";   // 黒の所属 (Black Team)
    public static final String WHITE_PLAYER = "PW"; // 対局者 白(Player White)
    public static final String WHITE_RANK = "WR";   // 白の段位 (White Rank)
    public static final String WHITE_TEAM = "WT";   // 白の所属 (White Team)
    public static final String TIME = "TM";         // 持ち時間 (Time)
    public static final String RESULT = "RE";       // 結果 (Result)
    public static final String OPENING = "ON";      // 定石名 (Opening)
    public static final String GAME_COMMENT = "GC"; // 対局情報 (GameComment)
    public static final String SOURCE= "SO";        // 棋譜の出所 (Source)
    public static final String COPYRIGHT = "CP";    // 著作権 (Copyright)

    public static final String ANNOTATION = "AN";   // 棋譜の注釈   (Annotation)

    // ルートノード
    private Node mRootNode = new Node(null);

    public Node getRootNode() {
        return mRootNode;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // This reads back the string written by writeExternal and parses it again. The root made
        // by the field initializer is replaced by the parsed tree.
        String content = (String)in.readObject();
        Parser parser = new Parser(content);
        SGF sgf = parser.execute();
        mRootNode = sgf.mRootNode;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Only what Writer writes and Parser reads back survives: the node tree and the name and
        // value strings of each property.
        Writer writer = new Writer(this);
        String content = writer.execute();
        out.writeObject(content);
    }
}
