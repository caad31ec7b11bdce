/*
 * Looks up a column's named default constraint in its stored table, else null.
 */
package com.intellij.database.dialects.mssql.model

fun MsStoredColumn.getDefaultConstraint() : MsDefaultConstraint? = defaultConstraintName?.let {
  val table = likeTable as? MsStoredTable
  table?.defaultConstraints?.get(it)
}
