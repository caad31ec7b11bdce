/*
 * Decides whether an altered Postgres/Greenplum rule needs its definition rewritten and, if so,
 * emits a create-or-replace script after the inherited alteration steps. The decision is made
 * once, when the object is constructed, and stored in `isAlterDefinition`. `foldFlags` exposes
 * that flag to the base producer, and `produceAlter` reads it. Rename and comment changes are
 * written as statements that name the rule on its parent.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getCreateStmt
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.equalOrMissing
import com.intellij.database.dialects.base.generator.producers.equalOrMissingProcessed
import com.intellij.database.dialects.base.generator.producers.orReplaceScript
import com.intellij.database.dialects.postgres.generator.alterRenameOnParent
import com.intellij.database.dialects.postgresbase.generator.commentOnInner
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRule
import com.intellij.database.model.ElementAlteration
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlWhereClause

class PgGPlumBaseAlterRule(context: ScriptingContext,
                           elements: ElementAlteration<out PgGPlumBaseRule>)
  : AlterProducer<PgGPlumBaseRule>(context, elements) {

  /**
   * Evaluated once during construction, so the `element` and `to` states must already be set by
   * the superclass.
   */
  val isAlterDefinition = Flag(checkAlterDefinition())

  // Keeps only the rule's commands and WHERE condition, falling back to the whole file text
  private fun trimCommandsAndCondition(file: SqlFile): String {
    // Without a CREATE statement there is nothing to trim, so the whole text is compared.
    val createStmt: SqlCreateStatement = file.getCreateStmt() ?: return file.text
    var c: PsiElement? = createStmt.firstChild ?: return file.text
    val res = StringBuilder()
    while (c != null) {
      // Direct child statements of the CREATE are the rule's commands; each is added on its own
      // line.
      if (c is SqlStatement) {
        res.append(c.text).append("\n")
      }
      else if (c is SqlWhereClause) {
        // Only the expression inside WHERE is kept, without the keyword, so both sides are
        // compared on the condition alone.
        val conditionExpr = PsiTreeUtil.getChildOfType(c, SqlExpression::class.java)
        if (conditionExpr != null) {
          res.append(conditionExpr.text).append("\n")
        }
      }
      c = c.nextSibling
    }
    // If neither commands nor a condition were found, the comparison falls back to the full text
    // rather than to an empty string.
    return if (res.isEmpty()) file.text else res.toString()
  }

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    // The base flags are folded first, and this producer's own flag is added last.
    return acc(super.foldFlags(f, acc), isAlterDefinition)
  }

  override fun produceAlter() {
    super.produceAlter()
    // Runs only after the base alteration, and only when the stored comparison found a definition
    // difference.
    if (isAlterDefinition.v) {
      produceAlterDefinition()
    }
  }

  override fun produceRename() {
    alterRenameOnParent("rule")
  }

  override fun produceAlterComment() {
    commentOnInner("rule")
  }

  private fun produceAlterDefinition() {
    orReplaceScript()
  }

  fun checkAlterDefinition(): Boolean {
    // A change in events or in `turn` forces a redefinition before any text is compared.
    if (element.events != to.events || element.turn != to.turn ) return true
    if (!equalOrMissing(element.sourceText, to.sourceText)) {
      // The texts differ as written, so they are compared again after trimming both to commands
      // and condition; text outside those parts no longer counts.
      if (!equalOrMissingProcessed(element.sourceText?.text, to.sourceText?.text, ::trimCommandsAndCondition)) {
        return true
      }
    }
    return false
  }
}
