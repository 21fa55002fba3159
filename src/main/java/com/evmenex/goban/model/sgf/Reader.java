/*
 * Walks the main line of an SGF tree from a given root, always taking the first child, and stops
 * at each node that holds at least one of the named properties. hasNext advances to the next such
 * node, and getNode and getProperties then return that node and its matching properties in node
 * order.
 */
package com.evmenex.goban.model.sgf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Reader {
    private Node mRootNode;
    private Node mCurrentNode;
    private Node mNode;
    private List<Property> mProperties;
    private List<String> mPropertyNames;

    public Reader(Node rootNode, String... propertyNames) {
        mRootNode = rootNode;
        mPropertyNames = Arrays.asList(propertyNames);
    }

    public boolean hasNext() {

        boolean has = false;

        // The first call examines the root itself before moving to any child.
        if (mCurrentNode == null) {
            mCurrentNode = mRootNode;
        } else {
            if (mCurrentNode.getChildren().size() <= 0) {
                // Once a leaf is reached, mCurrentNode stays there, so later calls keep returning
                // false and the getters keep the last match.
                return has;
            } else {
                mCurrentNode = mCurrentNode.getChildren().get(0);
            }
        }

        List<Property> properties = new ArrayList<>();
        for (Property p : mCurrentNode.getProperties()) {
            if (mPropertyNames.contains(p.getName())) {
                properties.add(p);
            }
        }

        if (properties.size() > 0) {
            mNode = mCurrentNode;
            mProperties = properties;
            has = true;
        } else {
            // Nodes with no matching property are skipped by recursion, one nested call for each
            // skipped node.
            has = hasNext();
        }

        return has;
    }

    public Node getNode() {
        return mNode;
    }

    public List<Property> getProperties() {
        return mProperties;
    }
}
