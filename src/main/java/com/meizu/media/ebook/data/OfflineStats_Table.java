/*
 * Maps OfflineStats objects to rows of the offline_stats table (_id, eventKey, params) for
 * DBFlow's ModelAdapter. Inserts omit _id so SQLite generates it, and updateAutoIncrement copies
 * the new key back into model.id. The params Blob is unwrapped to raw bytes whenever values are
 * bound, and on load it is wrapped in a new Blob. The table has no uniqueness rule besides the
 * key, so each saved event becomes its own row.
 */
package com.meizu.media.ebook.data;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.data.Blob;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class OfflineStats_Table extends ModelAdapter<OfflineStats> {

    public static final Property<Long> _id = new Property<>(OfflineStats.class, "_id");

    public static final Property<String> eventKey = new Property<>(OfflineStats.class, "eventKey");

    /**
     * WrapperProperty pairs the stored type (byte[]) with the model's field type (Blob).
     */
    public static final WrapperProperty<byte[], Blob> params = new WrapperProperty<>(OfflineStats.class, "params");

    public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id,eventKey,params};

    public OfflineStats_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<OfflineStats> getModelClass() {
        return OfflineStats.class;
    }

    @Override
    public final String getTableName() {
        return "`offline_stats`";
    }

    @Override
    public final OfflineStats newInstance() {
        return new OfflineStats();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Bare or backticked names both match, because quoteIfNeeded adds backticks when they are
        // missing; unknown names throw.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`_id`": {
                return _id;
            }
            case "`eventKey`": {
                return eventKey;
            }
            case "`params`": {
                return params;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(OfflineStats model, Number id) {
        // Called with the key SQLite generated after an insert that left _id out.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(OfflineStats model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, OfflineStats model) {
        String refValue0 = model.eventKey != null ? model.eventKey : null;
        contentValues.put("`eventKey`", refValue0);
        // A null Blob becomes null bytes, which are stored as SQL NULL.
        byte[] refValue1 = model.params != null ? model.params.getBlob() : null;
        // The conditional yields refValue1 either way, so the bytes are stored as given.
        contentValues.put("`params`", refValue1 == null ? null : refValue1);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, OfflineStats model) {
        contentValues.put("`_id`", model.id);
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, OfflineStats model, int start) {
        String refValue0 = model.eventKey != null ? model.eventKey : null;
        databaseStatement.bindStringOrNull(start + 1, refValue0);
        byte[] refValue1 = model.params != null ? model.params.getBlob() : null;
        databaseStatement.bindBlobOrNull(start + 2, refValue1);
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, OfflineStats model) {
        // _id takes position 1, then bindToInsertStatement with start 1 fills positions 2 and 3.
        databaseStatement.bindLong(1, model.id);
        bindToInsertStatement(databaseStatement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, OfflineStats model) {
        // Four placeholders: _id, eventKey and params in SET, then _id again for WHERE, so the key
        // itself is unchanged.
        databaseStatement.bindLong(1, model.id);
        String refValue0 = model.eventKey != null ? model.eventKey : null;
        databaseStatement.bindStringOrNull(2, refValue0);
        byte[] refValue1 = model.params != null ? model.params.getBlob() : null;
        databaseStatement.bindBlobOrNull(3, refValue1);
        databaseStatement.bindLong(4, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, OfflineStats model) {
        databaseStatement.bindLong(1, model.id);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `offline_stats`(`eventKey`,`params`) VALUES (?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `offline_stats`(`_id`,`eventKey`,`params`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `offline_stats` SET `_id`=?,`eventKey`=?,`params`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `offline_stats` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT keeps SQLite from reusing keys of deleted rows for new events.
        return "CREATE TABLE IF NOT EXISTS `offline_stats`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `eventKey` TEXT, `params` BLOB)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, OfflineStats model) {
        model.id = cursor.getLongOrDefault("_id");
        model.eventKey = cursor.getStringOrDefault("eventKey");
        // getColumnIndex gives -1 when the cursor has no params column. A missing column or a NULL
        // value leaves params null rather than wrapping null in a Blob.
        int index_params = cursor.getColumnIndex("params");
        if (index_params != -1 && !cursor.isNull(index_params)) {
            model.params = new Blob(cursor.getBlob(index_params));
        } else {
            model.params = null;
        }
    }

    @Override
    public final boolean exists(OfflineStats model, DatabaseWrapper wrapper) {
        // An id of 0 or less is treated as never inserted, and the count query is skipped.
        return model.id > 0 && SQLite.selectCountOf()
                .from(OfflineStats.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(OfflineStats model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model.id));
        return clause;
    }
}
