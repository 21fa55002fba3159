/*
 * Immutable board point shared through a static map keyed by y * 10000 + x, so get returns the
 * same instance for the same pair and callers may compare with either == or equals. hashCode uses
 * the same formula, so hashed sets agree with the cache key.
 */
package com.evmenex.goban.models.go;

import java.io.Serializable;
import java.util.HashMap;

/*
    Coordinate
    x, y の情報を持つクラス
    x, y は代入時点で固定され、後から変更することはできない。

    インスタンスは外部からコンストラクタで生成することはできず,
    Coordinate.get(x, y) で取得する。
    get を行うと内部キャッシュにあるかどうかチェックされ、なければ新しくインスタンスが生成される。
 */
public class Coordinate implements Serializable
{
    private static transient HashMap<Integer, Coordinate> cache = new HashMap<>();

    private int mX;

    private int mY;

    private Coordinate(int x, int y) {
        mX = x;
        mY = y;
    }

    public static Coordinate get(int x, int y) {
        // For example, x = 3 and y = 2 give the key 20003.
        int index = y * 10000 + x;
        Coordinate c = cache.get(index);

        if(c == null) {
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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coordinate that = (Coordinate) o;

        if (mX != that.mX) return false;
        if (mY != that.mY) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mY * 10000 + mX;
    }
}
