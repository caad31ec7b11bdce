/*
 * Builds the Vertica statement that drops a foreign key, using the same alterTable() then drop
 * constraint form as the check and key constraint producers.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure156
import com.intellij.database.dialects.base.generator.producers.DropForeignKey
import com.intellij.database.dialects.vertica.model.VertForeignKey

class VertDropForeignKey(context: ScriptingContext, element: VertForeignKey) : DropForeignKey<VertForeignKey>(context, element) {
  override fun produceDrop() {
    newCoding {
      // nameScr() supplies the foreign key's name, which goes with this receiver to
      // ScriptingContextNewCodingAdapterClosure156.
      alterTable() + "drop constraint" + ScriptingContextNewCodingAdapterClosure156(this, nameScr())
    }
  }
}
