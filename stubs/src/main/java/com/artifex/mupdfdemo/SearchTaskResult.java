// Stand-in for the MuPDF engine (native, not available): the last text search result.
package com.artifex.mupdfdemo;

public class SearchTaskResult {
    private static SearchTaskResult ourSingleton;

    public static void set(SearchTaskResult result) {
        ourSingleton = result;
    }

    public static SearchTaskResult get() {
        return ourSingleton;
    }
}
