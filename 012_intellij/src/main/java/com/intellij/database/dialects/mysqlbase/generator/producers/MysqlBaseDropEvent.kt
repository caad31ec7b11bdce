/*
 * Produces the drop statement for an event: "drop event", then the optional ifExists() part, then
 * the event's qualified name.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent

class MysqlBaseDropEvent(context: ScriptingContext, element: MysqlBaseEvent) : DropProducer<MysqlBaseEvent>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop event" + ifExists() + fqName()
    }
  }
}
