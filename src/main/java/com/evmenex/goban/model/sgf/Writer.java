/*
 * Turns an SGF tree back into text in the form Parser reads. The root is wrapped in one pair of
 * parentheses, and each node is written as ';' followed by its properties, then its children,
 * depth first.
 */
package com.evmenex.goban.model.sgf;

public class Writer {

    private SGF mSGF;

    public Writer(SGF sgf) {
        mSGF = sgf;
    }

    public String execute() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        append(buffer, mSGF.getRootNode());
        buffer.append(")");
        return buffer.toString();
    }

    private void append(StringBuffer buffer, Node node) {
        buffer.append(";");
        for (Property p : node.getProperties()) {
            append(buffer, p);
        }

        // Parentheses are written only when a node has two or more children. A root with children
        // B[aa] and B[bb] gives "(;(;B[aa])(;B[bb]))", while one child gives "(;;B[aa])".
        boolean braces = (node.getChildren().size() > 1);

        for (Node n : node.getChildren()) {
            if (braces) {
                buffer.append("(");
            }
            append(buffer, n);
            if (braces) {
                buffer.append(")");
            }
        }
    }

    private void append(StringBuffer buffer, Property property) {
        buffer.append(property.getName());
        buffer.append("[");
        // Only the value is escaped; the name is written as it is.
        buffer.append(escape(property.getValue()));
        buffer.append("]");
    }

    private String escape(String value) {
        // The backslash and these five characters each get a backslash before them, so Parser
        // reads them as part of the value.
        return value.replace("\\", "\\\\").replace(";", "\\;").replace("(", "\\(").
                replace("[", "\\[").replace(")", "\\)").replace("]", "\\]");
    }
}
