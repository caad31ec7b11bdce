package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

/**
 * "drop <kind> <name>".
 */
internal class DropProducerGenerateUnspecifiedMajorObjectClosure(private val kind: String, private val scopeName: String) :
  (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    // Underscores in the kind become spaces: "materialized_view" gives "drop materialized view
    // <name>".
    with(adapter) { +"drop" + kind.replace('_', ' ') + scopeName }
  }
}
