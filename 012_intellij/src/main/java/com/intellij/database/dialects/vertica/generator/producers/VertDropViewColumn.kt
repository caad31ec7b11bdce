/*
 * Marks view columns as not droppable in Vertica scripts: the producer overrides only the
 * capability check and keeps the rest of the base drop producer's behavior.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.vertica.model.VertViewColumn
import com.intellij.database.script.generator.ScriptingCapabilities

class VertDropViewColumn(context: ScriptingContext, element: VertViewColumn) : DropProducer<VertViewColumn>(context, element) {

  /**
   * Reports dropping as unsupported rather than emitting a statement, and no produceDrop override
   * is given here.
   */
  override fun canDrop(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
