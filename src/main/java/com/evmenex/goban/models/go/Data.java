/*
 * Holds one Go board as a flat array of cells with a one-cell EDGE border, so a 19-line board uses
 * a 21 by 21 array and neighbour lookups stay inside it. put applies a move and test only probes
 * it, and both run the same routine. That routine places the stone, finds captures by
 * flood-filling strings and checking for empty neighbours, then checks suicide and ko. Ko state
 * lives in two fields that a committed move sets or clears and that clearKo resets. Stones written
 * with the public setValue skip all of these checks.
 */
package com.evmenex.goban.models.go;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/*
    Data
    盤面のデータ,
    空のとき:0, 黒石のとき:1, 白石のとき:2
    盤面のそとは3(EDGE)となる
    [x, y] ex: [1,1] は左上の石

    実際の保存データは一次配列, インデックスは盤面の左上から右下へ数える
    左上から0, 1, 2, .... なので f(x, y) は
    mUnitSize * y + x

    Data<---Go
 */
class Data implements Serializable
{
    /**
     * Side length including the border, boardSize + 2; playing coordinates run from 1 to boardSize
     * on each axis.
     */
    private int mUnitSize;

    private Value[] mValues;

    /**
     * Point of the last committed single-stone capture; a move there by mRollOfKo that leaves its
     * own stone without liberties and again takes exactly one stone is rejected. null when no ko
     * is pending.
     */
    private Coordinate mCoordinateOfKo;

    private Roll mRollOfKo;

    public static class InvalidStatusException extends Exception {
        /**
         * One shared exception per Type, created on first request, so repeated rejections allocate
         * nothing; callers read getType to learn why a move failed.
         */
        private static HashMap<Type, InvalidStatusException> instances = new HashMap<>();

        private Type mType;

        /**
         * Exception types.
         */
        public enum Type {
            NOT_EMPTY, SUICIDE, KO, ERROR
        }

        private InvalidStatusException(Type type) {
            mType = type;
        }

        public static InvalidStatusException get(Type type) {
            InvalidStatusException e = instances.get(type);
            if (e == null) {
                e = new InvalidStatusException(type);
                instances.put(type, e);
            }
            return e;
        }

        public Type getType() {
            return mType;
        }
    }

    /*
     * ボードデータの各値
     * ユーザには未公開（外部から本値を取得できない）
     */
    private enum Value
    {
        EMPTY, BLACK, WHITE, EDGE;

        /**
         * Any roll other than BLACK maps to WHITE.
         */
        public static Value get(Roll roll) {
            return (roll == Roll.BLACK) ? BLACK : WHITE;
        }
    }

    Data(int boardSize) {
        mUnitSize = boardSize + 2;
        initValues();
    }

    private void initValues() {
        mValues = new Value[mUnitSize * mUnitSize];

        //外周を EDGE、内側を EMPTY で初期化する
        for(int y = 0; y < mUnitSize; y++) {
            for(int x = 0; x < mUnitSize; x++) {
                // Example for a 9-line board: the unit size is 11, so rows and columns 0 and 10
                // become EDGE and 1 to 9 become EMPTY.
                if(y == 0 || x == 0 || y == mUnitSize - 1 || x == mUnitSize - 1) {
                    setValue(Coordinate.get(x, y), Value.EDGE);
                }
                else {
                    setValue(Coordinate.get(x, y), Value.EMPTY);
                }
            }
        }
    }

    /**
     * 打ち手を配置する
     * @param coordinate 配置座標
     * @param roll 打ち手
     */
    public void setValue(Coordinate coordinate, Roll roll) {
        setValue(coordinate, Value.get(roll));
    }

    /**
     * 石を削除する
     * @param coordinate 対象座標
     */
    public void removeValue(Coordinate coordinate) {
        setValue(coordinate, Value.EMPTY);
    }

    public Event put(Coordinate coordinate, Roll roll) throws InvalidStatusException {
        return test(coordinate, roll, true);
    }

