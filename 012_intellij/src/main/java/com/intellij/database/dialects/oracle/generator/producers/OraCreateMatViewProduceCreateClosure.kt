/*
 * A function over a coding adapter that writes the CREATE MATERIALIZED VIEW statement for the
 * producer's element. It emits the name, an optional prebuilt clause, the refresh specification,
 * then "as" and the view's source text.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

internal class OraCreateMatViewProduceCreateClosure(private val view: OraCreateMatView) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(coding: ScriptingContext.NewCodingAdapter) {
    with(coding) {
      withNewLines {
        +"create materialized view" + view.fqName()
        indenting {
          // "on prebuilt table" precedes the refresh specification and appears only for prebuilt
          // views.
          if (view.element.isPrebuilt) {
            +"on prebuilt table"
          }
          +view.element.refreshSpecification
        }
        +"as"
        +{ source(view.element.sourceText?.content) }
      }
    }
  }
}
