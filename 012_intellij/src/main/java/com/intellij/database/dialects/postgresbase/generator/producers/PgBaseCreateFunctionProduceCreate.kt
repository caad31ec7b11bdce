/*
 * Generates a create-or-replace routine statement for a Postgres-family routine element, handing
 * every other script-producer duty to the wrapped create-function object. It emits the header and
 * argument list, then an optional returns clause. Next come the indented attributes and language,
 * followed by "as". Last is the source body, wrapped in a delimiter.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.createOrReplace
import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine
import com.intellij.database.script.CompositeText
import com.intellij.database.script.generator.removeHeadingEmptyLines
import com.intellij.openapi.util.text.StringUtil

class PgBaseCreateFunctionProduceCreate(private val function: PgBaseCreateFunction): EntityProduceScript<PgBaseRoutine> by function {
  override fun ScriptingContext.NewCodingAdapter.produceScript() {
    +function.createOrReplace(element.kind) + routineKind(element) + function.fqName()
    - "(" - {
      appendSimple(function.argumentsDefinitionSafe(element), CompositeText.Kind.SPECIFICATION_TEXT)
    } - ")"

    val returns = element.resultsDefinition
    // When the element has no results definition, the returns clause is left out entirely.
    if (returns != null) {
      unaryPlus("returns") + {
        appendSimple(returns, CompositeText.Kind.FIXED_TEXT)
      }
    }

    withNewLines {
      indenting {
        function.appendRoutineAttributes()
        element.languageName?.let {
          unaryPlus("language") + it
        }
      }
      unaryPlus("as")
    }

    // Leading empty lines and trailing spaces are stripped, so the body sits directly between the
    // delimiter lines.
    val source = element.originalSourceText?.let { StringUtil.trimTrailing(it.removeHeadingEmptyLines().toString(), ' ') }
    // A routine with no source text raises an error instead of producing a statement without a
    // body.
    if (source != null) {
      // The same delimiter string opens and closes the body, each on its own line around the
      // source.
      val qn = thinkOutFunDelimiter(source)
      unaryPlus(qn) + eoln + {
        appendSimple(source, CompositeText.Kind.ORIGINAL_TEXT)
      } + eoln + qn
    }
    else error("missing source code")
  }
}
