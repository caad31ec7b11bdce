package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.hive.model.HiveRole

class HiveDropRole(context: ScriptingContext, element: HiveRole) : DropProducer<HiveRole>(context, element) {
  /**
   * A role belongs to the model root, not to a schema, so its bare name is used.
   */
  override fun produceDrop() = newCoding {
    +"drop role" + name(nameScr())
  }
}
