/*
 * Plain holder for one listed game, filled and read through setters and getters with no checks, so
 * any field may be null. It is Serializable because the list screen hands it to the board screen
 * as the "info" intent extra.
 */
package com.evmenex.goban.models.kifu;

import java.io.Serializable;

/**
 * One game as a site lists it: the players, event, date, result and the URL of its SGF.
 */
public class Info implements Serializable {
	private String mBlackPlayer;
	private String mWhitePlayer;
	private String mEvent;
	private String mDate;
	/**
	 * Kept in its raw form, such as "B+R"; the info dialog turns it into words.
	 */
	private String mResult;
	private String mUrl;

	public String getBlackPlayer() {
		return mBlackPlayer;
	}

	public void setBlackPlayer(String blackPlayer) {
		mBlackPlayer = blackPlayer;
	}

	public String getWhitePlayer() {
		return mWhitePlayer;
	}

	public void setWhitePlayer(String whitePlayer) {
		mWhitePlayer = whitePlayer;
	}

	public String getEvent() {
		return mEvent;
	}

	public void setEvent(String event) {
		mEvent = event;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
