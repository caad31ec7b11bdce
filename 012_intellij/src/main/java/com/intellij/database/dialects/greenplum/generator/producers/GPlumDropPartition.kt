/*
 * Produces the drop statement for a Greenplum partition by passing its local table, parent
 * partition and name to the shared produceDrop helper.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.greenplum.model.GPlumPartition

class GPlumDropPartition(context: ScriptingContext, element: GPlumPartition) : DropProducer<GPlumPartition>(context, element) {

  override fun produceDrop() {
    // A partition with no local table yields no statement.
    val localTable = element.localTable ?: return
    newCoding {
      this@GPlumDropPartition.produceDrop(this, localTable, element.parentPartition, element.name)
    }
  }
}
