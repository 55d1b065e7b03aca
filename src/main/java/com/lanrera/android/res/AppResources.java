/*
 * Holds a fixed integer style identifier in nested constant classes.
 */
package com.lanrera.android.res;

public final class AppResources {

    public static final class StyleIds {
        public static final int style = 2131361794;

    }
}
