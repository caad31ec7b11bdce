/*
 * Emits a routine's create statement, using stored source when present and otherwise assembling
 * prefix, kind, qualified name, arguments, optional return type and an as clause from the model.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.basic.BasicRoutine

open class CreateRoutine<T : BasicRoutine>(context: ScriptingContext, element: T) : CreateSourceAware<T>(context, element) {
  /**
   * Open so subclasses can change the leading words.
   */
  protected open fun NewCodingAdapter.appendStatementPrefix(): NewCodingAdapter = +"create" + orReplace()

  override fun produceCreate() {
    newCoding {
      // Without stored source text, build the header from the model and mark the body as missing
      sourceOr(element) {
        val rk = element.routineKind
        // NONE falls back to routine; other kinds use their lowercased enum name, e.g. FUNCTION
        // gives function.
        val kind = if (rk == DasRoutine.Kind.NONE) "routine" else rk.name.lowercase()
        appendStatementPrefix() + kind + fqName() - "(" - {
          incoming(element.arguments).joined(", ") { -scr(it) + script(it.dataType) }
        } - ")"
        element.returnArgument?.let { +"returns" + script(it.dataType) }
        +"as" + { source(null) }
      }
    }
  }
}
