/*
 * Produces the statement that drops a trigger, giving the trigger's name and then "on" with the
 * table the trigger belongs to.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTrigger
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTrigger

class PgGPlumBaseDropTrigger(context: ScriptingContext, element: PgGPlumBaseTrigger) :
  DropTrigger<PgGPlumBaseTrigger>(context, element) {
  override fun produceDrop() {
    // Here nameScr() is wrapped in name(). The table name is taken from likeTable in the current
    // scope, which may be null.
    newCoding {
      +"drop trigger" + ifExists() + name(nameScr()) +
      "on" + name(element.likeTable?.currentScopeName()) + restrictCascade()
    }
  }
}
