/*
 * Holds one node of a game-record tree: ordered properties, ordered children and a weak link back
 * to the parent. The constructor is package-private, so outside code adds nodes through
 * createChildNode, which attaches each child as it is created. getProperties and getChildren
 * return the live lists.
 */
package com.evmenex.goban.models.sgf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Node {
	private List<Property> mProperties;
	private List<Node> mChildren;
	/**
	 * This link is weak so children never keep their parent alive. getParent returns null for the
	 * root and after the parent has been collected.
	 */
	private WeakReference<Node> mParent;

	Node(Node parent) {
		mProperties = new ArrayList<Property>();
		mChildren = new ArrayList<Node>();
		mParent = new WeakReference<Node>(parent);
	}

	public Node createChildNode() {
		Node child = new Node(this);
		mChildren.add(child);
		return child;
	}

	public void removeChildNode(Node node) {
		mChildren.remove(node);
	}

	public void removeAllChildNodes() {
		mChildren.clear();
	}

	public Property createProperty(String name, String value) {
		Property property = new Property();
		mProperties.add(property);
		property.setName(name);
		property.setValue(value);
		return property;
	}

	public void removeProperty(Property property) {
		mProperties.remove(property);
	}

	public void removeAllProperties() {
		mProperties.clear();
	}

	public List<Property> getProperties() {
		return mProperties;
	}

	public Node getParent() {
		return mParent.get();
	}

	public List<Node> getChildren() {
		return mChildren;
	}
}
