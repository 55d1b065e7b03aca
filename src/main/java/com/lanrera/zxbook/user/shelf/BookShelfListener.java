package com.lanrera.zxbook.user.shelf;

import java.util.List;

/**
 * Told of shelf changes by BookShelfManager, on the main thread; a listener overrides what it needs.
 */
public interface BookShelfListener {
    /**
     * Records were added (added true) or removed (added false).
     */
    default void onRecordsChanged(boolean added, List<BookShelfRecord> records) {
    }

    /**
     * Stored records changed: folder, reading position, chapter count.
     */
    default void onRecordsUpdated(List<BookShelfRecord> records) {
    }

    /**
     * The whole shelf after a sync or a change of user.
     */
    default void onRecordsLoaded(List<BookShelfRecord> records) {
    }

    default void onSyncFailed() {
    }
}
