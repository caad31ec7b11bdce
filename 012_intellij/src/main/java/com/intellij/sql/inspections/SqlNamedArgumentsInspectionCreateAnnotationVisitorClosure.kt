/*
 * Flags every positional argument in a SQL function call and asks for a named argument instead.
 * The visitor walks the call's parameter list and reports each expression that is not a named
 * parameter value. It then hands the call back to the base visitor.
 */
package com.intellij.sql.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.dialects.SqlLanguageDialectEx
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlFunctionCallExpression
import com.intellij.sql.psi.impl.SqlNamedParameterValueExpression

class SqlNamedArgumentsInspectionCreateAnnotationVisitorClosure(
    private val onTheFly: Boolean,
    private val manager: InspectionManager,
    private val dialect: SqlLanguageDialectEx,
    private val result: List<Any?>,
    manager1: InspectionManager,
    dialect1: SqlLanguageDialect,
    problems: Collection<Any?>,
) : com.intellij.sql.inspections.SqlInspectionBase.SqlAnnotationVisitor(manager1, dialect1, problems) {
  override fun visitSqlFunctionCallExpression(expression: SqlFunctionCallExpression) {
    // A call without a parameter list counts as having no arguments, so nothing is reported for
    // it.
    val parameters = expression.parameterList?.expressionList ?: emptyList()
    for (parameter in parameters) {
      // Each offending argument gets its own problem, so a call with three positional arguments
      // yields three.
      if (parameter !is SqlNamedParameterValueExpression) reportProblem(parameter)
    }
    // Calling super after the loop keeps the base visitor's own handling of the call.
    super.visitSqlFunctionCallExpression(expression)
  }

  /**
   * The problem offers no quick fix, and its generic highlight type takes severity from the
   * inspection's configured level.
   */
  private fun reportProblem(parameter: SqlExpression) {
    addDescriptor(myManager.createProblemDescriptor(
      parameter, "Named argument should be used", null as LocalQuickFix?,
      ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly,
    ))
  }
}
