/*
 * Holds the board as a flat grid padded with an EDGE ring and applies Go rules to one stone
 * placement. put and test share one path: the stone is written, its string and liberties are found
 * by flood fill, adjoining opponent strings with no liberty become captures, and suicide and ko
 * are rejected. put then removes the captures and updates the ko record, while test lifts the
 * stone and leaves board and ko record as they were. Go calls setValue and removeValue directly to
 * restore positions without these checks.
 */
package com.evmenex.goban.model.go;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

class Data implements Serializable {

    /**
     * Row-major cells at index y * mUnitSize + x; the first and last rows and columns hold EDGE.
     */
    private Value[] mValues;
    private Coordinate mCoordinateOfKo;
    private Roll mRollOfKo;
    private int mUnitSize;

    Data(int boardSize) {
        // Two extra lines make the border, so a 19 board gives mUnitSize 21 and 441 cells, with
        // playable x and y from 1 to 19.
        mUnitSize = boardSize + 2;
        initValues();
    }

    private void initValues() {
        mValues = new Value[mUnitSize * mUnitSize];
        for (int y = 0; y < mUnitSize; y++) {
            for (int x = 0; x < mUnitSize; x++) {
                if (y == 0 || x == 0 || y == mUnitSize - 1 || x == mUnitSize - 1) {
                    setValue(Coordinate.get(x, y), Value.EDGE);
                } else {
                    setValue(Coordinate.get(x, y), Value.EMPTY);
                }
            }
        }
    }

    public void setValue(Coordinate coordinate, Roll roll) {
        setValue(coordinate, Value.get(roll));
    }

    public void removeValue(Coordinate coordinate) {
        setValue(coordinate, Value.EMPTY);
    }

    public Event put(Coordinate coordinate, Roll roll) throws InvalidStatusException {
        return test(coordinate, roll, true);
    }

    public Event test(Coordinate coordinate, Roll roll) throws InvalidStatusException {
        return test(coordinate, roll, false);
    }

    private Event test(Coordinate coordinate, Roll roll, boolean commit) throws
            InvalidStatusException {
        if (getValue(coordinate) == Value.EDGE) {
            throw InvalidStatusException.get(InvalidStatusException.Type.ERROR);
        }
        if (getValue(coordinate) != Value.EMPTY) {
            throw InvalidStatusException.get(InvalidStatusException.Type.NOT_EMPTY);
        }
        // The stone goes on before isDead so its own string and the neighbours' liberties are
        // judged with it in place.
        setValue(coordinate, Value.get(roll));
        Set<Coordinate> capturedCoordinates = new HashSet<>();
        boolean dead = isDead(coordinate);
        Iterator<Coordinate> iterator = findAroundCoordinates(coordinate).iterator();
        while (iterator.hasNext()) {
            Coordinate c = iterator.next();
            // Only opponent strings touching the new stone can lose their last liberty to it; each
            // is added whole, and the set drops repeats when two neighbours share a string.
            if (getValue(c) == Value.get(roll.inverse()) && isDead(c)) {
                capturedCoordinates.addAll(findStringCoordinates(c));
            }
        }
        // No liberty and nothing taken is suicide; the stone is lifted before throwing so the
        // board is unchanged.
        if (dead && capturedCoordinates.size() == 0) {
            setValue(coordinate, Value.EMPTY);
            throw InvalidStatusException.get(InvalidStatusException.Type.SUICIDE);
        } else if (dead && capturedCoordinates.size() == 1) {
            if (coordinate.equals(mCoordinateOfKo) && roll == mRollOfKo) {
                setValue(coordinate, Value.EMPTY);
                throw InvalidStatusException.get(InvalidStatusException.Type.KO);
            } else if (commit) {
                mCoordinateOfKo = (Coordinate) capturedCoordinates.toArray()[0];
                mRollOfKo = roll.inverse();
            }
        } else if (commit) {
            mCoordinateOfKo = null;
            mRollOfKo = null;
        }
        Event event;
        // A trial lifts the stone again but reports the same captures a real move would take.
        if (!commit) {
            setValue(coordinate, Value.EMPTY);
            event = new Event(roll, coordinate, capturedCoordinates);
        } else {
            iterator = capturedCoordinates.iterator();
            while (iterator.hasNext()) {
                Coordinate c = iterator.next();
                setValue(c, Value.EMPTY);
            }
            event = new Event(roll, coordinate, capturedCoordinates);
        }
        return event;
    }

