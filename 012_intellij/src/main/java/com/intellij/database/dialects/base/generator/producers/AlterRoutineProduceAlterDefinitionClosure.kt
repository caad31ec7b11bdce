package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

internal object AlterRoutineProduceAlterDefinitionClosure : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    // The fallback writes an error into the script instead of throwing.
    adapter.error("don't know how to alter the definition of the routine")
  }
}
