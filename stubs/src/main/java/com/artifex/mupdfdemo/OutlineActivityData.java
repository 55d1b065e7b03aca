// Stand-in for the MuPDF engine (native, not available): the outline of the open document.
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    private static OutlineActivityData ourSingleton;

    public static void set(OutlineActivityData data) {
        ourSingleton = data;
    }

    public static OutlineActivityData get() {
        return ourSingleton;
    }
}
