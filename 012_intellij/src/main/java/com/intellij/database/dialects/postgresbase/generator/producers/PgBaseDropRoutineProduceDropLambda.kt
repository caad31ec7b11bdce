/*
 * Builds a Postgres-style drop statement for a routine: the drop keyword, the routine kind, an
 * optional if-exists clause, the qualified name, the parenthesized argument list and a
 * restrict/cascade suffix.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgresbase.generator.pgIfExists

internal class PgBaseDropRoutineProduceDropLambda(private val routine: PgBaseDropRoutine) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    // Return and result arguments are left out, so only the other arguments appear in the list.
    val args = routine.element.arguments.jbi().filter { !it.argumentDirection.isReturnOrResult }
    with(adapter) {
      val head = +"drop" +
                 routineKind(routine.element) +
                 routine.pgIfExists() +
                 routine.fqName() - "("
      head - args.joined(", ") { +routine.argDesc(it) } - ")" + routine.restrictCascade()
    }
  }
}
