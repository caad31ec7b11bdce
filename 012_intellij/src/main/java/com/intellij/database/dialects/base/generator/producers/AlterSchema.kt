package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.script.generator.ScriptingCapabilities

open class AlterSchema<T : BasicSchema>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements) {
  /**
   * Always SUPPORTED, so a schema rename alone never forces a drop and create.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() {
    // The old name is written qualified by the current scope; after "rename to" only the new name.
    newCoding { +"alter schema" + fqFromName() + "rename to" + name(toNameScr()) }
  }
}

open class AlterDatabase<T : BasicDatabase>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements)
