/*
 * Builds the Vertica statement that drops a check constraint by altering its table and naming the
 * constraint.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure155
import com.intellij.database.dialects.base.generator.producers.DropCheck
import com.intellij.database.dialects.vertica.model.VertCheck

class VertDropCheck(context: ScriptingContext, element: VertCheck) : DropCheck<VertCheck>(context, element) {
  override fun produceDrop() {
    newCoding {
      // The name from nameScr() is passed, with the coding receiver, to
      // ScriptingContextNewCodingAdapterClosure155 before being joined.
      alterTable() + "drop constraint" + ScriptingContextNewCodingAdapterClosure155(this, nameScr())
    }
  }
}
