/*
 * Warns about references to the deleted or inserted pseudo tables inside a Microsoft CREATE
 * TRIGGER statement when the trigger's event guarantees that table has no rows. Each reference
 * expression is checked against its enclosing trigger, and references outside a trigger are
 * ignored. The reference name is lowercased and looked up in conditions. A warning is added only
 * when the trigger declares exactly one event and that event matches the one stored for the name.
 */
package com.intellij.sql.dialects.mssql.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.database.model.TrigEvent
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.dialects.SqlLanguageDialectEx
import com.intellij.sql.inspections.SqlInspectionBase
import com.intellij.sql.psi.SqlCreateTriggerStatement
import com.intellij.sql.psi.SqlReferenceExpression

class MssqlTriggerInspection : SqlInspectionBase() {
  override fun createAnnotationVisitor(dialect: SqlLanguageDialectEx, manager: InspectionManager, problems: MutableList<ProblemDescriptor>, onTheFly: Boolean): SqlAnnotationVisitor? {
    val dbms = dialect.dbms
    if (!dbms.isMicrosoft) return null

    return object : SqlAnnotationVisitor(manager, dialect, problems) {
      override fun visitSqlReferenceExpression(o: SqlReferenceExpression) {
        val createTrigger = PsiTreeUtil.getParentOfType(o, SqlCreateTriggerStatement::class.java) ?: return
        // Lowercasing makes the lookup case-insensitive. A reference with no identifier finds no
        // entry and is skipped.
        val tempTableName = o.identifier?.name?.toLowerCase()

        val event = conditions[tempTableName] ?: return
        // singleOrNull yields null for triggers with several events. So FOR INSERT that references
        // deleted warns, but FOR INSERT, DELETE does not.
        if (createTrigger.events.singleOrNull() == event) {
          addDescriptor(myManager.createProblemDescriptor(o, "$tempTableName always will be empty.", false, emptyArray<LocalQuickFix>(), ProblemHighlightType.WARNING))
        }

      }
    }

  }

  companion object {
    // pseudo table -> the only trigger event for which it is always empty
    private val conditions: Map<String, TrigEvent> = mapOf(
      "deleted" to TrigEvent.INSERT,
      "inserted" to TrigEvent.DELETE)
  }
}
