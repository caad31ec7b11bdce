/*
 * Declares two capabilities that view columns lack: comment changes and renames both return
 * UNSUPPORTED. Every other alteration behavior comes unchanged from AlterViewColumn.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.vertica.model.VertViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class VertAlterViewColumn(context: ScriptingContext, elements: ElementAlteration<out VertViewColumn>) : AlterViewColumn<VertViewColumn>(context, elements) {
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
