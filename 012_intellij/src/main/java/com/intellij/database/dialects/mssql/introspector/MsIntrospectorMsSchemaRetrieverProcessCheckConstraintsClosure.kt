/*
 * Applies queried check-constraint rows to the stored tables of one schema. Each check is renewed
 * by constraint id and name, then given its flags, timestamps, column and normalized predicate.
 * Touched tables are collected so each check list is sorted once, after all rows.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModSchema
import com.intellij.database.dialects.mssql.model.MsModStoredTable

internal class MsIntrospectorMsSchemaRetrieverProcessCheckConstraintsClosure(
  private val cs: List<MsIntroQueries.OneCheckConstraints>
) : (MsModSchema) -> Unit {
  override fun invoke(schema: MsModSchema) {
    val affectedTables = HashSet<MsModStoredTable>(cs.size)

    for (c in cs) {
      val table = schema.database?.findIdentifiedElement(c.table_id) as? MsModStoredTable
      // Rows whose id does not resolve to a stored table of this schema are skipped.
      if (table == null || table.schema != schema) continue

      val check = table.checks.renew(c.constraint_id, c.name)!!
      check.setNameSurrogate(c.is_system_named)
      check.setCreatedAndModifiedTimestamps(c.create_date, c.modify_date)

      // A row names at most one column, and a null column name gives an empty list.
      check.colNames = if (c.column_name != null) listOf(c.column_name) else emptyList()
      check.setPredicate(normalizePredicateExpression(c.definition))
      affectedTables.add(table)
    }

    for (table in affectedTables) {
      table.checks.sort()
    }
  }
}