    /**
     * 盤面を変更せずに、指定座標に打てるかを試す
     *
     * @param coordinate 配置座標.
     * @param roll 配置するロールタイプ.
     *
     * @return 打った場合の情報（取れる石を含む）
     *
     * @throws InvalidStatusException 打てない場合
     */
    public Event test(Coordinate coordinate, Roll roll) throws InvalidStatusException {
        return test(coordinate, roll, false);
    }

    /**
     * 打ち手を置くことを試行する
     *
     * @param coordinate 対象座標
     * @param roll 打ち手
     * @param commit true なら盤面に反映する
     * @return 打った手の情報（取った石を含む）
     */
    private Event test(Coordinate coordinate, Roll roll, boolean commit) throws InvalidStatusException {
        //盤外、または空でない座標には打てない
        if (getValue(coordinate) == Value.EDGE) {
            // EDGE is tested before the non-empty check because an EDGE cell is also non-empty and
            // would otherwise report NOT_EMPTY.
            throw InvalidStatusException.get(InvalidStatusException.Type.ERROR);
        }
        if(getValue(coordinate) != Value.EMPTY) {
            throw InvalidStatusException.get(InvalidStatusException.Type.NOT_EMPTY);
        }
        // The stone is placed before any liberty check so that isDead and the neighbour scans see
        // the board as it would be after the move; every later exit that rejects the move or only
        // probes it must clear the cell again.
        setValue(coordinate, Value.get(roll));

        // The own string's liberties are judged before any captures are removed, so a stone that
        // fills its last liberty reads as dead here even when it captures.
        boolean dead = isDead(coordinate);
        Set<Coordinate> capturedCoordinates = new HashSet<>();

        Iterator<Coordinate> iterator = findAroundCoordinates(coordinate).iterator();
        while(iterator.hasNext()) {
            Coordinate c = iterator.next();
            //隣の相手の石が死んでいれば、その連を取る
            if(getValue(c) == Value.get(roll.inverse())) {
                if(isDead(c)) {
                    // Captures go into a set, so two neighbours that belong to the same enemy
                    // string add its stones only once.
                    capturedCoordinates.addAll(findStringCoordinates(c));
                }
            }
        }

        //互いに死ぬとき(dead == true && other dead != 0)は自殺手にならない
        if(dead && capturedCoordinates.size() == 0) {
            // Dead with nothing captured is suicide; the temporary stone is removed before
            // throwing, so the board is left unchanged.
            setValue(coordinate, Value.EMPTY);
            throw InvalidStatusException.get(InvalidStatusException.Type.SUICIDE);
        }
        // Ko candidate: the new stone has no liberties of its own and takes exactly one stone.
        // Example: black at (4,3) takes a lone white at (5,3); the commit records (5,3) with
        // WHITE, so an immediate white play at (5,3) that again takes only that black stone throws
        // KO.
        if(dead && capturedCoordinates.size() == 1) {
            //コウの判定
            if (coordinate.equals(mCoordinateOfKo) && roll == mRollOfKo) {
                setValue(coordinate, Value.EMPTY);
                throw InvalidStatusException.get(InvalidStatusException.Type.KO);
            }
            if (commit) {
                mCoordinateOfKo = (Coordinate)capturedCoordinates.toArray()[0];
                mRollOfKo = roll.inverse();
            }
        } else {
            //コウの情報をクリアする
            if (commit) {
                // Any other committed move cancels the pending ko; a probe leaves it untouched.
                mCoordinateOfKo = null;
                mRollOfKo = null;
            }
        }

        Event event;

        if(!commit) {
            //試行のみなので置いた石を戻す
            setValue(coordinate, Value.EMPTY);

            // A probe reports the captures it would make but leaves the enemy stones on the board.
            event = new Event(roll, coordinate, capturedCoordinates);
        }
        else {
            // On commit the placed stone stays and each captured cell is emptied.
            iterator = capturedCoordinates.iterator();

            while(iterator.hasNext()) {
                Coordinate c = iterator.next();
                setValue(c, Value.EMPTY);
            }

            event = new Event(roll, coordinate, capturedCoordinates);
        }

        return event;
    }

    public void clearKo() {
        // Only the coordinate is cleared; once it is null the equals check in test cannot match,
        // so the stored roll no longer has any effect.
        mCoordinateOfKo = null;
    }

