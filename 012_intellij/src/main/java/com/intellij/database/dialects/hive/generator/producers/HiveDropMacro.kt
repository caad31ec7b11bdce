package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.hive.model.HiveMacro

/**
 * Macros are temporary: "drop temporary macro [if exists] name".
 */
class HiveDropMacro(context: ScriptingContext, element: HiveMacro) : DropRoutine<HiveMacro>(context, element) {
  /**
   * The name is unqualified, since a macro belongs to the model root rather than to a schema.
   */
  override fun produceDrop() = newCoding {
    +"drop temporary macro" + ifExists() + name(nameScr())
  }
}
