/*
 * Emits an Oracle `create [or replace] view <name> as` line followed by the view's stored source
 * text, with both parts written inside withNewLines(true).
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.orReplace

internal class OraCreateViewProduceCreateClosure(private val view: OraCreateView) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    with(adapter) {
      withNewLines(true) {
        + "create" + view.orReplace() + "view" + view.fqName() + "as"
        +{ source(view.element.sourceText?.content) }
      }
    }
  }
}
