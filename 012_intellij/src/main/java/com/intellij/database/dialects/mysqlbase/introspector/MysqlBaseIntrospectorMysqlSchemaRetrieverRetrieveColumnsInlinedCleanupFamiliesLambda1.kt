/*
 * Applies one column row from the column query onto the matching table or view in the model. The
 * table found for the previous row is kept in tableCache, so a run of rows for the same table
 * needs only one lookup. Each row renews the column at its ordinal position and sets nullability,
 * type and comment. Table columns also get kind, on-update, collation, default and identity
 * settings from the retriever.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModLikeTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTableColumn
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.util.text.nullize

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverRetrieveColumnsInlinedCleanupFamiliesLambda1(
  private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>,
  private val tableCache: NameCache<BasicModNamedElement>,
  private val tables: ModNamingFamily<*>,
  private val views: ModNamingFamily<*>,
) : (MysqlBaseIntroQueries.Column) -> Unit {
  override fun invoke(c: MysqlBaseIntroQueries.Column) {
    val name = c.table_name
    // Reuses the cached element only when its name equals the row's table name. A cached null
    // never matches, so rows for a missing table repeat the lookup.
    val table = (tableCache.v?.takeIf { it.name == name } ?: run {
      // Tables are searched before views. Whatever is found, even null, replaces the cache.
      val lookup = TableNameLookup(name)
      (lookup(tables) as MysqlBaseModLikeTable? ?: lookup(views) as MysqlBaseModLikeTable?).also { tableCache.v = it }
    }) as MysqlBaseModLikeTable?

    if (table != null) {
      // renewAt keys the column by the row's ordinal position and name.
      val column = table.columns.renewAt(c.ordinal_position, c.column_name)
      // Any value other than exactly "YES", for example "NO", marks the column as not null.
      column.isNotNull = c.is_nullable != "YES"
      @Suppress("DEPRECATION")
      column.dataType = DataTypeFactory.of(c.column_type)
      // nullize turns an empty comment into null.
      column.comment = c.column_comment.nullize()
      if (column is MysqlBaseModTableColumn) {
        // Kind and on-update are both derived from the row's extra field. On-update text is
        // interned through the introspector.
        column.columnKind = retriever.getColumnKind(c.extra)
        column.onUpdate = retriever.getOnUpdate(c.extra)?.let { retriever.introspector.dbIntern(it) }

        // The table's collation is the baseline, and the schema's is used only when the table has
        // none.
        val defaultCollation = column.parent.collation ?: column.parent.schema.collation
        // A collation equal to that baseline is stored as null. For example, if the table and the
        // column both use utf8mb4_general_ci, the column keeps null.
        column.collation = c.collation_name
          ?.takeIf { it != defaultCollation }
          ?.let { retriever.introspector.dbIntern(it) }
        // Both of these are computed after collation and the other fields are set on the column.
        column.defaultExpression = retriever.getDefaultExpression(column, c)
        column.sequenceIdentity = retriever.getSequenceIdentity(c, column)
      }
    }
  }
}
