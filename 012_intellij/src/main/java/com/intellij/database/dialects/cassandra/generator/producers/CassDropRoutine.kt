/*
 * Emits a drop statement for a Cassandra routine: drop, the routine kind, if-exists, the qualified
 * name and then its signature.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.cassandra.model.CassRoutine

class CassDropRoutine(context: ScriptingContext, element: CassRoutine) : DropRoutine<CassRoutine>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop" + routineKindName(element) + ifExists() + fqName()
      // The signature follows the qualified name, just as in the create header.
      appendSig(element)
    }
  }
}
