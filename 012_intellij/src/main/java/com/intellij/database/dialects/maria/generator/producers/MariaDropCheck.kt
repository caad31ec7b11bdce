/*
 * Drops a MariaDB check constraint by emitting an alter-table statement with drop constraint.
 */
package com.intellij.database.dialects.maria.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropCheck
import com.intellij.database.dialects.maria.model.MariaCheck

class MariaDropCheck(context: ScriptingContext, element: MariaCheck) : DropCheck<MariaCheck>(context, element) {
  override fun produceDrop() {
    newCoding {
      // Joins, in this order, the table-alteration prefix, the drop keywords, the ifExists() part
      // and the constraint name.
      alterTable() + "drop constraint" + ifExists() + name(nameScr())
    }
  }
}
