/*
 * Turns a parsed game record into a Go game by reading board size, handicap, komi, setup stones,
 * moves and header tags from the main line of the tree, each in its own Reader pass. The
 * constructor's order matters: toCoordinate checks points against mBoardSize, so the size must be
 * read before any stones or moves.
 */
package com.evmenex.goban.models.sgf;

import com.evmenex.goban.models.go.Coordinate;
import com.evmenex.goban.models.go.Go;
import com.evmenex.goban.models.go.Roll;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class SGFAdapter extends Go implements Serializable {
	private SGF mSGF;
	private int mBoardSize;

	public SGFAdapter(SGF sgf) {
		mSGF = sgf;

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
				// The first SZ on the main line wins. A value that is not a plain integer, such as
				// 19:19, falls back to 19.
				mBoardSize = Integer.valueOf(reader.getProperties().get(0).getValue());
				setBoardSize(mBoardSize);
				return;
			} catch (NumberFormatException ignore) {
			}
		}

		mBoardSize = 19;
		setBoardSize(mBoardSize);
	}

	private Coordinate toCoordinate(String value) {
		if (value == null || value.length() < 2) {
			return null;
		}
		// Letters count from a, so dd maps to (4, 4). On a 19 board tt gives 20 and is out of
		// range, and an empty value fails the length check, so both are skipped.
		int x = value.charAt(0) - 'a' + 1;
		int y = value.charAt(1) - 'a' + 1;
		if (x < 1 || x > mBoardSize || y < 1 || y > mBoardSize) {
			return null;
		}
		return Coordinate.get(x, y);
	}

	private void readHandicap() {
		Reader reader = new Reader(mSGF.getRootNode(), SGF.HANDICAP);
		if (reader.hasNext()) {
			try {
				setHandicap(Integer.valueOf(reader.getProperties().get(0).getValue()));
				return;
			} catch (NumberFormatException ignore) {
			}
		}

		setHandicap(0);
	}

	private void readKomi() {
		Reader reader = new Reader(mSGF.getRootNode(), SGF.KOMI);
		if (reader.hasNext()) {
			try {
				setKomi(Float.valueOf(reader.getProperties().get(0).getValue()));
				return;
			} catch (NumberFormatException ignore) {
			}
		}

		setKomi(0.0F);
	}

	private void readInitialCoordinates() {
		Reader reader = new Reader(mSGF.getRootNode(), SGF.ADD_BLACK, SGF.ADD_WHITE);
		Set<Coordinate> initialBlackCoordinates = new HashSet<Coordinate>();
		Set<Coordinate> initialWhiteCoordinates = new HashSet<Coordinate>();

		// Parser gives AB[aa][bb] two AB properties, so each value arrives separately. The sets
		// merge points repeated across nodes.
		while (reader.hasNext()) {
			for (Property p : reader.getProperties()) {
				Coordinate c = toCoordinate(p.getValue());
				if (c == null) {
					continue;
				}
				if (p.getName().equals(SGF.ADD_BLACK)) {
					initialBlackCoordinates.add(c);
				} else {
					initialWhiteCoordinates.add(c);
				}
			}
		}

		// Only a record with no usable setup stones falls back to addHandicapCoordinates.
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
				Coordinate c = toCoordinate(p.getValue());
				if (c == null) {
					continue;
				}
				if (p.getName().equals(SGF.MOVE_BLACK)) {
					move(c, Roll.BLACK);
				} else {
					move(c, Roll.WHITE);
				}
			}
		}
		// Moves are replayed first and then undone while canUndo allows, so the adapter ends at
		// the earliest state undo reaches rather than after the last move.
		while (canUndo()) {
			undo();
		}
	}

	private void readTags() {
		Reader reader = new Reader(mSGF.getRootNode(), SGF.EVENT, SGF.ROUND, SGF.GAME_NAME, SGF.PLACE, SGF.DATE, SGF.BLACK_TEAM, SGF.BLACK_PLAYER, SGF.BLACK_RANK, SGF.WHITE_TEAM, SGF.WHITE_PLAYER, SGF.WHITE_RANK, SGF.TIME, SGF.RULES, SGF.RESULT, SGF.OPENING);
		while (reader.hasNext()) {
			for (Property p : reader.getProperties()) {
				// Each tag is stored under its SGF identifier. A name repeated further along the
				// main line calls setTag again.
				setTag(p.getName(), p.getValue());
			}
		}
	}
}
