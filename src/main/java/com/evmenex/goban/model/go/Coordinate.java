/*
 * Interns board points so that each (x, y) pair is built once and the same object is returned on
 * later calls. The cache key and hashCode share the formula y * 10000 + x, so (3, 2) gives 20003,
 * and equals compares both axes. The key stays distinct only while x is below 10000.
 */
package com.evmenex.goban.model.go;

import java.io.Serializable;
import java.util.HashMap;

public class Coordinate implements Serializable {

    private static transient HashMap<Integer, Coordinate> cache;

    private int mX;
    private int mY;

    static {
        cache = new HashMap<>();
    }

    private Coordinate(int x, int y) {
        mX = x;
        mY = y;
    }

    public static Coordinate get(int x, int y) {
        int index = y * 10000 + x;
        Coordinate c = cache.get(index);
        if (c == null) {
            c = new Coordinate(x, y);
            cache.put(index, c);
        }
        return c;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Coordinate that = (Coordinate) o;

        if (mX != that.mX) {
            return false;
        }
        return mY == that.mY;

    }

    @Override
    public int hashCode() {
        return mY * 10000 + mX;
    }
}
