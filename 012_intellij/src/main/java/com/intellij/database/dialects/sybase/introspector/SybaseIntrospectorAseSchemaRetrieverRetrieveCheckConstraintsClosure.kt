/*
 * Rebuilds the check constraints of each table in a schema from query rows. All tables' checks are
 * first marked pending. Each row whose table_id matches a table then renews a check by id and name
 * and sets its predicate and column list. finish runs on every table last. Rows for unknown tables
 * are skipped.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModSchema

internal class SybaseIntrospectorAseSchemaRetrieverRetrieveCheckConstraintsClosure(private val cs: List<AseIntroQueries.OneCheck>) : (AseModSchema) -> Unit {
  override fun invoke(s: AseModSchema) {
    s.tables.forEach { tab -> tab.checks.markChildrenAsSyncPending() }
    cs.forEach { check ->
      s.tables.getByObjectId(check.table_id)?.let { tab ->
        val obj = tab.checks.renew(check.constraint_id, check.constraint_name)
        obj.isNameSurrogate = detectSurrogateName(check.constraint_name, check.constraint_id)
        check.definition?.let { def ->
          val idx = def.indexOf("CHECK").let { if (it < 0) 0 else it + 5 }
          var pred = def.substring(idx).trim { it <= ' ' }
          val len = pred.length
          // strip the enclosing parentheses
          if (len >= 3 && pred[0] == '(' && pred[len - 1] == ')') {
            pred = pred.substring(1, len - 1).trim { it <= ' ' }
          }
          obj.setPredicate(pred)
        } ?: obj.setPredicate(null)
        check.column_position.let { pos ->
          obj.colNames = (if (pos > 0) {
            tab.columns.firstOrNull { it.position == pos }?.let { listOf(it.name) }
          } else {
            null
          }) ?: emptyList()
        }
      }
    }
    s.tables.forEach { tab -> tab.checks.finish() }
  }
}
