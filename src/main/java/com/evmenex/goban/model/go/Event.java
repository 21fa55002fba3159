/*
 * Records one accepted move: the colour, the point played and the opponent stones it took. Go
 * keeps these on its undo and redo stacks to rewrite the board in either direction.
 */
package com.evmenex.goban.model.go;

import java.io.Serializable;
import java.util.Set;

public class Event implements Serializable {

    private Roll mRoll;
    private Coordinate mCoordinate;
    private Set<Coordinate> mCapturedCoordinates;

    Event(Roll roll, Coordinate coordinate, Set<Coordinate> capturedCoordinates) {
        mRoll = roll;
        mCoordinate = coordinate;
        mCapturedCoordinates = capturedCoordinates;
    }

    public Roll getRoll() {
        return mRoll;
    }

    public Coordinate getCoordinate() {
        return mCoordinate;
    }

    public Set<Coordinate> getCapturedCoordinates() {
        return mCapturedCoordinates;
    }
}
