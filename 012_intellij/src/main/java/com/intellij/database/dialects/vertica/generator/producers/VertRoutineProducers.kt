/*
 * Builds Vertica routine DDL fragments. One helper decides which routine types can take a comment,
 * and another maps each type to its keyword phrase. A producer extension writes the argument list,
 * and routineCommentStatement combines these into a "comment on" statement.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.vertica.model.VertRoutine
import com.intellij.database.model.properties.VerticaRoutineType

/**
 * Parser, source, filter and procedure routines give false, and all other types, including a null
 * type, give true.
 */
internal fun VertRoutine.canComment(): Boolean {
  return when (routineType) {
    VerticaRoutineType.PARSER,
    VerticaRoutineType.SOURCE,
    VerticaRoutineType.FILTER,
    VerticaRoutineType.PROCEDURE, -> false
    else -> true
  }
}
internal fun VertRoutine.rType(): String {
  return when (routineType) {
    // A null routine type falls back to "function", the same as FUNCTION.
    VerticaRoutineType.FUNCTION, null -> "function"
    VerticaRoutineType.PROCEDURE -> "procedure"
    VerticaRoutineType.AGGREGATE -> "aggregate function"
    VerticaRoutineType.PARSER -> "parser"
    VerticaRoutineType.SOURCE -> "source"
    VerticaRoutineType.TRANSFORM -> "transform function"
    VerticaRoutineType.FILTER -> "filter"
    VerticaRoutineType.ANALYTIC -> "analytic function"
  }
}
// Writes the parenthesized argument list, skipping return/result arguments
internal fun ElementProducer<*>.proto(routine: VertRoutine, withName: Boolean) {
  sqlClause {
    // Return and result arguments are dropped, so only the input signature is written.
    val args = routine.arguments.jbi().filter { !it.argumentDirection.isReturnOrResult }
    -"(" - args.joined(", ") { arg ->
      if (withName && arg.realName != null) {
        -scr(arg) + script(arg.dataType)
      } else {
        -script(arg.dataType)
      }
    } - ")"
  }
}
internal fun ElementProducer<*>.routineCommentStatement(routine: VertRoutine, comment: String?) {
  // Create producers use fqName(), and every other producer is cast to AlterProducer and uses
  // fqToName().
  val fqn = when (this) {
    is CreateProducer<*> -> this.fqName()
    else -> (this as AlterProducer<*>).fqToName()
  }
  newCoding {
    +"comment on" + routine.rType() + fqn - {
      // The signature is passed withName false, so it lists only data types.
      proto(routine, false)
    } + "is" + commentStr(comment)
  }
}
