/*
 * Presents several cursors as one: the rows of cursors[0] come first, then those of cursors[1] and
 * so on, with null entries skipped. Columns always come from the primary cursor. While another
 * cursor is active, each column index is translated by name into that cursor's own index, and the
 * mapping is rebuilt whenever a move switches cursors. deactivate, close, requery and observer
 * registration fan out to every non-null cursor, and an internal observer resets the position to
 * -1 on any change.
 */
package com.meizu.media.common.utils;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;

public class ComboCursor extends AbstractCursor {

    private Cursor[] cursors;
    private Cursor primaryCursor;
    /**
     * Holds the cursor that contains the current row; it is null after a move beyond all rows.
     */
    private Cursor activeCursor;
    private DataSetObserver observer = new ComboCursorObserver(this);

    /**
     * For each primary column, the matching index in activeCursor, or -1 when that cursor has no
     * column of that name.
     */
    private int[] columnIndexes;

    // Resets the position whenever any of the wrapped cursors changes
    private static class ComboCursorObserver extends DataSetObserver {

        final ComboCursor owner;

        ComboCursorObserver(ComboCursor owner) {
            this.owner = owner;
        }

        @Override
        public void onChanged() {
            // -1 puts AbstractCursor's position before the first row, so callers must move again
            // after the underlying data changes.
            owner.mPos = -1;
        }

        @Override
        public void onInvalidated() {
            owner.mPos = -1;
        }

    }

    /**
     * cursors[primary] must be non-null because it defines the columns. Column indexes are first
     * built against cursors[0] when it is non-null.
     */
    public ComboCursor(Cursor[] cursors, int primary) {
        this.cursors = cursors;
        this.primaryCursor = cursors[primary];
        // Starting with cursors[0] lets the column mapping be ready before the first move; if it
        // is null, the mapping stays all zeros until a move selects a cursor.
        activeCursor = cursors[0];
        for (int i = 0; i < this.cursors.length; i++) {
            if (this.cursors[i] != null)
                this.cursors[i].registerDataSetObserver(observer);
        }
        // Sized from the primary cursor, because getColumnNames always reports the primary's
        // columns.
        columnIndexes = new int[primaryCursor.getColumnCount()];
        if (activeCursor != null)
            updateColumnIndexes();
    }

    @Override
    public int getCount() {
        int c = 0;
        // Recomputed on every call from the live counts, so it follows the wrapped cursors after
        // they change.
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                c += cursors[i].getCount();
            }
        }
        return c;
    }

    private void updateColumnIndexes() {
       int i = 0;
       for (String name: getColumnNames()) {
           columnIndexes[i++] = activeCursor.getColumnIndex(name);
       }
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // AbstractCursor calls onMove for each positioning; the mapping is rebuilt only when the
        // move lands in a different cursor.
        final Cursor old = this.activeCursor;
        final boolean moved = onMoveInternal(oldPosition, newPosition);
        if (old != activeCursor && activeCursor != null){
            updateColumnIndexes();
        }
        return moved;
    }

    public boolean onMoveInternal(int oldPosition, int newPosition) {
    	// Walks the cursors, adding up counts until newPosition falls inside one. With counts 3
    	// and 5, position 4 selects cursors[1] at its local row 1. A position past the total
    	// leaves activeCursor null and returns false.
    	activeCursor = null;
        int c = 0;
        int i = 0;
        for (int n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                if (newPosition < c + (cursors[i].getCount())) {
                    activeCursor = cursors[i];
                    break;
                }
                c += cursors[i].getCount();
            }
        }
        return activeCursor != null ? activeCursor.moveToPosition(newPosition - c) : false;
    }

    private int resolveColumnIndex(int columnIndex) {
        // The primary cursor's own indexes are passed through unchanged.
        return activeCursor != primaryCursor ? columnIndexes[columnIndex] : columnIndex;
    }

    @Override
    public String getString(int column) {
        return activeCursor.getString(resolveColumnIndex(column));
    }

    @Override
    public short getShort(int column) {
        return activeCursor.getShort(resolveColumnIndex(column));
    }

    @Override
    public int getInt(int column) {
        return activeCursor.getInt(resolveColumnIndex(column));
    }

    @Override
    public long getLong(int column) {
        return activeCursor.getLong(resolveColumnIndex(column));
    }

    @Override
    public float getFloat(int column) {
        return activeCursor.getFloat(resolveColumnIndex(column));
    }

    @Override
    public double getDouble(int column) {
        return activeCursor.getDouble(resolveColumnIndex(column));
    }

    @Override
    public int getType(int column) {
        return activeCursor.getType(resolveColumnIndex(column));
    }

    @Override
    public boolean isNull(int column) {
        return activeCursor.isNull(resolveColumnIndex(column));
    }

    @Override
    public byte[] getBlob(int column) {
        return activeCursor.getBlob(resolveColumnIndex(column));
    }

    @Override
    public String[] getColumnNames() {
        return primaryCursor.getColumnNames();
    }

    @Override
    public void deactivate() {
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                cursors[i].deactivate();
            }
        }
        super.deactivate();
    }

    @Override
    public void close() {
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                cursors[i].close();
            }
        }
        super.close();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                // Registered on each wrapped cursor rather than on this one, so notifications come
                // straight from the sources.
                cursors[i].registerContentObserver(observer);
            }
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                cursors[i].unregisterContentObserver(observer);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                // Outside observers are attached to each wrapped cursor directly, alongside the
                // internal observer that resets the position.
                cursors[i].registerDataSetObserver(observer);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                cursors[i].unregisterDataSetObserver(observer);
            }
        }
    }

    @Override
    public boolean requery() {
        // Stops at the first cursor whose requery fails, so the cursors after it are not
        // requeried.
        for (int i = 0, n = cursors.length; i < n; i++) {
            if (cursors[i] != null) {
                if (!cursors[i].requery())
                    return false;
            }
        }
        return true;
    }

    public Cursor getCurrentCursor() {
    	// Before any move this is cursors[0]; after a move outside all rows it is null.
    	return activeCursor;
    }

}
