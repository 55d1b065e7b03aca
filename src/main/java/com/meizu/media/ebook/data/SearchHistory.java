/*
 * DBFlow model of a searched word and its time; loadHistorylist returns every row sorted by time,
 * largest first.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class SearchHistory extends BaseModel {
    public long id;
    public String word;
    public long time;

    public static List<SearchHistory> loadHistorylist()
    {
        return new Select().from(SearchHistory.class).orderBy(SearchHistory_Table.time,false).queryList();
    }
}
