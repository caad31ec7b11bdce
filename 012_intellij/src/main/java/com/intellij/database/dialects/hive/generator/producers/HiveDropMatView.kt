package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.hive.model.HiveMatView

class HiveDropMatView(context: ScriptingContext, element: HiveMatView) : DropProducer<HiveMatView>(context, element) {
  /**
   * The name is fully qualified, and this statement has no "if exists" clause.
   */
  override fun produceDrop() = newCoding {
    +"drop materialized view" + fqName()
  }
}
