/*
 * Maps four enum constants to integer ids; getCP turns any id other than 2 or 3, -1 included, into
 * CHINESEALL.
 */
package com.meizu.media.ebook.common.enums;

public enum CP {
    LOCAL(-1),
    CHINESEALL(1),
    CHINAREADING(2),
    DANGDANG(3);

    private int id;

    CP(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static CP getCP(int id) {
        switch(id) {
            case 1:
            default:
                return CHINESEALL;
            case 2:
                return CHINAREADING;
            case 3:
                return DANGDANG;
        }
    }
}
