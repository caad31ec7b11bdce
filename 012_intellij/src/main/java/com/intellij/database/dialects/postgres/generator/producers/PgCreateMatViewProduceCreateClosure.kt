/*
 * Writes a PostgreSQL "create materialized view" statement through the coding adapter when
 * invoked. It emits the header with an optional if-not-exists clause and the qualified name, an
 * optional column-name list, and then "as" followed by the captured query source text.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.CompositeText

internal class PgCreateMatViewProduceCreateClosure(private val view: PgCreateMatView, private val sourceText: CompositeText.Fragment?) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(c: ScriptingContext.NewCodingAdapter) {
    with(c) {
      +"create materialized view" + view.ifNotExists(ObjectKind.MAT_VIEW) + view.fqName()
      // The column list is written only when at least one column passes
      // PgCreateMatViewProduceCreateClosure1x1. Otherwise no parenthesized list appears.
      if (view.element.columns.find(PgCreateMatViewProduceCreateClosure1x1) != null) {
        -"(" - view.element.columns.joined(", ") { +name(it) } - ")"
      }

      +"as"
      withNewLines(true) {
        +{ source(sourceText) }
      }
    }
  }
}
