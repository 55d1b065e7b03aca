package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * 空条目，仅用作搜索列表中的标记
 */
public class SearchItemMarker implements ListItem {
}