    /**
     * Clearing the point alone lifts the ban, because equals against null is false in the ko
     * check.
     */
    public void clearKo() {
        mCoordinateOfKo = null;
    }

    public Set<Coordinate> findAllCoordinates(Roll roll) {
        Set<Coordinate> coordinates = new HashSet<>();
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i] == Value.get(roll)) {
                // Decodes the flat index; with mUnitSize 11, index 25 gives (3, 2).
                coordinates.add(Coordinate.get(i % mUnitSize, i / mUnitSize));
            }
        }
        return coordinates;
    }

    private Value getValue(Coordinate coordinate) {
        // Both axes must lie within 0 to mUnitSize - 1; the EDGE ring keeps every neighbour of a
        // playable point inside the array.
        return mValues[mUnitSize * coordinate.getY() + coordinate.getX()];
    }

    private void setValue(Coordinate coordinate, Value value) {
        mValues[mUnitSize * coordinate.getY() + coordinate.getX()] = value;
    }

    /**
     * A string lives while any adjoining cell is EMPTY; EDGE and opponent cells are not liberties.
     */
    private boolean isDead(Coordinate coordinate) {
        for (Coordinate c : findStringAroundCoordinates(coordinate)) {
            if (getValue(c) == Value.EMPTY) {
                return false;
            }
        }
        return true;
    }

    private Set<Coordinate> findAroundCoordinates(Coordinate coordinate) {
        Set<Coordinate> around = new HashSet<>();
        around.add(Coordinate.get(coordinate.getX() + 1, coordinate.getY()));
        around.add(Coordinate.get(coordinate.getX() - 1, coordinate.getY()));
        around.add(Coordinate.get(coordinate.getX(), coordinate.getY() + 1));
        around.add(Coordinate.get(coordinate.getX(), coordinate.getY() - 1));
        return around;
    }

    private Set<Coordinate> findStringCoordinates(Coordinate coordinate) {
        Queue<Coordinate> roots = new LinkedList<>();
        roots.offer(coordinate);
        return findStringCoordinates(roots, new HashSet<Coordinate>());
    }

    /**
     * Breadth-first flood fill over cells of the root's value, recursing once per dequeued cell,
     * so depth grows with string size.
     */
    private Set<Coordinate> findStringCoordinates(Queue<Coordinate> roots, Set<Coordinate>
            string) {
        if (roots.size() != 0) {
            Coordinate rootCoordinate = roots.poll();
            string.add(rootCoordinate);
            Set<Coordinate> around = findAroundCoordinates(rootCoordinate);
            Value rootValue = getValue(rootCoordinate);
            for (Coordinate c : around) {
                if (getValue(c) == rootValue && !string.contains(c)) {
                    roots.offer(c);
                }
            }
            string = findStringCoordinates(roots, string);
        }
        return string;
    }

    /**
     * Gathers each adjoining cell of another value once: empty points, opponent stones and EDGE
     * cells.
     */
    private Set<Coordinate> findStringAroundCoordinates(Coordinate coordinate) {
        Set<Coordinate> around = new HashSet<>();
        Value stringValue = getValue(coordinate);
        for (Coordinate c1 : findStringCoordinates(coordinate)) {
            for (Coordinate c2 : findAroundCoordinates(c1)) {
                if (getValue(c2) != stringValue) {
                    around.add(c2);
                }
            }
        }
        return around;
    }

    @SuppressWarnings("unused")
    private enum Value {
        EMPTY,
        BLACK,
        WHITE,
        EDGE;

        public static Value get(Roll roll) {
            // Any roll other than BLACK, null included, maps to WHITE.
            return (roll == Roll.BLACK) ? BLACK : WHITE;
        }
    }

    public static class InvalidStatusException extends Exception {

        private static HashMap<Type, InvalidStatusException> instances;

        static {
            instances = new HashMap<>();
        }

        private Type mType;

        private InvalidStatusException(Type type) {
            mType = type;
        }

        /**
         * One shared instance per Type, made on first request and returned again afterwards;
         * callers tell errors apart by getType.
         */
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

        public enum Type {
            NOT_EMPTY,
            SUICIDE,
            KO,
            ERROR
        }
    }
}
