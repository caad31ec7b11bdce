/*
 * Builds the Vertica drop text index statement for an index element, placing ifExists() output
 * before the fully qualified name and cascade() output after it.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.vertica.model.VertIndex

class VertDropTextIndex(context: ScriptingContext, element: VertIndex) : DropProducer<VertIndex>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop text index" + ifExists() + fqName() + cascade()
    }
  }
}
