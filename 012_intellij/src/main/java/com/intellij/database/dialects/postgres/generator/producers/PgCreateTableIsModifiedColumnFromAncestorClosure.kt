package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.postgres.model.PgTableColumn

/**
 * The ancestor's column has the same default.
 */
internal class PgCreateTableIsModifiedColumnFromAncestorClosure(private val column: PgTableColumn) : (PgTableColumn) -> Boolean {
  /**
   * Kotlin's == compares by equals, and two null defaults count as the same.
   */
  override fun invoke(ancestorColumn: PgTableColumn): Boolean = ancestorColumn.defaultExpression == column.defaultExpression
}
