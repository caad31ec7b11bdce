/*
 * Produces Vertica column alterations for tables, one newCoding statement per changed property.
 * Each statement starts with alterColumn() and is finished from the target state `to`. Comment
 * changes are reported as unsupported.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.vertica.model.VertTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class VertAlterTableColumn(context: ScriptingContext, elements: ElementAlteration<out VertTableColumn>) : AlterTableColumn<VertTableColumn>(context, elements) {
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceAlterDefault() {
    newCoding {
      alterColumn()
      when {
        // A non-null target default is written verbatim after "set default". A null one means the
        // default was removed, so "drop default" is emitted instead.
        to.defaultExpression != null -> +"set default" + to.defaultExpression
        else -> +"drop default"
      }
    }
  }

  override fun produceAlterType() {
    newCoding { alterColumn() + "set data type" + script(to.dataType) }
  }

  override fun produceAlterNullable() {
    newCoding {
      alterColumn()
      when {
        // The nullability clause follows the target flag alone: isNotNull true gives "set not
        // null", and false gives "drop not null".
        to.isNotNull -> +"set not null"
        else -> +"drop not null"
      }
    }
  }
}
