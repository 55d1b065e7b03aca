/*
 * A Book with an optional stat; holders skip exposure and click counting when the stat is null.
 */
package com.lanrera.zxbook.book.list.e;

import android.support.annotation.Nullable;

import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.list.Book;
import com.lanrera.zxbook.book.list.Book;

public class BookItem extends Book {
    @Nullable public ItemStat stat;
}
