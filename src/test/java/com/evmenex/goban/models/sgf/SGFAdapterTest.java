/*
 * Checks how SGFAdapter turns a parsed SGF tree into a game: board size, handicap and komi read
 * from the root or defaulted, which moves count, where setup and handicap stones go, and that Java
 * serialization keeps the position. Each case parses an inline SGF string through Parser. It then
 * steps through the moves with redo, which starts from move 0.
 */
package com.evmenex.goban.models.sgf;

import com.evmenex.goban.models.go.Coordinate;
import com.evmenex.goban.models.go.Roll;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

public class SGFAdapterTest {
	private static SGFAdapter adapter(String content) {
		return new SGFAdapter(new Parser(content).execute());
	}

	@Test
	public void sizeHandicapAndKomiComeFromTheRootOrDefault() {
		// With no SZ, HA or KM the defaults are 19, 0 and 0.
		SGFAdapter plain = adapter("(;PB[a];B[dd])");
		assertEquals(19, plain.getBoardSize());
		assertEquals(0, plain.getHandicap());
		assertEquals(0f, plain.getKomi(), 0f);

		SGFAdapter given = adapter("(;SZ[13]HA[2]KM[6.5])");
		assertEquals(13, given.getBoardSize());
		assertEquals(2, given.getHandicap());
		assertEquals(6.5f, given.getKomi(), 0f);

		// The rectangular form 19:13 and non-numeric values are not read, so each falls back to
		// its default.
		SGFAdapter unreadable = adapter("(;SZ[19:13]HA[x]KM[y])");
		assertEquals(19, unreadable.getBoardSize());
		assertEquals(0, unreadable.getHandicap());
		assertEquals(0f, unreadable.getKomi(), 0f);
	}

	@Test
	public void passesAndPointsOffTheBoardAreSkipped() {
		// Of six moves only ee, ce and cc count: W[] and B[tt] are passes, and jj is column 10,
		// off a 9 board.
		SGFAdapter adapter = adapter("(;SZ[9];B[ee];W[];B[tt];W[jj];B[ce];W[cc])");
		assertEquals(3, adapter.getNumberOfMoves());
		// A new adapter stands before the first move; each redo plays one.
		assertEquals(0, adapter.getCurrentNumberOfMoves());
		adapter.redo();
		adapter.redo();
		// Letters map from a=1, so ee is (5,5) and ce is (3,5); the skipped moves mean the second
		// redo is B[ce].
		assertEquals(new HashSet<>(Arrays.asList(Coordinate.get(5, 5), Coordinate.get(3, 5))), adapter.getAllCoordinates(Roll.BLACK));
		// The third counted move is W[cc], at (3,3).
		assertEquals(Coordinate.get(3, 3), adapter.redo().getCoordinate());
	}

	@Test
	public void setUpStonesTakePrecedenceOverHandicapStones() {
		// With AB and AW present, HA[2] places no handicap stones.
		SGFAdapter setUp = adapter("(;SZ[9]HA[2]AB[aa]AW[bb])");
		assertEquals(new HashSet<>(Arrays.asList(Coordinate.get(1, 1))), setUp.getAllCoordinates(Roll.BLACK));
		assertEquals(new HashSet<>(Arrays.asList(Coordinate.get(2, 2))), setUp.getAllCoordinates(Roll.WHITE));

		SGFAdapter handicap = adapter("(;SZ[9]HA[2])");
		// On a 9 board the two handicap stones go on the third line from opposite corners: 9 - 3 +
		// 1 = 7.
		assertEquals(new HashSet<>(Arrays.asList(Coordinate.get(7, 3), Coordinate.get(3, 7))), handicap.getAllCoordinates(Roll.BLACK));
	}

	@Test
	public void anAdapterSurvivesSerializationAtItsCurrentMove() throws Exception {
		SGFAdapter adapter = adapter("(;SZ[9]PB[Emil Strand]EV[Autumn Open];B[ee];W[fe];B[fd];W[cc])");
		adapter.redo();
		adapter.redo();

		// Round trip through Java serialization in memory.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(adapter);
		}
		SGFAdapter copy = (SGFAdapter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(2, copy.getCurrentNumberOfMoves());
		assertEquals(4, copy.getNumberOfMoves());
		assertEquals(adapter.getAllCoordinates(Roll.BLACK), copy.getAllCoordinates(Roll.BLACK));
		assertEquals(adapter.getAllCoordinates(Roll.WHITE), copy.getAllCoordinates(Roll.WHITE));
		assertEquals("Emil Strand", copy.getTag("PB"));
		// The copy resumes at the third move, B[fd]: f=6, d=4.
		assertEquals(Coordinate.get(6, 4), copy.redo().getCoordinate());
	}
}
