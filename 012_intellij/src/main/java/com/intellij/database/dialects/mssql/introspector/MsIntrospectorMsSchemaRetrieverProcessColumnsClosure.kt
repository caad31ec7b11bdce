/*
 * Applies queried column rows to the tables and views of one schema. Each column is created or
 * updated with position, nullability, data type and default expression, and stored columns also
 * get computed, hidden and identity settings. Rows of one object must be consecutive, with
 * position 1 first: that row marks existing columns and default constraints as pending. The final
 * pass removes pending children no row renewed, then sorts the columns.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModLikeTable
import com.intellij.database.dialects.mssql.model.MsModSchema
import com.intellij.database.dialects.mssql.model.MsModStoredColumn
import com.intellij.database.dialects.mssql.model.MsModStoredTable
import com.intellij.database.model.SequenceIdentity

internal class MsIntrospectorMsSchemaRetrieverProcessColumnsClosure(
  private val cols: List<MsIntroQueries.OneColumn>,
  private val affectedCursors: HashSet<MsModLikeTable>
) : (MsModSchema) -> Unit {
  override fun invoke(schema: MsModSchema) {
    var cursor: MsModLikeTable? = null
    var objectId = 0

    for (col in cols) {
      // The lookup reruns when the object id changes or the last lookup failed, so rows for
      // objects 5, 5, 7 look up 5 once and then 7.
      if (objectId != col.object_id || cursor == null) {
        objectId = col.object_id
        cursor = (schema.database?.findIdentifiedElement(objectId.toLong()) as? MsModLikeTable)?.takeIf { it.schema == schema }
        if (cursor == null) continue

        if (col.column_position.toInt() == 1) {
          // first column of the table: existing children are marked to be synced
          cursor.columns.markChildrenAsSyncPending()
          if (cursor is MsModStoredTable) cursor.defaultConstraints.markChildrenAsSyncPending()
        }
        // The set comes from the caller and is never cleared here, so the final pass also revisits
        // tables added by earlier invocations.
        affectedCursors.add(cursor)
      }

      // Non-null here, because rows whose object did not resolve already continued.
      val column = cursor!!.columns.createOrGet(col.name)
      column.position = col.column_position
      column.isNotNull = !col.is_nullable

      val dt = makeDataType(col.type_name, col.max_length, col.precision, col.scale)
      column.dataType = dt

      val isTimestamp = col.type_name == "timestamp" // NOT date! timestamp
      val defaultExpression = normalizeExpression(col.default_expression)
      column.defaultExpression = defaultExpression

      if (column is MsModStoredColumn) {
        // A column of type timestamp counts as computed even when the row's computed flag is
        // false.
        column.isComputed = col.is_computed || isTimestamp
        column.isHidden = col.is_hidden
        // Identity is cleared only when seed, increment and last value are all null.
        if (col.identity_seed_value == null && col.identity_increment_value == null && col.identity_last_value == null) {
          column.sequenceIdentity = null
        }
        else {
          // The stored value is the next one to be issued: a last value of 10 gives 11, and a null
          // last value stays null.
          val next = col.identity_last_value?.let { it + 1 }
          column.sequenceIdentity = SequenceIdentity.of(col.identity_seed_value, next, col.identity_increment_value, null)
        }
      }

      val defaultConstraintObjectId = col.default_constraint_object_id
      val defaultConstraintName = col.default_constraint_name
      // A missing name or a zero object id means no default constraint, and views never get one
      // because only stored tables hold them.
      if (defaultConstraintName != null && defaultConstraintObjectId != 0L && cursor is MsModStoredTable) {
        val dc = cursor.defaultConstraints.renew(defaultConstraintObjectId, defaultConstraintName)!!
        dc.modifiedTimestamp = col.default_constraint_modify_date
        dc.setNameSurrogate(col.default_constraint_name_is_surrogate)
        dc.setDefaultExpression(defaultExpression)
        dc.colNames = listOf(column.name)
      }

      // register default constraint of the column
      if (column is MsModStoredColumn) column.defaultConstraintName = defaultConstraintName
    }

    for (t in affectedCursors) {
      t.columns.removeSyncPendingChildren()
      if (t is MsModStoredTable) t.defaultConstraints.removeSyncPendingChildren()
      t.columns.sort()
    }
  }
}
