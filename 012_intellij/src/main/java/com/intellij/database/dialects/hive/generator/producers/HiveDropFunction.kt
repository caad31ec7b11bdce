package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.hive.model.HiveFunction
import com.intellij.database.dialects.hive.model.HiveFunctionBase

/**
 * "drop [temporary] function [if exists] name", temporary as it was created.
 */
class HiveDropFunction(context: ScriptingContext, element: HiveFunctionBase) : DropRoutine<HiveFunctionBase>(context, element) {
  override fun produceDrop() = newCoding {
    +"drop"
    // Only a HiveFunction carries the temporary flag. Any other HiveFunctionBase, and a
    // non-temporary function, is dropped without "temporary".
    if ((element as? HiveFunction)?.isTemporary == true) +"temporary"
    +"function" + ifExists() + fqName()
  }
}
