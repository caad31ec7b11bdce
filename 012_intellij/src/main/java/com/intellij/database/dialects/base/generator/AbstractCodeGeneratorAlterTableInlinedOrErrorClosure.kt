package com.intellij.database.dialects.base.generator

/**
 * Writes the table's scoped name, or an error comment when the table is unknown.
 */
class AbstractCodeGeneratorAlterTableInlinedOrErrorClosure(adapter: ScriptingContext.NewCodingAdapter, scopeName: String?) :
  ScriptingContextNewCodingAdapterNameInlinedOrErrorClosure(adapter, scopeName)
