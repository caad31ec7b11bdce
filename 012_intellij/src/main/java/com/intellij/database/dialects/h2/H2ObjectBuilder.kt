/*
 * Fills the stored source text of H2 views and routines from their parsed SQL statements. Each
 * method makes its change inside the model's writeSources block. When the source is not the
 * expected statement type, the stored text becomes null.
 */
package com.intellij.database.dialects.h2

import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModView
import com.intellij.database.script.CompositeText
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlStringLiteralExpression

class H2ObjectBuilder : SqlObjectBuilderImpl() {
  override fun buildViewSource(obj: BasicModView, source: DasObject) {
    obj.model.writeSources {
      obj.sourceText = (source as? SqlCreateViewStatement)?.text?.let { asComposite(it, CompositeText.Kind.DECOMPILED_TEXT) }
    }
  }

  /**
   * The walk starts at the statement's first child and follows nextSibling until a string literal
   * turns up. No literal, or a literal with a null value, gives null.
   */
  override fun buildRoutineSources(obj: BasicModSourceAware, source: DasObject) {
    obj.model.writeSources {
      // the routine body is the first string literal among the statement's children
      obj.sourceText = generateSequence((source as? SqlCreateProcedureStatement)?.firstChild) { it.nextSibling }
        .firstOrNull { it is SqlStringLiteralExpression }
        ?.let { (it as SqlStringLiteralExpression).value?.let(::asComposite) }
    }
  }
}
