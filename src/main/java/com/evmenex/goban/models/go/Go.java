/*
 * Runs a game on top of Data, tracking whose turn it is, how many stones each colour has lost, and
 * a linear history of Events in two stacks. move asks Data to place a stone; on success it counts
 * captures, pushes the event for undo, drops the redo history and passes the turn, while a
 * rejected move returns null and changes nothing. undo and redo replay an Event by writing cells
 * directly, without the legality checks. The public constructor stores size, handicap and komi
 * before calling init, because init builds the board and the first turn from them.
 */
package com.evmenex.goban.models.go;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/*
    Go
    対局全体の情報を管理する。
    打ち手を盤面データに反映し、取った石の数・手番・undo/redo を管理する。
    Goban/Controller<--->Go<--->(Board)Data
 */
public class Go implements Serializable
{
    //ボードデータ
    private Data mData;

    //次の打ち手
    private Roll mNextRoll;

    //ボードサイズ
    private int mBoardSize;

    //置き石の数
    private int mHandicap;

    //コミ
    private float mKomi;

    //取られた黒石の数
    private int mNumberOfCapturedBlack;

    //取られた白石の数
    private int mNumberOfCapturedWhite;

    //undo用スタック
    private Stack<Event> mUndoStack;

    //redo用スタック
    private Stack<Event> mRedoStack;

    //タグ
    private Map<String, String> mTags;

    /**
     * コンストラクタ
     *
     * @param boardSize ボードサイズ
     * @param handicap 置き石の数
     * @param komi コミ
     */
    public Go(int boardSize, int handicap, float komi) {
        setBoardSize(boardSize);
        setHandicap(handicap);
        setKomi(komi);
        init();
    }

    /**
     * Leaves every field unset; a subclass must call the setters and then init before the game can
     * be used.
     */
    protected Go() { }

    protected void init() {
        // Replaces the board, so calling init again resets the game but keeps the size, handicap
        // and komi.
        mData = new Data(mBoardSize);

        //置き石が2以上なら白、そうでなければ黒を次の打ち手とする
        mNextRoll = ((mHandicap > 1) ? Roll.WHITE : Roll.BLACK);
        // Counts of stones each colour has lost: the captures of a black move raise the white
        // count, and the reverse for white.
        mNumberOfCapturedBlack = 0;
        mNumberOfCapturedWhite = 0;

        mUndoStack = new Stack<>();
        mRedoStack = new Stack<>();

        mTags = new HashMap<>();
    }

    public int getBoardSize() {
        return mBoardSize;
    }

    protected void setBoardSize(int boardSize) {
        mBoardSize = boardSize;
    }

    public int getHandicap() {
        return mHandicap;
    }

    protected void setHandicap(int handicap) {
        mHandicap = handicap;
    }

    public float getKomi() {
        return mKomi;
    }

    protected void setKomi(float komi) {
        mKomi = komi;
    }

    /**
     * 手番や履歴に関係なく石を盤面に置く
     *
     * @param coordinate 対象座標
     * @param roll 置く石の色
     */
    public void add(Coordinate coordinate, Roll roll) {
        // Writes the cell directly, with no legality, capture or ko check, and nothing goes on the
        // undo stack.
        mData.setValue(coordinate, roll);
    }

