/*
 * Marks projection columns as not droppable on their own: canDrop() returns the shared UNSUPPORTED
 * capability rather than a versioned support value, and produceDrop() is not overridden here.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.vertica.model.VertProjectionColumn
import com.intellij.database.script.generator.ScriptingCapabilities

class VertDropProjectionColumn(context: ScriptingContext, element: VertProjectionColumn) : DropProducer<VertProjectionColumn>(context, element) {
  override fun canDrop(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
