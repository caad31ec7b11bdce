/*
 * Generates CREATE MATERIALIZED VIEW LOG ON for the log's table, followed by its WITH options and,
 * when flagged, "including new values". Registration also looks in that table's schema for a table
 * with the log's own name. If one exists, it is prepared under the log's create operation.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.oracle.model.OraMatLog

class OraCreateMatLog(context: ScriptingContext, element: OraMatLog) : CreateProducer<OraMatLog>(context, element) {
  override fun canComment() = UNSUPPORTED

  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val rootCreate = super.register(generator, root)
    // When the log has no table, or the table has no schema, nothing extra is prepared.
    element.table?.schema?.let { schema ->
      schema.tables.get(element.name)?.let { generator.prepareElement(it, rootCreate, true) }
    }
    return rootCreate
  }

  override fun produceCreate() {
    newCoding {
      +"create materialized view log on" + scr(element.table)
      indenting {
        withNewLines {
          +element.withOptions()
          // Appends this clause after the WITH options only when new values are requested.
          if (element.isWithNewValues) {
            +"including new values"
          }
        }
      }
    }
  }
}
