// Stand-in for DBFlow 4 (not served on Maven Central): creates the tables of a database definition and
// runs its migrations, lowest version first.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;

public class FlowSQLiteOpenHelper extends SQLiteOpenHelper {
    private final DatabaseDefinition definition;
    private DatabaseHelperListener listener;

    public FlowSQLiteOpenHelper(DatabaseDefinition definition) {
        super(FlowManager.getContext(), definition.isInMemory() ? null : definition.getDatabaseName() + ".db",
                null, definition.getDatabaseVersion());
        this.definition = definition;
    }

    public void setDatabaseListener(DatabaseHelperListener listener) {
        this.listener = listener;
    }

    public DatabaseWrapper getDatabase() {
        return AndroidDatabase.from(getWritableDatabase());
    }

    private void createTables(DatabaseWrapper database) {
        for (ModelAdapter<?> adapter : definition.getModelAdapters()) {
            database.execSQL(adapter.getCreationQuery());
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(definition.isForeignKeysSupported());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseWrapper database = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onCreate(database);
        }
        // This only creates the tables, while DBFlow's helper also runs each migration up to the
        // new version on create.
        createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseWrapper database = AndroidDatabase.from(db);
        if (listener != null) {
            listener.onUpgrade(database, oldVersion, newVersion);
        }
        createTables(database);
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            List<Migration> migrations = definition.getMigrations().get(version);
            if (migrations == null) {
                continue;
            }
            for (Migration migration : migrations) {
                migration.onPreMigrate();
                migration.migrate(database);
                migration.onPostMigrate();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (listener != null) {
            listener.onDowngrade(AndroidDatabase.from(db), oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        if (listener != null) {
            listener.onOpen(AndroidDatabase.from(db));
        }
    }
}
