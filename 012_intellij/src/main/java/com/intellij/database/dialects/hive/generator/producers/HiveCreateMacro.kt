/*
 * Handles Hive macros: comments are unsupported. Inside a coding block, the create step passes the
 * text create temporary macro plus the qualified name to error, instead of adding it as code.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.hive.model.HiveMacro

class HiveCreateMacro(context: ScriptingContext, element: HiveMacro): CreateRoutine<HiveMacro>(context, element) {

  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      error("create temporary macro " + fqName())
    }
  }
}