    /**
     * roll の石がある座標をすべて返す
     *
     * @param roll 対象Roll
     *
     * @return roll の石がある座標の集合
     */
    public Set<Coordinate> findAllCoordinates(Roll roll) {
        HashSet<Coordinate> coordinates = new HashSet<>();

        for(int i = 0; i < mValues.length; i++)
        {
            if(mValues[i] == Value.get(roll)) {
                // The flat index converts back to x and y; with unit size 11, index 23 gives x = 1
                // and y = 2.
                coordinates.add(Coordinate.get(i % mUnitSize, i / mUnitSize));
            }
        }

        return coordinates;
    }

    /*
     * 座標から値を取得する
     */
    private Value getValue(Coordinate coordinate) {
        // The flat index is y * mUnitSize + x, so both coordinates must lie between 0 and
        // mUnitSize - 1.
        return mValues[mUnitSize * coordinate.getY() + coordinate.getX()];
    }

    /*
     * 座標に値をセットする
     */
    private void setValue(Coordinate coordinate, Value value) {
        mValues[mUnitSize * coordinate.getY() + coordinate.getX()] = value;
    }

    /*
    指定座標の石を含む連に呼吸点（空点）がなければ死んでいる。
     */
    private boolean isDead(Coordinate coordinate) {
        for(Coordinate c : findStringAroundCoordinates(coordinate)) {
            // Only EMPTY counts as a liberty; enemy stones and EDGE cells in the surrounding set
            // do not.
            if(getValue(c) == Value.EMPTY) {
                return false;
            }
        }

        return true;
    }

    /*
    指定座標の上下左右4つの座標を返す
     */
    private Set<Coordinate> findAroundCoordinates(Coordinate coordinate) {
        HashSet<Coordinate> around = new HashSet<>();

        // Because of the border, all four neighbours of a playing point are inside the array.
        around.add(Coordinate.get(coordinate.getX() + 1, coordinate.getY()));
        around.add(Coordinate.get(coordinate.getX() - 1, coordinate.getY()));
        around.add(Coordinate.get(coordinate.getX(), coordinate.getY() + 1));
        around.add(Coordinate.get(coordinate.getX(), coordinate.getY() - 1));

        return around;
    }

    /*
    Searches for strings in the point given.
     */
    private Set<Coordinate> findStringCoordinates(Coordinate coordinate) {
        Queue<Coordinate> roots = new LinkedList<>();
        roots.offer(coordinate);

        return findStringCoordinates(roots, new HashSet<>());
    }

    /*
    roots から同じ値でつながる座標をたどり、連の座標を返す
     */
    private Set<Coordinate> findStringCoordinates(Queue<Coordinate> roots, Set<Coordinate> string) {
        // Breadth-first walk written as recursion: each call takes one queued point, adds it to
        // the string and queues same-valued neighbours not yet in the set. A point can be queued
        // twice before it is visited, and the set absorbs the repeat.
        if(roots.size() != 0) {
            Coordinate rootCoordinate = roots.poll();
            string.add(rootCoordinate);

            Set<Coordinate> around = findAroundCoordinates(rootCoordinate);
            Value rootValue = getValue(rootCoordinate);

            for(Coordinate c : around) {
                //同じ値で未訪問の座標だけたどる
                if(getValue(c) == rootValue) {
                    if(!string.contains(c)) {
                        roots.offer(c);
                    }
                }
            }

            string = findStringCoordinates(roots, string);
        }

        return string;
    }

    /*
    連を囲む（連と異なる値の）座標を返す.
     */
    private Set<Coordinate> findStringAroundCoordinates(Coordinate coordinate) {
        Set<Coordinate> around = new HashSet<>();
        Set<Coordinate> coordinates;

        Value stringValue = getValue(coordinate);
        coordinates = findStringCoordinates(coordinate);

        for(Coordinate c1 : coordinates) {
            for(Coordinate c2 : findAroundCoordinates(c1)) {
                // Collects every neighbour whose value differs from the string's value: empty
                // points, enemy stones and border cells.
                if(getValue(c2) != stringValue) {
                    around.add(c2);
                }
            }
        }

        return around;
    }
}
