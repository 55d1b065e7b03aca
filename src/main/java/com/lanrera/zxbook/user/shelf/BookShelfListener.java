package com.lanrera.zxbook.user.shelf;

import java.util.List;

/**
 * Told of shelf changes by BookShelfManager, on the main thread except onRecordsLoaded.
 */
public interface BookShelfListener {
    /**
     * Records were added (added true) or removed (added false).
     */
    void onRecordsChanged(boolean added, List<BookShelfRecord> records);

    /**
     * Stored records changed: folder, reading position, chapter count.
     */
    void onRecordsUpdated(List<BookShelfRecord> records);

    /**
     * The whole shelf after a sync or a change of user.
     */
    void onRecordsLoaded(List<BookShelfRecord> records);

    void onSyncFailed();
}
