/*
 * Writes a MySQL-family create trigger statement over several lines: header with definer and name,
 * timing and event on the owning table, the for each row line, then the body source. Commenting is
 * reported unsupported for triggers.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.mysqlbase.generator.definer
import com.intellij.database.dialects.mysqlbase.generator.mariaIfNotExists
import com.intellij.database.dialects.mysqlbase.generator.mariaOrReplace
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.script.generator.ScriptingCapabilities

class MysqlBaseCreateTrigger(context: ScriptingContext, element: MysqlBaseTrigger) : CreateTrigger<MysqlBaseTrigger>(context, element) {

  override fun produceCreate() {
    // Only the first event is scripted; an empty event list falls back to SELECT.
    val triggerEvent: TrigEvent = element.events.firstOrNull() ?: TrigEvent.SELECT
    val eventName = triggerEvent.name
    val time = when {
      // Every turn other than BEFORE_ROW is written as after.
      element.turn == TrigTurn.BEFORE_ROW -> "before"
      else -> "after"
    }
    newCoding {
      withNewLines(true) {
        +"create" + mariaOrReplace() + definer(element.definer) + "trigger" + mariaIfNotExists() + fqName()
        +time + eventName + "on" + orError(element.table?.currentScopeName())
        +"for each row"
        +{ source(element.sourceText?.content) }
      }
    }
  }

  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
