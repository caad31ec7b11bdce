package com.intellij.database.dialects.greenplum

import com.intellij.sql.psi.SqlExpression

/**
 * An expression of a list as written.
 */
object GPlumObjectBuilderJoinExpressionsClosure : (SqlExpression) -> CharSequence {
  /**
   * Returns the expression's source text as written.
   */
  override fun invoke(expression: SqlExpression): CharSequence = expression.text
}
