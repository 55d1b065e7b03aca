/*
 * Holds two custom permission names as constants, so code can refer to them without repeating the
 * literals.
 */
package com.meizu.media.ebook;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.meizu.media.ebook.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.meizu.media.ebook.push.permission.MESSAGE";
    }
}
