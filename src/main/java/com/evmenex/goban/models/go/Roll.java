/*
 * The two players; inverse gives the opponent of either one.
 */
package com.evmenex.goban.models.go;

//打ち手の種別（黒・白）
public enum Roll
{
    BLACK, WHITE;

    public Roll inverse() {
        return (this == BLACK) ? WHITE : BLACK;
    }
}