    /**
     * 9路・13路・19路のとき、置き石の数に応じて黒石を星に置く
     */
    public void addHandicapCoordinates() {
        // Any other board size gets no handicap stones.
        if(!(mBoardSize == 9 || mBoardSize == 13 || mBoardSize == 19)) {
            return;
        }

        int[] p;
        if(mBoardSize == 9) {
            // Line numbers are one-based because row and column 0 are the border; on 9 lines, 3, 5
            // and 7 are the third, fifth and seventh lines.
            p = new int[]{ 3, 5, 7 };
        }
        else if(mBoardSize == 13) {
            p = new int[]{ 4, 7, 10 };
        }
        else {
            p = new int[]{ 4, 10, 16 };
        }

        Coordinate LT = Coordinate.get(p[0], p[0]);
        Coordinate LM = Coordinate.get(p[0], p[1]);
        Coordinate LB = Coordinate.get(p[0], p[2]);
        Coordinate MT = Coordinate.get(p[1], p[0]);
        Coordinate MM = Coordinate.get(p[1], p[1]);
        Coordinate MB = Coordinate.get(p[1], p[2]);
        Coordinate RT = Coordinate.get(p[2], p[0]);
        Coordinate RM = Coordinate.get(p[2], p[1]);
        Coordinate RB = Coordinate.get(p[2], p[2]);

        Set<Coordinate> coordinates = new HashSet<>();

        // Handicap values outside 2 to 9 match no branch, so nothing is placed. Example: handicap
        // 5 on 19 lines places black at (16,4), (4,16), (16,16), (4,4) and (10,10).
        if(mHandicap == 2) {
            coordinates.addAll(Arrays.asList(RT, LB));
        }
        if(mHandicap == 3) {
            coordinates.addAll(Arrays.asList(RT, LB, RB));
        }
        if(mHandicap == 4) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT));
        }
        if(mHandicap == 5) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, MM));
        }
        if(mHandicap == 6) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM));
        }
        if(mHandicap == 7) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM, MM));
        }
        if(mHandicap == 8) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM, MT, MB));
        }
        if(mHandicap == 9) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM, MT, MB, MM));
        }

        // The stones go in through add, so they are not recorded as moves and the turn is
        // unchanged; init has already given white the first move when the handicap exceeds one.
        for(Coordinate c : coordinates) {
            add(c, Roll.BLACK);
        }
    }

    /**
     * 指定座標に打てるかどうかを調べる
     *
     * @param coordinate 対象座標
     * @param roll 対象の打ち手
     * @return 打てるなら true
     */
    public boolean isAvailable(Coordinate coordinate, Roll roll) {
        boolean available = false;
        try {
            // Uses Data's probe, which removes the trial stone again and leaves the ko state
            // alone, so this can be called between moves without side effects.
            mData.test(coordinate, roll);
            available = true;
        }
        catch(Data.InvalidStatusException e) {
            //打てない
        }

        return available;
    }

    /**
     * 次の打ち手で打つ
     *
     * @param coordinate 配置座標
     *
     * @return 打った手の情報。打てなければ null
     */
    public Event moveNext(Coordinate coordinate) {
        // The turn changes only if the move succeeds.
        return move(coordinate, mNextRoll);
    }

    /**
     * 指定した打ち手で座標に打つ
     *
     * @param coordinate 配置座標
     * @param roll 打ち手
     *
     * @return 打った手の情報。打てなければ null
     */
    public Event move(Coordinate coordinate, Roll roll) {
        Event event;

        try {
            // put places the stone and removes captures before anything here is updated; if it
            // throws, none of the following steps run.
            event = mData.put(coordinate, roll);

            if(event.getRoll() == Roll.BLACK) {
                mNumberOfCapturedWhite += event.getCapturedCoordinates().size();
            }
            else {
                mNumberOfCapturedBlack += event.getCapturedCoordinates().size();
            }

            mUndoStack.push(event);
            // A new move discards the redo branch.
            mRedoStack.clear();

            //配置に成功したら次の打ち手に交代する
            mNextRoll = roll.inverse();
        }
        catch(Data.InvalidStatusException e) {
            event = null;
        }

        return event;
    }

    /**
     * パスする
     */
    public void pass() {
        // A pass is not pushed onto the undo stack, and it cancels any pending ko.
        mNextRoll = mNextRoll.inverse();
        mData.clearKo();
    }

    /**
     * undo できるかどうか
     */
    public boolean canUndo() {
        return !mUndoStack.isEmpty();
    }

    /**
     * redo できるかどうか
     */
    public boolean canRedo() {
        return !mRedoStack.isEmpty();
    }

    /**
     * 一手戻す
     */
    public Event undo() {
        // Stack.pop throws EmptyStackException on an empty stack, so callers check canUndo first.
        Event event = mUndoStack.pop();

        mRedoStack.push(event);
        // Empties the played point, then returns each captured stone in the colour opposite to the
        // mover.
        mData.removeValue(event.getCoordinate());

        for(Coordinate c : event.getCapturedCoordinates()) {
            mData.setValue(c, event.getRoll().inverse());
        }
        // The undone move's player is to play again.
        mNextRoll = event.getRoll();

        if(event.getRoll() == Roll.BLACK) {
            mNumberOfCapturedWhite -= event.getCapturedCoordinates().size();
        }
        else {
            mNumberOfCapturedBlack -= event.getCapturedCoordinates().size();
        }

        return event;
    }

    /**
     * 一手進める
     */
    public Event redo() {
        // Like undo, this must be called only when canRedo returns true.
        Event event = mRedoStack.pop();

        mUndoStack.push(event);
        // Writes the cells directly, without ko or legality checks, because the move was already
        // accepted once.
        mData.setValue(event.getCoordinate(), event.getRoll());

        for(Coordinate c : event.getCapturedCoordinates()) {
            mData.removeValue(c);
        }
        mNextRoll = event.getRoll().inverse();

        if(event.getRoll() == Roll.BLACK) {
            mNumberOfCapturedWhite += event.getCapturedCoordinates().size();
        }
        else {
            mNumberOfCapturedBlack += event.getCapturedCoordinates().size();
        }

        return event;
    }

    /**
     * 次の打ち手を返す
     */
    public Roll getNextRoll() {
        return mNextRoll;
    }

    /**
     * 総手数（undo と redo の合計）
     */
    public int getNumberOfMoves() {
        // Counts moves both before and after the current position; passes are not included.
        return mUndoStack.size() + mRedoStack.size();
    }

    /**
     * 現在までの手数
     */
    public int getCurrentNumberOfMoves() {
        return mUndoStack.size();
    }

    /**
     * 直前の手を返す。なければ null
     */
    public Event lastEvent() {
        // lastElement is the top of the stack, which is the most recent move that has not been
        // undone.
        return mUndoStack.isEmpty() ? null : mUndoStack.lastElement();
    }

    /**
     * 指定した打ち手の石がある座標をすべて返す
     *
     * @param roll 対象の打ち手
     *
     * @return 石がある座標の集合
     */
    public Set<Coordinate> getAllCoordinates(Roll roll) {
        return mData.findAllCoordinates(roll);
    }

    /**
     * タグを設定する
     */
    public void setTag(String key, String value) {
        // Setting an existing key overwrites its value, and getTag returns null for a key that was
        // never set.
        mTags.put(key, value);
    }

    /**
     * タグを取得する
     */
    public String getTag(String key) {
        return mTags.get(key);
    }
}
