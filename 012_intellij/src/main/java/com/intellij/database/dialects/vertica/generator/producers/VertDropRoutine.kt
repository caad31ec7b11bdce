/*
 * Builds a Vertica routine drop statement whose object keyword comes from element.rType(),
 * followed by the routine's fully qualified name.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.vertica.model.VertRoutine

class VertDropRoutine(context: ScriptingContext, element: VertRoutine) : DropRoutine<VertRoutine>(context, element) {
  override fun produceDrop() {
    // The trailing closure receives the producer itself (this@VertDropRoutine), not the newCoding
    // receiver.
    newCoding {
      +"drop" + element.rType() + fqName() - VertDropRoutineProduceDropClosure1x1(this@VertDropRoutine)
    }
  }
}
