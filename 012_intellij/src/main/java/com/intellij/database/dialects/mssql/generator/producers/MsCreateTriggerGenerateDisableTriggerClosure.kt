package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

/**
 * "disable trigger <trigger> on <table>".
 */
internal class MsCreateTriggerGenerateDisableTriggerClosure(private val triggerName: String, private val tableName: String) :
  (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    // The two names are written as given, with no quoting added here.
    with(adapter) { +"disable trigger" + triggerName + "on" + tableName }
  }
}
