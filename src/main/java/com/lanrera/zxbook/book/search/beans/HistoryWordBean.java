package com.lanrera.zxbook.book.search.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The words searched before, newest first, as stored in the preferences.
 */
public class HistoryWordBean {
    public List<String> keywords = new ArrayList<>();
}
