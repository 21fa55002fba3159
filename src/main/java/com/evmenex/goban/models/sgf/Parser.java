package com.evmenex.goban.models.sgf;

import com.evmenex.util.StringUtil;

import java.util.Stack;

/**
 * Scans the text with a window starting at mCurrentPosition of mLength characters. The last
 * character of the window decides the action, and the window grows until a delimiter is seen.
 * Inside a value only the closing ']' is one, so ';', '(' and ')' there are text.
 */
public class Parser {
	private String mContent;
	private int mCurrentPosition;
	private int mLength;

	public Parser(String content) {
		mContent = content;
		mCurrentPosition = 0;
		mLength = 1;
	}

	private void nextRange() {
		mCurrentPosition += mLength;
		mLength = 1;
	}

	private void expandRange() {
		mLength++;
	}

	private boolean isEnd() {
		// This is true once the window runs past the text, so the final character is still
		// examined.
		return mCurrentPosition + mLength > mContent.length();
	}

	private String getContentOfCurrentRange() {
		// Trimming strips surrounding whitespace from names and values.
		return mContent.substring(mCurrentPosition, mCurrentPosition + mLength).trim();
	}

	public SGF execute() {
		SGF sgf = new SGF();

		Node aNode = null;
		Property aProperty = null;
		Property aPreviousProperty = null;
		Stack<Node> branch = new Stack<Node>();

		while (!isEnd()) {
			String current = getContentOfCurrentRange();

			// Growing the window by two keeps the escaped character from acting as a delimiter.
			// The backslash stays in the value.
			if (current.endsWith("\\")) {
				// skip the escaped character
				expandRange();
				expandRange();
			} else if (aProperty == null && current.endsWith("(")) {
				// The node is pushed so that ")" returns to it, and the next ";" then starts a
				// sibling branch. The outermost "(" has no node, so nothing is pushed.
				if (aNode != null) {
					branch.push(aNode);
				}
				nextRange();
			} else if (aProperty == null && current.endsWith(";")) {
				if (aNode == null) {
					aNode = sgf.getRootNode();
				} else {
					aNode = aNode.createChildNode();
				}
				nextRange();
			} else if (current.endsWith("[")) {
				if (aNode == null) {
					throw new IllegalStateException();
				} else if (aProperty != null) {
					expandRange();
				} else {
					aProperty = aNode.createProperty(current.substring(0, current.length() - 1), null);
					// A value with no name reuses the previous name: in AB[aa][bb], the second
					// property is also AB.
					if (StringUtil.isBlank(aProperty.getName()) && aPreviousProperty != null) {
						aProperty.setName(aPreviousProperty.getName());
					}
					nextRange();
				}
			} else if (current.endsWith("]")) {
				if (aProperty == null) {
					throw new IllegalStateException();
				}
				aProperty.setValue(current.substring(0, current.length() - 1));
				aPreviousProperty = aProperty;
				aProperty = null;
				nextRange();
			} else if (aProperty == null && current.endsWith(")")) {
				// A ")" with an empty stack ends parsing, and any remaining text is ignored.
				if (branch.isEmpty()) {
					break;
				}
				aNode = branch.pop();
				nextRange();
			} else {
				expandRange();
			}
		}

		return sgf;
	}
}
