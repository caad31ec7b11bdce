package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTrigger
import com.intellij.database.dialects.cassandra.model.CassTrigger

/**
 * "drop trigger [if exists] name on table".
 */
class CassDropTrigger(context: ScriptingContext, element: CassTrigger) : DropTrigger<CassTrigger>(context, element) {
  /**
   * A trigger is dropped by naming its table, written relative to the current scope.
   */
  override fun produceDrop() = newCoding {
    +"drop trigger" + ifExists() + name(nameScr()) + "on" + element.likeTable?.let { currentScopeName(it) }
  }
}
