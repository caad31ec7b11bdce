/*
 * Builds create table statements for Postgres tables on top of the shared Postgres/Greenplum
 * producer. Column filtering drops inherited columns from ordinary tables. In partitions it keeps
 * only columns whose default or not-null no ancestor carries. The header and footer add the
 * partition parent, the partition bound or ancestor list, the partition key and the foreign
 * server.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgres.generator.optionsToString
import com.intellij.database.dialects.postgres.model.PgForeignTable
import com.intellij.database.dialects.postgres.model.PgLocalTable
import com.intellij.database.dialects.postgres.model.getAncestors
import com.intellij.database.dialects.postgres.model.PgTable
import com.intellij.database.dialects.postgres.model.PgTableColumn
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.producers.PgGPlumBaseCreateTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTableColumn
import com.intellij.database.model.ObjectKind

class PgCreateTable(context: ScriptingContext, element: PgTable) : PgGPlumBaseCreateTable<PgTable>(context, element), PgBaseOwnerAwareProducer {

  /**
   * A partition produces children only when the base producer asks for it; any other table always
   * does.
   */
  override fun shouldProduceChildren(): Boolean {
    return super.shouldProduceChildren() || !element.isPartition
  }

  override fun elementKindNameForCreate(element: PgTable): String? {
    return if (element.kind == ObjectKind.FOREIGN_TABLE) "foreign table" else super.elementKindNameForCreate(element)
  }

  /**
   * Plain tables keep only their own columns, and partitions keep only columns passing
   * isModifiedColumnFromAncestor; other column or parent types are always kept.
   */
  override fun acceptColumn(column: PgGPlumBaseTableColumn) = when (column) {
    is PgTableColumn -> when (val table = column.parent) {
      is PgTable ->
        (!table.isPartition && !column.isInherited)
          || (table.isPartition && column.isModifiedColumnFromAncestor)
      else -> true
    }
    else -> true
  }

  // a default or not-null setting of the column that no ancestor column carries
  private val PgTableColumn.isModifiedColumnFromAncestor: Boolean
    get() = (defaultExpression != null && !findPropertyInAncestors(PgCreateTableIsModifiedColumnFromAncestorClosure(this)))
            || (isNotNull && !findPropertyInAncestors(PgCreateTableIsModifiedColumnFromAncestorClosure2))

  /**
   * Takes the first column with the same name in each ancestor, and is true if any of them is a
   * PgTableColumn meeting condition; it is false when the parent is not a Postgres/Greenplum
   * table.
   */
  private fun PgTableColumn.findPropertyInAncestors(condition: (a: PgTableColumn) -> Boolean): Boolean {
    val table = parent as? PgGPlumBaseTable ?: return false
    return table.getAncestors()
             .mapNotNull { it.columns.find { c -> c.name == name } }
             .find { it is PgTableColumn && condition(it) } != null
  }

  override fun ScriptingContext.NewCodingAdapter.produceHeader() {
    val t = element
    +header()
    // Only the first ancestor is named, as the partition's parent.
    if (t.ancestorIds.isNotEmpty() && t.isPartition) {
      newLine()
      +"partition of" + currentScopeName(t.getAncestors().first())
    }
  }

  override fun ScriptingContext.NewCodingAdapter.produceFooter() {
    val t = element
    // A partition writes its bound expression and a line break, while an ordinary child table
    // delegates to produceAncestors instead.
    if (t.ancestorIds.isNotEmpty()) {
      if (t.isPartition) {
        +t.partitionExpression
        newLine()
      }
      else {
        produceAncestors()
      }
    }
    if (t is PgLocalTable && t.isPartitioned) {
      +"partition by ${t.partitionKey}"
    }
    if (t is PgForeignTable) {
      +"server ${t.server}${optionsToString(t.options, true)}"
    }
  }
}
