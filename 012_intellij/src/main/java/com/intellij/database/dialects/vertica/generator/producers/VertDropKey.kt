/*
 * Builds the Vertica statement that drops a key constraint from its table through alterTable() and
 * drop constraint.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure157
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.vertica.model.VertKey

class VertDropKey(context: ScriptingContext, element: VertKey) : DropKey<VertKey>(context, element) {
  override fun produceDrop() {
    newCoding {
      // Word order matters: alterTable() output comes first, then drop constraint, then the name
      // built from nameScr().
      alterTable() + "drop constraint" + ScriptingContextNewCodingAdapterClosure157(this, nameScr())
    }
  }
}
