/*
 * Builds a Go game from a parsed SGF by reading its main line with Reader. Board size, handicap
 * and komi are set first, then init() runs, then setup stones, every move and the game-info tags
 * are applied. A missing value or a number that fails to parse falls back to a default.
 */
package com.evmenex.goban.model.sgf;

import com.evmenex.goban.model.go.Coordinate;
import com.evmenex.goban.model.go.Go;
import com.evmenex.goban.model.go.Roll;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class SGFAdapter extends Go implements Serializable {
    private SGF mSGF;
    public SGFAdapter(SGF sgf) {
        mSGF = sgf;

        // Size, handicap and komi are all set before init(), and stones and moves are added only
        // after it.
        readBoardSize();
        readHandicap();
        readKomi();
        init();
        readInitialCoordinates();
        readAllMoves();
        readTags();
    }

    private void readBoardSize() {
        Reader reader = new Reader(mSGF.getRootNode(), SGF.SIZE);
        if (reader.hasNext()) {
            try {
                // The first main-line node with SZ decides, so "13" gives 13. No SZ, or a value
                // Integer.valueOf rejects, falls through to 19.
                setBoardSize(Integer.valueOf(reader.getProperties().get(0).getValue()));
                return;
            } catch (NumberFormatException e) {
            }
        }

        setBoardSize(19);
    }

    private void readHandicap() {
        Reader reader = new Reader(mSGF.getRootNode(), SGF.HANDICAP);
        if (reader.hasNext()) {
            try {
                // Read the same way as the size; a missing or non-integer HA gives 0.
                setHandicap(Integer.valueOf(reader.getProperties().get(0).getValue()));
                return;
            } catch (NumberFormatException e) {
            }
        }

        setHandicap(0);
    }

    private void readKomi() {
        Reader reader = new Reader(mSGF.getRootNode(), SGF.KOMI);
        if (reader.hasNext()) {
            try {
                // "6.5" gives 6.5f; a missing or unparsable KM gives 0.0f.
                setKomi(Float.valueOf(reader.getProperties().get(0).getValue()));
                return;
            } catch (NumberFormatException e) {
            }
        }

        setKomi(0.0f);
    }

    private void readInitialCoordinates() {
        Reader reader = new Reader(mSGF.getRootNode(), SGF.ADD_BLACK, SGF.ADD_WHITE);
        Set<Coordinate> initialBlackCoordinates = new HashSet<>();
        Set<Coordinate> initialWhiteCoordinates = new HashSet<>();

        while (reader.hasNext()) {
            for (Property p : reader.getProperties()) {
                // Letters count from 'a' as 1, so "dp" gives x=4 and y=16; only the first two
                // characters are read.
                int x = p.getValue().charAt(0) - 'a' + 1;
                int y = p.getValue().charAt(1) - 'a' + 1;
                Coordinate c = Coordinate.get(x, y);
                if (p.getName().equals(SGF.ADD_BLACK)) {
                    initialBlackCoordinates.add(c);
                } else {
                    initialWhiteCoordinates.add(c);
                }
            }
        }

        // Any AB or AW on the main line takes the place of addHandicapCoordinates. The sets drop
        // duplicate points, and HashSet iteration order is not fixed.
        if (initialBlackCoordinates.isEmpty() && initialWhiteCoordinates.isEmpty()) {
            addHandicapCoordinates();
        } else {
            for (Coordinate c : initialBlackCoordinates) {
                add(c, Roll.BLACK);
            }
            for (Coordinate c : initialWhiteCoordinates) {
                add(c, Roll.WHITE);
            }
        }
    }

    private void readAllMoves() {
        Reader reader = new Reader(mSGF.getRootNode(), SGF.MOVE_BLACK, SGF.MOVE_WHITE);
        while (reader.hasNext()) {
            for (Property p : reader.getProperties()) {
                // A pass has an empty value and places no stone.
                if (p.getValue().length() < 2) {
                    continue;
                }
                // Moves are applied in main-line order and, within a node, in property order.
                int x = p.getValue().charAt(0) - 'a' + 1;
                int y = p.getValue().charAt(1) - 'a' + 1;
                Coordinate c = Coordinate.get(x, y);
                if (p.getName().equals(SGF.MOVE_BLACK)) {
                    move(c, Roll.BLACK);
                } else {
                    move(c, Roll.WHITE);
                }
            }
        }

        while (canUndo()) {
            undo();
        }
    }

    private void readTags() {
        Reader reader = new Reader(mSGF.getRootNode(), SGF.EVENT,
                SGF.ROUND, SGF.GAME_NAME, SGF.PLACE, SGF.DATE, SGF.BLACK_TEAM, SGF.BLACK_PLAYER, SGF.BLACK_RANK,
                SGF.WHITE_TEAM, SGF.WHITE_PLAYER, SGF.WHITE_RANK, SGF.TIME, SGF.RULES, SGF.RESULT, SGF.OPENING);
        while (reader.hasNext()) {
            for (Property p : reader.getProperties()) {
                // Only these fifteen names are read. A name found in more than one main-line node
                // is passed to setTag once for each node, in order.
                setTag(p.getName(), p.getValue());
            }
        }
    }
}
