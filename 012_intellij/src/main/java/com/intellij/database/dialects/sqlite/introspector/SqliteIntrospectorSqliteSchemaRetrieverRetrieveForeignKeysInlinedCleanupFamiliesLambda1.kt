/*
 * Turns one group of foreign key info rows for a table into a single foreign key. It orders the
 * rows by seq and builds matching from and to column lists. It then reuses a matching key from the
 * family or creates a new one, and records the key in visited.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.ForeignKeyInfo
import com.intellij.database.dialects.sqlite.introspector.SqliteIntrospector.SqliteSchemaRetriever
import com.intellij.database.dialects.sqlite.model.SqliteModForeignKey
import com.intellij.database.dialects.sqlite.model.SqliteModTable
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.util.containers.ContainerUtil

import gnu.trove.TObjectProcedure

internal class SqliteIntrospectorSqliteSchemaRetrieverRetrieveForeignKeysInlinedCleanupFamiliesLambda1(
  private val visited: HashSet<SqliteModForeignKey>,
  private val retriever: SqliteSchemaRetriever,
  private val fkInfos: List<ForeignKeyInfo>,
  private val table: SqliteModTable,
  private val foreignKeys: ModNamingFamily<out SqliteModForeignKey>
) : TObjectProcedure<MutableList<ForeignKeyInfo>> {
  override fun execute(list: MutableList<ForeignKeyInfo>): Boolean {
    // A single row needs no ordering.
    if (list.size > 1) {
      list.sortWith(ForeignKeySeqComparator())
    }
    val from = ContainerUtil.newArrayListWithCapacity<String>(list.size)
    val to = ContainerUtil.newArrayListWithCapacity<String>(list.size)
    var onlyNulls = true

    for (item in list) {
      onlyNulls = onlyNulls && item.to == null
      // A null name becomes an empty string, so each from entry stays paired with the to entry at
      // the same position. For example, rows (a, null) and (b, y) give from [a, b] and to ["", y].
      from.add(item.from ?: "")
      to.add(item.to ?: "")
    }

    // no referenced column was named at all, so keep the referenced columns empty
    if (onlyNulls) {
      to.clear()
    }

    // The first row supplies the referenced table and the cascade rules for the whole group, so
    // the list must not be empty.
    val fkInfo = list[0]
    val onDel = retriever.toCascadeRule(fkInfo.on_delete)
    val onUpd = retriever.toCascadeRule(fkInfo.on_update)
    val fixedRefName = retriever.introspector.fixName(fkInfo.table, table.parentFamily)
    val key = retriever.findFk(foreignKeys, fixedRefName, from, to, onDel, onUpd, visited, true)

    if (key != null) {
      key.resetSyncPending()
      // Returns whether the key was newly added to visited; the trove caller reads this as whether
      // to keep iterating.
      return visited.add(key)
    }
    else {
      // No existing key matched, so a new one is filled from the computed values.
      val foreignKey = foreignKeys.createNewOne()
      foreignKey.refTableName = fixedRefName
      foreignKey.colNames = from
      foreignKey.refColNames = to
      foreignKey.onDelete = onDel
      foreignKey.onUpdate = onUpd

      return visited.add(foreignKey)
    }
  }
}
