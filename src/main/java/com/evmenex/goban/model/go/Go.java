/*
 * Runs one game on top of Data, owning the board, the turn, capture counts, tags and two stacks of
 * Event records. move asks Data to place and capture, pushes the Event, empties the redo stack and
 * hands the turn over. undo and redo shift Events between the stacks and rewrite the board from
 * each Event without re-checking rules. Size and handicap must be set before init, which builds
 * the board and picks the first player from them.
 */
package com.evmenex.goban.model.go;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class Go implements Serializable {

    private int mBoardSize;
    private int mHandicap;
    private float mKomi;
    private Roll mNextRoll;
    /**
     * Undo holds played moves, newest on top; redo holds undone ones until a new move clears it.
     */
    private Stack<Event> mUndoStack;
    private Stack<Event> mRedoStack;
    private Data mData;
    private Map<String, String> mTags;
    private int mNumberOfCapturedBlack;
    private int mNumberOfCapturedWhite;

    public Go(int boardSize, int handicap, float komi) {
        setBoardSize(boardSize);
        setHandicap(handicap);
        setKomi(komi);
        init();
    }

    /**
     * Leaves every field unset, so a subclass must call the setters and then init before use.
     */
    protected Go() {
    }

    protected void init() {
        mData = new Data(mBoardSize);
        // More than one handicap stone makes WHITE the next roll; otherwise it is BLACK.
        mNextRoll = (mHandicap > 1) ? Roll.WHITE : Roll.BLACK;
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
     * Writes a stone with no capture, ko or history handling, as handicap setup needs.
     */
    public void add(Coordinate coordinate, Roll roll) {
        mData.setValue(coordinate, roll);
    }

    /**
     * Only 9, 13 and 19 boards get stones; other sizes return at once.
     */
    public void addHandicapCoordinates() {
        if (!(mBoardSize == 9 || mBoardSize == 13 || mBoardSize == 19)) {
            return;
        }
        int[] positions;
        if (mBoardSize == 9) {
            // Values are padded-grid positions, so on a 19 board 4 and 16 are the fourth line from
            // each side.
            positions = new int[]{3, 5, 7};
        } else if (mBoardSize == 13) {
            positions = new int[]{4, 7, 10};
        } else {
            positions = new int[]{4, 10, 16};
        }

        Coordinate LT;
        Coordinate LM;
        Coordinate LB;
        Coordinate MT;
        Coordinate MM;
        Coordinate MB;
        Coordinate RT;
        Coordinate RM;
        Coordinate RB;

        LT = Coordinate.get(positions[0], positions[0]);
        LM = Coordinate.get(positions[0], positions[1]);
        LB = Coordinate.get(positions[0], positions[2]);
        MT = Coordinate.get(positions[1], positions[0]);
        MM = Coordinate.get(positions[1], positions[1]);
        MB = Coordinate.get(positions[1], positions[2]);
        RT = Coordinate.get(positions[2], positions[0]);
        RM = Coordinate.get(positions[2], positions[1]);
        RB = Coordinate.get(positions[2], positions[2]);

        Set<Coordinate> coordinates = new HashSet<>();
        // Handicap 0, 1 or above 9 matches no branch and places nothing; handicap 5 on a 9 board
        // fills (7, 3), (3, 7), (7, 7), (3, 3) and (5, 5).
        if (mHandicap == 2) {
            coordinates.addAll(Arrays.asList(RT, LB));
        }
        if (mHandicap == 3) {
            coordinates.addAll(Arrays.asList(RT, LB, RB));
        }
        if (mHandicap == 4) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT));
        }
        if (mHandicap == 5) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, MM));
        }
        if (mHandicap == 6) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM));
        }
        if (mHandicap == 7) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM, MM));
        }
        if (mHandicap == 8) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM, MT, MB));
        }
        if (mHandicap == 9) {
            coordinates.addAll(Arrays.asList(RT, LB, RB, LT, LM, RM, MT, MB, MM));
        }
        for (Coordinate c : coordinates) {
            add(c, Roll.BLACK);
        }
    }

    /**
     * Runs the full check, suicide and ko included, without changing board or turn; any rule
     * failure reads as false.
     */
    public boolean isAvailable(Coordinate coordinate, Roll roll) {
        try {
            mData.test(coordinate, roll);
            return true;
        } catch (Data.InvalidStatusException e) {
        }
        return false;
    }

    public Event moveNext(Coordinate coordinate) {
        return move(coordinate, mNextRoll);
    }

    /**
     * Returns null for an illegal move, leaving everything as it was; the roll need not match
     * mNextRoll.
     */
    public Event move(Coordinate coordinate, Roll roll) {
        Event event;
        try {
            event = mData.put(coordinate, roll);
            // Stones taken by BLACK count as captured WHITE, and the reverse.
            if (event.getRoll() == Roll.BLACK) {
                mNumberOfCapturedWhite += event.getCapturedCoordinates().size();
            } else {
                mNumberOfCapturedBlack += event.getCapturedCoordinates().size();
            }
            mUndoStack.push(event);
            mRedoStack.clear();
            mNextRoll = roll.inverse();
        } catch (Data.InvalidStatusException e) {
            return null;
        }
        return event;
    }

    /**
     * Passing records no Event, so undo passes over it, and it lifts any ko ban.
     */
    public void pass() {
        mNextRoll = mNextRoll.inverse();
        mData.clearKo();
    }

    public boolean canUndo() {
        return !mUndoStack.isEmpty();
    }

    public boolean canRedo() {
        return !mRedoStack.isEmpty();
    }

    /**
     * Throws EmptyStackException when there is nothing to undo, so check canUndo first. Captured
     * stones come back in the colour opposite the mover, who is to play again. The ko record is not
     * touched.
     */
    public Event undo() {
        Event e = mUndoStack.pop();
        mRedoStack.push(e);
        mData.removeValue(e.getCoordinate());
        for (Coordinate c : e.getCapturedCoordinates()) {
            mData.setValue(c, e.getRoll().inverse());
        }
        mNextRoll = e.getRoll();
        if (e.getRoll() == Roll.BLACK) {
            mNumberOfCapturedWhite -= e.getCapturedCoordinates().size();
        } else {
            mNumberOfCapturedBlack -= e.getCapturedCoordinates().size();
        }
        return e;
    }

    /**
     * Throws EmptyStackException when empty; replays the Event onto the board with no legality or
     * ko check.
     */
    public Event redo() {
        Event e = mRedoStack.pop();
        mUndoStack.push(e);
        mData.setValue(e.getCoordinate(), e.getRoll());
        for (Coordinate c : e.getCapturedCoordinates()) {
            mData.removeValue(c);
        }
        mNextRoll = e.getRoll().inverse();
        if (e.getRoll() == Roll.BLACK) {
            mNumberOfCapturedWhite += e.getCapturedCoordinates().size();
        } else {
            mNumberOfCapturedBlack += e.getCapturedCoordinates().size();
        }
        return e;
    }

    public Roll getNextRoll() {
        return mNextRoll;
    }

    /**
     * Includes undone moves; getCurrentNumberOfMoves counts only those still on the board.
     */
    public int getNumberOfMoves() {
        return mUndoStack.size() + mRedoStack.size();
    }

    public int getCurrentNumberOfMoves() {
        return mUndoStack.size();
    }

    public Event lastEvent() {
        return mUndoStack.isEmpty() ? null : mUndoStack.lastElement();
    }


    public Set<Coordinate> getAllCoordinates(Roll roll) {
        return mData.findAllCoordinates(roll);
    }

    public void setTag(String key, String value) {
        mTags.put(key, value);
    }

    public String getTag(String key) {
        return mTags.get(key);
    }
}
