/*
 * Renders an SGF tree as text, wrapping the whole tree in one pair of parentheses. Each node
 * writes a semicolon and its properties, and a node with several children wraps each child's
 * subtree in its own parentheses.
 */
package com.evmenex.goban.models.sgf;

public class Writer {
	private SGF mSGF;

	public Writer(SGF sgf) {
		mSGF = sgf;
	}

	public String execute() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		append(sb, mSGF.getRootNode());
		sb.append(")");
		return sb.toString();
	}

	private void append(StringBuffer sb, Node node) {
		boolean branching = true;

		sb.append(";");
		for (Property p : node.getProperties()) {
			append(sb, p);
		}

		branching = node.getChildren().size() > 1;
		for (Node n : node.getChildren()) {
			if (branching) {
				sb.append("(");
			}
			append(sb, n);
			if (branching) {
				sb.append(")");
			}
		}
	}

	private void append(StringBuffer sb, Property property) {
		sb.append(property.getName());
		sb.append("[");
		sb.append(escape(property.getValue()));
		sb.append("]");
	}

	/**
	 * Backslashes the SGF delimiters, and the backslash itself, so that Parser treats them as text.
	 */
	private String escape(String value) {
		// Backslashes are doubled first, so the escapes added by later replacements are not
		// doubled again. For example, a]b becomes a\]b.
		return value
				.replace("\\", "\\\\")
				.replace(";", "\\;")
				.replace("(", "\\(")
				.replace("[", "\\[")
				.replace(")", "\\)")
				.replace("]", "\\]");
	}
}
