/*
 * Generates an HSQL create view statement: the keyword, an optional if-not-exists clause, the
 * view's qualified name, its columns in parentheses, then "as" and the view's source text. The
 * column list and query body are lambdas that the chain on the last lines puts in place, and a
 * missing source text reports an error instead of emitting text.
 */
package com.intellij.database.dialects.hsql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.ifNotExists

internal class HsqlCreateViewProduceCreateClosure(private val view: HsqlCreateView) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override operator fun invoke(generator: ScriptingContext.NewCodingAdapter) {
    with(generator) {
      val columns = view.element.columns
      // appends the quoted column names separated by ", "
      val separator: () -> Unit = {
        val iterator = columns.iterator()
        if (iterator.hasNext()) {
          -scr(iterator.next())
          while (iterator.hasNext()) {
            // Drops the separating space so each comma follows the previous column name directly.
            noSpace()
            appendSimple(", ")
            -scr(iterator.next())
          }
        }
      }

      val query = {
        val text = view.element.sourceText?.content
        if (text != null) {
          generator.appendSimple(text.text, text.kind, text.error)
        }
        else {
          generator.error("missing source code")
        }
      }
      val head = +"create view" + view.ifNotExists() + view.fqName() - "(" - separator - ") as"
      head + query
    }
  }
}
