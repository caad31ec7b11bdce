/*
 * Builds the drop schema statement for a Vertica schema from its fully qualified name and the
 * clause returned by restrictCascade(), in one newCoding block.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.vertica.model.VertSchema

class VertDropSchema(context: ScriptingContext, element: VertSchema) : DropSchema<VertSchema>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop schema" + fqName() + restrictCascade()
    }
  }
}
