/*
 * Builds the shared header used by Cassandra routine create statements: create, the or-replace
 * part, the routine kind, an optional if-not-exists part, the qualified name and the signature.
 * Comments on routines are reported as unsupported.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.cassandra.model.CassRoutine
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOptionStatic

abstract class CassCreateRoutineBase<T : CassRoutine>(context: ScriptingContext, element: T) : CreateRoutine<T>(context, element) {
  fun ScriptingContext.NewCodingAdapter.header(outputNames: Boolean = false) {
    +"create" + orReplace() + routineKindName(element)
    // When the create-or-replace option is on, if-not-exists is left out, so both clauses are
    // never requested together.
    if (!context.options.get(ScriptingOptionStatic.CREATE_OR_REPLACE)) {
      +ifNotExists()
    }
    +fqName()
    // The outputNames flag is passed straight to the signature writer and defaults to false.
    appendSig(element, outputNames)
  }

  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
