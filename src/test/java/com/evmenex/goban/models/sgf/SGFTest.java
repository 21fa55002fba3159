/*
 * Checks the SGF text layer: Parser builds the Node tree with its branches, escapes and repeated
 * values, Reader walks the main line, and Writer prints a tree that parses back to the same text.
 */
package com.evmenex.goban.models.sgf;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SGFTest {
	/**
	 * A root with two variations, the first two moves long; it holds no whitespace, so the
	 * Writer's output can be compared to it exactly.
	 */
	private static final String BRANCHED = "(;FF[4]SZ[9](;B[aa];W[bb])(;B[cc]))";

	/**
	 * Lists a node's properties as name=value in their stored order, space-separated, with the
	 * trailing space trimmed.
	 */
	private static String values(Node node) {
		StringBuilder text = new StringBuilder();
		for (Property p : node.getProperties()) {
			text.append(p.getName()).append('=').append(p.getValue()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void theParserBuildsBranchesEscapesAndRepeatedValues() {
		// Each variation becomes a child of the root, and later nodes in a variation become
		// children of the node before them.
		Node root = new Parser(BRANCHED).execute().getRootNode();
		assertEquals("FF=4 SZ=9", values(root));
		assertEquals(2, root.getChildren().size());
		Node first = root.getChildren().get(0);
		assertEquals("B=aa", values(first));
		assertEquals("W=bb", values(first.getChildren().get(0)));
		assertEquals("B=cc", values(root.getChildren().get(1)));
		assertEquals(root, first.getParent());

		// The backslash stays in the value; the escaped character ends nothing.
		Node escaped = new Parser("(;C[a\\]b\\(c\\;d];GN[x])").execute().getRootNode();
		assertEquals("C=a\\]b\\(c\\;d", values(escaped));
		// The escaped ';' did not split the node, so GN still lands in the next node.
		assertEquals("GN=x", values(escaped.getChildren().get(0)));
		// Node and branch marks inside a value are text.
		Node text = new Parser("(;C[a;b(c)d];GN[x])").execute().getRootNode();
		assertEquals("C=a;b(c)d", values(text));
		assertEquals("GN=x", values(text.getChildren().get(0)));

		// A value with no name takes the previous property's name.
		Node setup = new Parser("(;AB[aa][bb]\n AW[cc])").execute().getRootNode();
		assertEquals("AB=aa AB=bb AW=cc", values(setup));
	}

	@Test(expected = IllegalStateException.class)
	public void aValueOutsideANodeIsRefused() {
		// The property comes before any ';', so there is no node to hold it.
		new Parser("(B[aa])").execute();
	}

	@Test
	public void theReaderFollowsTheMainLineOnly() {
		// The root's own properties never appear in the list, and the B[cc] variation is never
		// visited; each hasNext call moves to the next node on the first-child line.
		Reader reader = new Reader(new Parser(BRANCHED).execute().getRootNode(), "B", "W");
		List<String> moves = new ArrayList<>();
		while (reader.hasNext()) {
			moves.add(values(reader.getNode()));
		}
		assertEquals("[B=aa, W=bb]", moves.toString());
	}

	@Test
	public void theWriterOutputParsesBackToTheSameTree() {
		SGF sgf = new Parser(BRANCHED).execute();
		String written = new Writer(sgf).execute();

		// Writer reproduces the compact input text exactly.
		assertEquals(BRANCHED, written);
		// Writing a re-parsed tree gives the same text again.
		assertEquals(written, new Writer(new Parser(written).execute()).execute());

		SGF made = new SGF();
		made.getRootNode().createProperty("GN", "a;b[c]\\");
		// Each ';', '[', ']' and backslash in a value is written with a backslash in front of it.
		assertTrue(new Writer(made).execute().contains("GN[a\\;b\\[c\\]\\\\]"));
	}
}
