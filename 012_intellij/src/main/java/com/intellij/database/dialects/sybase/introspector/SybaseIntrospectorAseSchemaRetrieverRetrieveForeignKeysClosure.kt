/*
 * Rebuilds each table's foreign keys from fetched rows. Every existing key is first marked
 * sync-pending. Each row then renews one key on its source table, resolves the referenced table's
 * key or index, and assigns the key's column positions. Keys wider than four columns set only the
 * shared wides flag.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModSchema
import java.util.concurrent.atomic.AtomicReference

internal class SybaseIntrospectorAseSchemaRetrieverRetrieveForeignKeysClosure(private val fks: MutableList<AseIntroQueries.OneForeignKey?>?, private val wides: AtomicReference<Boolean?>) : (AseModSchema) -> Unit {
  override fun invoke(schema: AseModSchema) {
    for (it in schema.tables) {
      it.foreignKeys.markChildrenAsSyncPending()
    }

    for (fk in fks!!) {
      val table = schema.tables.getByObjectId(fk!!.source_table_id)
      // Rows whose source table is absent from the schema are skipped.
      if (table == null) continue
      val foreignKey = table.foreignKeys.renew(fk.source_constraint_id, fk.source_constraint_name)
      foreignKey.isNameSurrogate = detectSurrogateName(fk.source_constraint_name, fk.source_constraint_id)
      val targetTable = schema.tables.getByObjectId(fk.target_table_id)
      if (targetTable != null) {
        foreignKey.refTableName = targetTable.realName
        // A key built on the same index position wins. Otherwise the index at that natural
        // position supplies column names only, and refKeyName stays unset.
        val targetKey = targetTable.keys.firstOrNull { k -> k.underlyingIndexPosition == fk.target_index_position }
        if (targetKey != null) {
          foreignKey.refKeyName = targetKey.realName
          foreignKey.refColNames = targetKey.colNames
        }
        else {
          val targetIndex = targetTable.indices.getByNaturalPosition(fk.target_index_position.toInt())
          if (targetIndex != null) {
            foreignKey.refColNames = targetIndex.colNames
          }
        }
      }

      // only up to four column positions are carried per row; wider keys are flagged
      val n = fk.involved_columns_count
      // Such a key stays renewed with its reference data but gets no columns.
      if (n > 4) {
        wides.set(true)
        continue
      }

      // For n = 2 this yields [column_position_1, column_position_2], and n = 0 passes an empty
      // array.
      val columnPositions = ShortArray(n)
      if (n >= 1) {
        columnPositions[0] = fk.column_position_1
      }
      if (n >= 2) {
        columnPositions[1] = fk.column_position_2
      }
      if (n >= 3) {
        columnPositions[2] = fk.column_position_3
      }
      if (n >= 4) {
        columnPositions[3] = fk.column_position_4
      }

      assignForeignKeyColumns(foreignKey, columnPositions)
    }
  }
}
