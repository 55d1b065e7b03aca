/*
 * Maps UnPublishComment objects to the un_publish_comment table through DBFlow's ModelAdapter. The
 * Property constants back the queries built in UnPublishComment, the bind methods push model
 * fields into ContentValues or numbered statement parameters, and loadFromCursor pulls a row back
 * into a model. On insert, _id is omitted so SQLite assigns it, and updateAutoIncrement copies it
 * into the model. A table-level UNIQUE(uid, type, comment_id, refId) ON CONFLICT REPLACE means
 * saving a second draft with the same four values replaces the earlier row under a new _id. Bind
 * positions must follow the column order of the matching query string.
 */
package com.meizu.media.ebook.data;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class UnPublishComment_Table extends ModelAdapter<UnPublishComment> {
  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(UnPublishComment.class, "_id");

  public static final Property<String> uid = new Property<String>(UnPublishComment.class, "uid");

  public static final Property<Integer> type = new Property<Integer>(UnPublishComment.class, "type");

  /**
   * The column is comment_id while the model field is commentId, so getProperty and the cursor
   * reads use the column name.
   */
  public static final Property<Long> comment_id = new Property<Long>(UnPublishComment.class, "comment_id");

  public static final Property<String> content = new Property<String>(UnPublishComment.class, "content");

  public static final Property<Long> refId = new Property<Long>(UnPublishComment.class, "refId");

  public static final Property<Long> time = new Property<Long>(UnPublishComment.class, "time");

  /**
   * Kept in table column order for getAllColumnProperties; a new column must be added here and to
   * getProperty.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,uid,type,comment_id,content,refId,time};

  public UnPublishComment_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UnPublishComment> getModelClass() {
    return UnPublishComment.class;
  }

  @Override
  public final String getTableName() {
    return "`un_publish_comment`";
  }

  @Override
  public final UnPublishComment newInstance() {
    return new UnPublishComment();
  }

  @Override
  public final Property getProperty(String name) {
    // Bare names are quoted before matching, so "uid" and "`uid`" both work. The match is
    // case-sensitive, so "refid" throws even though the column is refId.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`_id`": {
        return _id;
      }
      case "`uid`": {
        return uid;
      }
      case "`type`": {
        return type;
      }
      case "`comment_id`": {
        return comment_id;
      }
      case "`content`": {
        return content;
      }
      case "`refId`": {
        return refId;
      }
      case "`time`": {
        return time;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(UnPublishComment model, Number id) {
    // Called with the row id SQLite assigned after insert; without it the model keeps id 0 and
    // exists() returns false.
    model.id =id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(UnPublishComment model) {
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
  public final void bindToInsertValues(ContentValues values, UnPublishComment model) {
    // Only uid and content can be null; type, comment id, refId and time are primitives and are
    // always written, as 0 when unset.
    values.put("`uid`", model.uid != null ? model.uid : null);
    values.put("`type`", model.type);
    values.put("`comment_id`", model.commentId);
    values.put("`content`", model.content != null ? model.content : null);
    values.put("`refId`", model.refId);
    values.put("`time`", model.time);
  }

  @Override
  public final void bindToContentValues(ContentValues values, UnPublishComment model) {
    // Full-row values are the insert values with _id added first.
    values.put("`_id`", model.id);
    bindToInsertValues(values,model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement stmt, UnPublishComment model,
      int start) {
    // With start 0 these fill ?1 to ?6 of the insert query; bindToStatement passes 1, shifting
    // them to ?2 to ?7 after _id.
    stmt.bindStringOrNull(start + 1, model.uid );
    stmt.bindLong(start + 2, model.type);
    stmt.bindLong(start + 3, model.commentId);
    stmt.bindStringOrNull(start + 4, model.content );
    stmt.bindLong(start + 5, model.refId);
    stmt.bindLong(start + 6, model.time);
  }

  @Override
  public final void bindToStatement(DatabaseStatement stmt, UnPublishComment model) {
    stmt.bindLong(1, model.id);
    bindToInsertStatement(stmt,model,1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement stmt, UnPublishComment model) {
    // Eight parameters: the id at 1 for SET `_id`=?, the six data columns at 2 to 7, and the id
    // again at 8 for WHERE `_id`=?.
    stmt.bindLong(1, model.id);
    stmt.bindStringOrNull(2, model.uid );
    stmt.bindLong(3, model.type);
    stmt.bindLong(4, model.commentId);
    stmt.bindStringOrNull(5, model.content );
    stmt.bindLong(6, model.refId);
    stmt.bindLong(7, model.time);
    stmt.bindLong(8, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement stmt, UnPublishComment model) {
    stmt.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `un_publish_comment`(`uid`,`type`,`comment_id`,`content`,`refId`,`time`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `un_publish_comment`(`_id`,`uid`,`type`,`comment_id`,`content`,`refId`,`time`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `un_publish_comment` SET `_id`=?,`uid`=?,`type`=?,`comment_id`=?,`content`=?,`refId`=?,`time`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `un_publish_comment` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The unique constraint covers the four lookup columns used by the finders. For example,
    // saving uid "u", type 3, comment 10, refId 5 twice leaves only the newer row.
    return "CREATE TABLE IF NOT EXISTS `un_publish_comment`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `type` INTEGER, `comment_id` INTEGER, `content` TEXT, `refId` INTEGER, `time` INTEGER, UNIQUE(`uid`,`type`,`comment_id`,`refId`) ON CONFLICT REPLACE)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UnPublishComment model) {
    // Each getter falls back to a default when the column is missing or null, so numeric fields
    // read as zero rather than failing.
    model.id = cursor.getLongOrDefault("_id");
    model.uid = cursor.getStringOrDefault("uid");
    model.type = cursor.getIntOrDefault("type");
    model.commentId = cursor.getLongOrDefault("comment_id");
    model.content = cursor.getStringOrDefault("content");
    model.refId = cursor.getLongOrDefault("refId");
    model.time = cursor.getLongOrDefault("time");
  }

  @Override
  public final boolean exists(UnPublishComment model, DatabaseWrapper wrapper) {
    // A model with id 0 or below is treated as unsaved without querying; otherwise a count on _id
    // decides.
    return model.id > 0
    && SQLite.selectCountOf()
    .from(UnPublishComment.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UnPublishComment model) {
    // The primary key is _id alone, even though the unique constraint spans four other columns.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
