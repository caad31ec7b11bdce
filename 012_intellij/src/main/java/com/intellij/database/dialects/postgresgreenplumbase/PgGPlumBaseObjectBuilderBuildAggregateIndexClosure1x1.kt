package com.intellij.database.dialects.postgresgreenplumbase

import com.intellij.psi.PsiElement
import com.intellij.sql.psi.SqlOrderByClause
import com.intellij.sql.psi.SqlParameterDefinition

/**
 * The parts of an aggregate's argument list that count: its arguments and its ORDER BY.
 */
object PgGPlumBaseObjectBuilderBuildAggregateIndexClosure1x1 : (PsiElement) -> Boolean {
  /**
   * Only arguments and ORDER BY clauses pass; every other element of the list is filtered out.
   */
  override fun invoke(element: PsiElement): Boolean = element is SqlParameterDefinition || element is SqlOrderByClause
}
