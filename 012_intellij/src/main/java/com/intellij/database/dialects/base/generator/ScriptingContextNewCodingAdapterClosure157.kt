package com.intellij.database.dialects.base.generator

/**
 * Adds nothing to its base: writes quotedName, or a "missing name" error when null.
 */
class ScriptingContextNewCodingAdapterClosure157(adapter: ScriptingContext.NewCodingAdapter, quotedName: String?) :
  ScriptingContextNewCodingAdapterNameInlinedOrErrorClosure(adapter, quotedName)
