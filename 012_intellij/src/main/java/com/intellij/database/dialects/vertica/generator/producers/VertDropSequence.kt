/*
 * Builds the drop sequence statement for a Vertica sequence from its fully qualified name alone,
 * with no ifExists() or cascade clause appended.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropSequence
import com.intellij.database.dialects.vertica.model.VertSequence

class VertDropSequence(context: ScriptingContext, element: VertSequence) : DropSequence<VertSequence>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop sequence" + fqName()
    }
  }
}
