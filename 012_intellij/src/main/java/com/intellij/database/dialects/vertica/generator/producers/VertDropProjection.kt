/*
 * Builds one drop projection statement for a Vertica projection, naming it by its fully qualified
 * name and ending with whatever restrictCascade() supplies.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.vertica.model.VertProjection

class VertDropProjection(context: ScriptingContext, element: VertProjection) : DropProducer<VertProjection>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop projection" + fqName() + restrictCascade()
    }
  }
}
