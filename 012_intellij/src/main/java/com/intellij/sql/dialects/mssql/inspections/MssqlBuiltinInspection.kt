/*
 * Warns in Microsoft dialects when an ISNULL call may truncate its second argument. The visitor is
 * created only for Microsoft DBMSs and checks only calls named isnull, in any letter case, that
 * have exactly two arguments. If at least one argument has a string type, it compares the declared
 * lengths of the two argument types. A warning is reported when the first argument is shorter.
 */
package com.intellij.sql.dialects.mssql.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.psi.PsiElement
import com.intellij.sql.dialects.SqlLanguageDialectEx
import com.intellij.sql.inspections.SqlInspectionBase
import com.intellij.sql.psi.SqlFunctionCallExpression
import com.intellij.sql.psi.SqlType

class MssqlBuiltinInspection : SqlInspectionBase() {
  override fun createAnnotationVisitor(
    dialect: SqlLanguageDialectEx,
    manager: InspectionManager,
    result: MutableList<ProblemDescriptor>,
    onTheFly: Boolean
  ): SqlAnnotationVisitor? {
    val dbms = dialect.dbms
    if (!dbms.isMicrosoft) return null

    return object : SqlAnnotationVisitor(manager, dialect, result) {
      override fun visitSqlFunctionCallExpression(o: SqlFunctionCallExpression) {
        val functionDefinition = o.functionDefinition ?: return
        if (!functionDefinition.name.equals("isnull", true)) return

        val expressions = o.parameterList?.expressionList ?: return
        if (expressions.size != 2) return

        val type1 = expressions[0].sqlType
        val type2 = expressions[1].sqlType

        // The check goes on if either argument is a string, not only when both are.
        if (type1.category != SqlType.Category.STRING && type2.category != SqlType.Category.STRING) return

        // ISNULL() converts the replacement value to the type of the first argument
        val length = type1.dataType.length
        // For example, varchar(10) followed by varchar(20) gives 10 < 20, so a warning is
        // reported. Equal lengths, or a longer first argument, report nothing.
        if (length < type2.dataType.length) {
          reportProblem(o, "Second argument of ISNULL() is implicitly truncated")
        }
      }

      private fun reportProblem(o: PsiElement, s: String) {
        // The problem is reported with no quick fix.
        addDescriptor(myManager.createProblemDescriptor(o, s, null as LocalQuickFix?, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly))
      }
    }
  }
}
