package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

internal class DropProducerUnknownHowToDropClosure(private val kindName: String, private val quotedName: String?) :
  (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    // The script holds an error instead of a statement; a null name is written as "null".
    adapter.error("unknown how to drop $kindName $quotedName")
  }
}
