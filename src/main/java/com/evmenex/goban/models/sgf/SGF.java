/*
 * Wraps the root of a game-record tree and names the two-letter property identifiers used
 * elsewhere. Java serialization stores the tree as SGF text: writeExternal renders it with Writer,
 * and readExternal parses that text back with Parser. A round trip therefore keeps only what
 * Writer emits and Parser reads.
 */
package com.evmenex.goban.models.sgf;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SGF implements Externalizable {
	public static final String ADD_BLACK = "AB";
	public static final String ADD_WHITE = "AW";
	public static final String ANNOTATION = "AN";
	public static final String BLACK_PLAYER = "PB";
	public static final String BLACK_RANK = "BR";
	public static final String BLACK_TEAM = "BT";
	public static final String COPYRIGHT = "CP";
	public static final String DATE = "DT";
	public static final String EVENT = "EV";
	public static final String GAME_COMMENT = "GC";
	public static final String GAME_NAME = "GN";
	public static final String HANDICAP = "HA";
	public static final String KOMI = "KM";
	public static final String MOVE_BLACK = "B";
	public static final String MOVE_WHITE = "W";
	public static final String OPENING = "ON";
	public static final String PLACE = "PC";
	public static final String RESULT = "RE";
	public static final String ROUND = "RO";
	public static final String RULES = "RU";
	public static final String SIZE = "SZ";
	public static final String SOURCE = "SO";
	public static final String TIME = "TM";
	public static final String USER = "US";
	public static final String WHITE_PLAYER = "PW";
	public static final String WHITE_RANK = "WR";
	public static final String WHITE_TEAM = "WT";

	/**
	 * Not final, because readExternal swaps in a parsed root.
	 */
	private Node mRootNode;

	/**
	 * Externalizable needs this public no-argument constructor, and readExternal then replaces the
	 * empty root it creates.
	 */
	public SGF() {
		mRootNode = new Node(null);
	}

	public Node getRootNode() {
		return mRootNode;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		String content = (String) input.readObject();

		Parser parser = new Parser(content);
		// The temporary SGF returned by Parser is discarded once its root node is taken over.
		mRootNode = parser.execute().mRootNode;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		Writer writer = new Writer(this);
		String content = writer.execute();

		output.writeObject(content);
	}
}
