package com.evmenex.goban.model.go;

/**
 * The two colours; inverse gives the opponent.
 */
public enum Roll {
    BLACK,
    WHITE;

    public Roll inverse() {
        return this == BLACK ? WHITE : BLACK;
    }
}
