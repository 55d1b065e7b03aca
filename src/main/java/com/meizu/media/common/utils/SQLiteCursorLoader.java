/*
 * Loads a SQLite query result as a Cursor on a background thread and hands it to the loader's
 * client. loadInBackground runs SQLiteDatabase.query with the stored parameters, which can include
 * DISTINCT, GROUP BY, HAVING and LIMIT. It forces the row count so that work happens off the main
 * thread, and registers a ForceLoadContentObserver on the cursor so that a content change triggers
 * a reload. deliverResult swaps in each new cursor and closes the previous one. onStartLoading
 * re-delivers the cached cursor and reloads only when content changed or nothing is cached.
 * onReset closes the cursor.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

/**
 * Cursor loader for sqlite which can also support sql distinct command.
 * Refer {@link SQLiteDatabase#query(boolean, String, String[], String, String[], String, String, String, String, CancellationSignal) }
 */

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    /**
     * Query parameters passed as they are to SQLiteDatabase.query; a null selection, groupBy,
     * having, sortOrder or limit leaves that clause out of the SQL.
     */
    SQLiteDatabase database;
    boolean distinct = false;
    String tableName;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String groupBy;
    String having;
    String sortOrder;
    String limit;
    /**
     * Cursor most recently accepted by deliverResult; null before the first load and after reset.
     */
    Cursor cursor;
    /**
     * One observer shared by every loaded cursor; its onChange calls onContentChanged, which
     * reloads at once if the loader is started and otherwise sets the flag that onStartLoading
     * reads.
     */
    final Loader<Cursor>.ForceLoadContentObserver forceLoadObserver =
            new ForceLoadContentObserver();

    /**
     * Leaves database and tableName null, so setDatabase and setTableName must be called before
     * the first load; otherwise database.query throws.
     */
    public SQLiteCursorLoader(Context context) {
        super(context);
    }

    public SQLiteCursorLoader(Context context, SQLiteDatabase database, String tableName,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Plain query form: no DISTINCT, and groupBy, having and limit are null.
        this(context, database, false, tableName, projection, selection, selectionArgs, null, null,
                sortOrder, null);
    }

    public SQLiteCursorLoader(Context context, SQLiteDatabase database, boolean distinct,
            String tableName, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        super(context);
        this.database = database;
        this.distinct = distinct;
        this.tableName = tableName;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.having = having;
        this.sortOrder = sortOrder;
        this.limit = limit;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        // The final null is the CancellationSignal, so a query that has started runs to the end;
        // if the load was cancelled, its cursor goes to onCanceled and is closed there.
        cursor = database.query(distinct, tableName, projection, selection, selectionArgs,
                groupBy, having, sortOrder, limit, null);
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            registerObserver(cursor, forceLoadObserver);
        }
        return cursor;
    }

    void registerObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(forceLoadObserver);
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old cursor stays open until the new one is delivered, so the client never holds a
        // closed cursor during the switch.
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The identity check matters when onStartLoading re-delivers the cached cursor: old and
        // new are then the same object and must not be closed.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // takeContentChanged returns and clears the flag the observer set while the loader was
        // stopped, so one change causes exactly one reload.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure that the loader is stopped.
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The setters only store values; nothing reloads until the next forceLoad or start.
     */
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public boolean getDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String[] getProjection() {
        return projection;
    }

    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public String getHaving() {
        return having;
    }

    public void setHaving(String having) {
        this.having = having;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
