/*
 * Maps package kinds to fixed integer codes 0 to 3 and back.
 */
package com.meizu.statsapp.v3;

public enum PkgType {
    APP(0),
    GAME(1),
    FLYME_TV(2),
    PAD(3);

    private int typeValue;

    private PkgType(int typeValue) {
        this.typeValue = typeValue;
    }

    public static PkgType fromValue(int value) {
        // Any value outside 0 to 3 yields null, so callers must check for it.
        return value == 0 ? APP : (value == 1 ? GAME : (value == 2 ? FLYME_TV : (value == 3 ? PAD : null)));
    }

    public int value() {
        return this.typeValue;
    }
}
