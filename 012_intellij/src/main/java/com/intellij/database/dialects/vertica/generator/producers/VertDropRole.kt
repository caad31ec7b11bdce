/*
 * Builds the drop role statement for a Vertica role, appending cascade() after the fully qualified
 * name, where projections use restrictCascade() instead.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.vertica.model.VertRole

class VertDropRole(context: ScriptingContext, element: VertRole) : DropProducer<VertRole>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop role" + fqName() + cascade()
    }
  }
}
