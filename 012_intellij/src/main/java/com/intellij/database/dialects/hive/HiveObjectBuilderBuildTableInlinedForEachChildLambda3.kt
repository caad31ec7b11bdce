/*
 * Sets the sorting order of one table column from a parsed column reference. The table, the parsed
 * element and the builder are captured at construction, and each invocation handles one reference.
 */
package com.intellij.database.dialects.hive

import com.intellij.database.dialects.hive.model.HiveModTable
import com.intellij.database.model.properties.HiveTableColumnSortingOrder
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.dialects.hive.HiveTypes
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlReferenceExpression

// Applies the sorting order written next to a column reference to the matching table column.
internal class HiveObjectBuilderBuildTableInlinedForEachChildLambda3(val innerEl: PsiElement,
                                                                     val builder: HiveObjectBuilder,
                                                                     val obj: HiveModTable) : (SqlReferenceExpression) -> Unit {
  /**
   * Runs once per column reference. The clause lookup uses only innerEl, so every reference in one
   * invocation series gets the same order.
   */
  override fun invoke(ref: SqlReferenceExpression) {
    // Takes the first SqlClause child of innerEl. This is null when innerEl has none.
    val clause = PsiTreeUtil.getChildOfType(innerEl, SqlClause::class.java)
    // Only a clause whose first token is HIVE_DESC yields DESC. A missing clause, an empty clause
    // or any other first token falls back to ASC.
    val sorting = if (clause?.firstChild?.node?.elementType == HiveTypes.HIVE_DESC) HiveTableColumnSortingOrder.DESC else HiveTableColumnSortingOrder.ASC
    // Looks the column up by the reference's name. The result is null when the table has no such
    // column.
    val column = obj.columns.get(ref.getName(), false)
    // An unknown column is skipped silently rather than raising an error.
    column?.setSorting(sorting)
  }
}
