/*
 * Immutable record of one accepted move: who played, where, and which stones it removed. Go stacks
 * these for undo and redo, which replay the placement and restore or remove the captured set. The
 * captured set is stored exactly as passed in, without copying.
 */
package com.evmenex.goban.models.go;

import java.io.Serializable;
import java.util.Set;

/**
 * 打ち手情報
 */
public class Event implements Serializable
{
    //打ち手種別
    private Roll mRoll;

    //打った座標
    private Coordinate mCoordinate;

    //この手で取った石の座標
    private Set<Coordinate> mCapturedCoordinates;

    Event(Roll roll, Coordinate coordinate, Set<Coordinate> capturedCoordinates) {
        mRoll = roll;
        mCoordinate = coordinate;
        mCapturedCoordinates = capturedCoordinates;
    }

    /**
     * 打ち手を取得する。
     */
    public Roll getRoll() {
        return mRoll;
    }

    /**
     * 打ち手の座標を取得する。
     */
    public Coordinate getCoordinate() {
        return mCoordinate;
    }

    /**
     * この手で取った石の座標を取得する。
     */
    public Set<Coordinate> getCapturedCoordinates() {
        return mCapturedCoordinates;
    }
}
