/*
 * Walks the main line of a game tree, from the root through each node's first child, and stops at
 * nodes carrying any of the requested property names. Variations beyond the first child are never
 * visited.
 */
package com.evmenex.goban.models.sgf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Reader {
	private Node mRootNode;
	private Node mNode;
	private List<Property> mProperties;
	private List<String> mPropertyNames;
	private Node mCurrentNode;

	public Reader(Node rootNode, String... propertyNames) {
		mRootNode = rootNode;
		mPropertyNames = Arrays.asList(propertyNames);
	}

	public boolean hasNext() {
		boolean found = false;

		if (mCurrentNode == null) {
			mCurrentNode = mRootNode;
		} else if (mCurrentNode.getChildren().size() > 0) {
			mCurrentNode = mCurrentNode.getChildren().get(0);
		} else {
			// At a leaf the walk ends, later calls keep returning false, and the last match stays
			// readable.
			return found;
		}

		List<Property> properties = new ArrayList<Property>();
		for (Property p : mCurrentNode.getProperties()) {
			if (mPropertyNames.contains(p.getName())) {
				properties.add(p);
			}
		}

		if (properties.size() > 0) {
			mNode = mCurrentNode;
			mProperties = properties;
			found = true;
		} else {
			found = hasNext();
		}

		return found;
	}

	public Node getNode() {
		return mNode;
	}

	public List<Property> getProperties() {
		return mProperties;
	}
}
