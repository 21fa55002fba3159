/*
 * Unit tests of the Go rules model. Stones placed with add() set up a position without counting as
 * moves, while move() and moveNext() play a move and return an Event, or null when the move is
 * refused. Coordinates count from 1, as the star points 3 and 7 on 9x9 show.
 */
package com.evmenex.goban.models.go;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GoTest {
	private static Coordinate c(int x, int y) {
		return Coordinate.get(x, y);
	}

	private static Set<Coordinate> set(Coordinate... coordinates) {
		return new HashSet<>(Arrays.asList(coordinates));
	}

	@Test
	public void aStringWithNoLibertiesIsCaptured() {
		// Two white stones are surrounded except at (6, 6); black playing there removes both,
		// leaving 5 added black stones and 1 played one.
		Go go = new Go(9, 0, 0);
		go.add(c(5, 5), Roll.WHITE);
		go.add(c(6, 5), Roll.WHITE);
		for (Coordinate around : Arrays.asList(c(4, 5), c(7, 5), c(5, 4), c(6, 4), c(5, 6))) {
			go.add(around, Roll.BLACK);
		}

		Event event = go.move(c(6, 6), Roll.BLACK);

		assertEquals(set(c(5, 5), c(6, 5)), event.getCapturedCoordinates());
		assertTrue(go.getAllCoordinates(Roll.WHITE).isEmpty());
		assertEquals(6, go.getAllCoordinates(Roll.BLACK).size());
	}

	@Test
	public void suicideAndOccupiedPointsAreRefused() {
		Go go = new Go(9, 0, 0);
		go.add(c(2, 1), Roll.BLACK);
		go.add(c(1, 2), Roll.BLACK);

		// (1, 1) is a corner whose two neighbours are black, so a white stone there would have no
		// liberty and capture nothing.
		assertFalse(go.isAvailable(c(1, 1), Roll.WHITE));
		assertNull(go.move(c(1, 1), Roll.WHITE));
		assertNull(go.move(c(2, 1), Roll.WHITE));
		assertTrue(go.getAllCoordinates(Roll.WHITE).isEmpty());
		assertFalse(go.canUndo());
		// The same point is no suicide for black.
		assertNotNull(go.move(c(1, 1), Roll.BLACK));
	}

	/**
	 * . X O .
	 * X O . O
	 * . X O .
	 * Black takes at (3, 2); white may not take back at once.
	 */
	private static Go koShape() {
		Go go = new Go(9, 0, 0);
		for (Coordinate black : Arrays.asList(c(2, 1), c(1, 2), c(2, 3))) {
			go.add(black, Roll.BLACK);
		}
		for (Coordinate white : Arrays.asList(c(3, 1), c(2, 2), c(4, 2), c(3, 3))) {
			go.add(white, Roll.WHITE);
		}
		// The capture at (3, 2) takes (2, 2), and white's immediate retake there is refused as ko.
		assertEquals(set(c(2, 2)), go.move(c(3, 2), Roll.BLACK).getCapturedCoordinates());
		assertNull(go.move(c(2, 2), Roll.WHITE));
		return go;
	}

	@Test
	public void koIsRefusedUntilAnotherMoveOrAPass() {
		Go afterMoves = koShape();
		// One move by each side elsewhere lifts the ko, and so does a single pass.
		go(afterMoves, c(7, 7), Roll.WHITE);
		go(afterMoves, c(7, 8), Roll.BLACK);
		assertEquals(set(c(3, 2)), afterMoves.move(c(2, 2), Roll.WHITE).getCapturedCoordinates());

		Go afterPass = koShape();
		afterPass.pass();
		assertEquals(set(c(3, 2)), afterPass.move(c(2, 2), Roll.WHITE).getCapturedCoordinates());
	}

	private static void go(Go go, Coordinate coordinate, Roll roll) {
		assertNotNull(go.move(coordinate, roll));
	}

	private static Set<Coordinate> handicap(int boardSize, int handicap) {
		Go go = new Go(boardSize, handicap, 0);
		go.addHandicapCoordinates();
		assertTrue(go.getAllCoordinates(Roll.WHITE).isEmpty());
		return go.getAllCoordinates(Roll.BLACK);
	}

	@Test
	public void handicapStonesGoOnTheStarPoints() {
		assertEquals(set(c(7, 3), c(3, 7)), handicap(9, 2));
		// 13x13 with 5 puts a stone on each corner star point at 4 and 10 plus the centre (7, 7);
		// 19x19 with 6 adds (4, 10) and (16, 10).
		assertEquals(set(c(10, 4), c(4, 10), c(10, 10), c(4, 4), c(7, 7)), handicap(13, 5));
		assertEquals(set(c(16, 4), c(4, 16), c(16, 16), c(4, 4), c(4, 10), c(16, 10)), handicap(19, 6));
		assertEquals(9, handicap(19, 9).size());
		assertTrue(handicap(19, 1).isEmpty());
		assertTrue(handicap(15, 4).isEmpty());
	}

	@Test
	public void undoAndRedoRestoreCaptures() {
		Go go = new Go(9, 0, 0);
		go.add(c(1, 1), Roll.BLACK);
		go(go, c(1, 2), Roll.WHITE);
		// Black's lone corner stone is taken when white fills its second liberty.
		assertEquals(set(c(1, 1)), go.move(c(2, 1), Roll.WHITE).getCapturedCoordinates());
		assertTrue(go.getAllCoordinates(Roll.BLACK).isEmpty());

		Event undone = go.undo();
		assertEquals(c(2, 1), undone.getCoordinate());
		assertEquals(set(c(1, 1)), go.getAllCoordinates(Roll.BLACK));
		assertEquals(set(c(1, 2)), go.getAllCoordinates(Roll.WHITE));
		// The added black stone is no move: two moves in all, one of them current after the undo,
		// and the last event is white's first move.
		assertEquals(1, go.getCurrentNumberOfMoves());
		assertEquals(2, go.getNumberOfMoves());
		assertEquals(c(1, 2), go.lastEvent().getCoordinate());

		go.redo();
		assertTrue(go.getAllCoordinates(Roll.BLACK).isEmpty());
		assertEquals(set(c(1, 2), c(2, 1)), go.getAllCoordinates(Roll.WHITE));

		// A new move after an undo drops what could be redone.
		go.undo();
		go(go, c(5, 5), Roll.BLACK);
		assertFalse(go.canRedo());
		assertEquals(2, go.getNumberOfMoves());
	}

	@Test
	public void blackOpensAnEvenGameWhiteAHandicapGameAndUndoRedoKeepTheTurn() {
		// With a handicap white moves first, with none black does, and undo and redo move the turn
		// back and forth with the moves.
		assertEquals(Roll.WHITE, new Go(9, 2, 0).getNextRoll());
		Go go = new Go(9, 0, 0);
		assertEquals(Roll.BLACK, go.moveNext(c(3, 3)).getRoll());
		go.undo();
		assertEquals(Roll.BLACK, go.getNextRoll());
		go.redo();
		assertEquals(Roll.WHITE, go.moveNext(c(5, 5)).getRoll());
	}
}
