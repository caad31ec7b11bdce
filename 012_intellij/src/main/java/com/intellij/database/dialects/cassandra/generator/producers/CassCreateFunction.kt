package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.cassandra.model.CassFunction
import com.intellij.database.model.DasArgument

/**
 * "create function name(argument type, ...) called on null input | returns null on null input returns type
 * language lang as $$body$$".
 */
class CassCreateFunction(context: ScriptingContext, element: CassFunction) : CassCreateRoutineBase<CassFunction>(context, element) {
  override fun produceCreate() = newCoding {
    header(true)
    indenting {
      withNewLines {
        +(if (element.isCalledOnNullInput) "called on null input" else "returns null on null input")
        val result = element.arguments.firstOrNull { it.argumentDirection == DasArgument.Direction.RETURN }
        +"returns" + orError(result?.let { script(it.dataType) }, "missing return type")
        +"language" + orError(element.language, "missing language")
        +"as" + "$$" - { source(element.sourceText?.content) } - "$$"
      }
    }
  }
}
