/*
 * Generates Vertica create statements for routines in one of three forms: procedures, functions
 * whose body is their source text, and functions bound to a library class. produceCreate picks the
 * form from the routine type and class name, and each builder opens its own coding block and may
 * add "or replace". Comment support follows the element's own canComment answer.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.vertica.model.VertRoutine
import com.intellij.database.model.DataType
import com.intellij.database.model.properties.VerticaRoutineType
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

class VertCreateRoutine(context: ScriptingContext, element: VertRoutine)
  : CreateRoutine<VertRoutine>(context, element) {

  override fun produceCreate() {
    // A function takes the source-body form only when it has no class name; a function with a
    // class name, and any other routine type, falls through to the library form.
    if (element.routineType == VerticaRoutineType.PROCEDURE) {
      produceProcedure()
    }
    else if (element.routineType == VerticaRoutineType.FUNCTION && element.className == null) {
      produceExprFunction()
    }
    else {
      produceLibFunction()
    }
  }

  private fun produceLibFunction() = newCoding {
    +"create" + orReplace() + element.rType() + fqName() + "as"
    // Each clause is added only when its property is non-null, so a routine with none of them ends
    // right after "as".
    element.language?.let { +"language" + it.sqlString }
    element.className?.let { +"name" + it.sqlString }
    element.libraryName?.let { +"library" + name(it) }
  }

  private fun produceProcedure() = newCoding {
    +"create" + orReplace() + "procedure" + fqName()
    proto(element, true)
    +"as"
    error("definition not supported")
  }

  private fun produceExprFunction() = newCoding {
    +"create" + orReplace() + "function" + fqName()
    proto(element, true)
    +"return" + script(element.returnArgument?.dataType ?: DataType.UNKNOWN) + "as"
    withNewLines(true) {
      +"begin"
      +{ source(element.sourceText?.content) } + ";"
      +"end"
    }
  }

  override fun canComment(): VersionedCapability<Boolean> = if (element.canComment()) SUPPORTED else UNSUPPORTED

  override fun produceComment(exists: Boolean, comment: String?) = routineCommentStatement(element, comment)
}
