/*
 * Builds generic SQL that creates a stored routine and comments on it. The create statement starts
 * with a function or procedure keyword. It lists the arguments that pass the filter, each with an
 * optional direction keyword, its quoted name and its scripted type. Functions also get a returns
 * clause. The routine's source text follows the as keyword. The comment statement names the object
 * by the same routine kind.
 */
package com.intellij.database.dialects.generic.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.generic.model.GenericRoutine
import com.intellij.database.model.DasRoutine
import com.intellij.database.script.generator.phrase

class GenericCreateRoutine(context: ScriptingContext, element: GenericRoutine) : CreateRoutine<GenericRoutine>(context, element) {
  override fun produceCreate() {
    val tp = if (element.routineKind == DasRoutine.Kind.FUNCTION) "function" else "procedure"
    val args = element.arguments
      .jbi()
      .filter(GenericCreateRoutineProduceCreateArgsClosure)
      .joinToString {
        // Any argument that is not out gets no direction keyword. An argument that is both in and
        // out gets inout, and one that is out only gets out.
        val d = when {
          !it.argumentDirection.isOut -> null
          it.argumentDirection.isIn -> "inout"
          it.argumentDirection.isOut -> "out"
          else -> null
        }
        phrase(d, quote(it), script(it.dataType))!!
      }
    // Only functions get a returns clause. If returnArgument is null, the literal ??? is written
    // in place of the type, and for procedures ret stays null.
    val ret = if (element.routineKind == DasRoutine.Kind.FUNCTION) "returns ${element.returnArgument?.let { script(it.dataType) } ?: "???"}" else null
    newCoding {
      +"create" + tp + fqName() - "($args)" + ret + "as"
      source(element.sourceText?.content)
    }
  }

  /**
   * Kinds other than procedure and function fall back to the generic word routine.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(when (element.routineKind) {
    DasRoutine.Kind.PROCEDURE -> "procedure"
    DasRoutine.Kind.FUNCTION -> "function"
    else -> "routine"
  }, comment)
}
