package com.evmenex.goban.models.sgf;

/**
 * One property of a node: a name such as "B" and its value, such as "dd".
 */
public class Property {
	private String mName;
	private String mValue;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}
}
