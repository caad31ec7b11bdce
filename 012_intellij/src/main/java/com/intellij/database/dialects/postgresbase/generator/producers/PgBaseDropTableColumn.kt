/*
 * Emits an alter-table statement that drops a Postgres-family table column, with the optional
 * if-exists clause, the scripted column name and a restrict/cascade suffix.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.postgresbase.generator.pgIfExists
import com.intellij.database.dialects.postgresbase.model.PgBaseTableColumn

class PgBaseDropTableColumn(context: ScriptingContext, element: PgBaseTableColumn) : DropTableColumn<PgBaseTableColumn>(context, element) {
  override fun produceDrop() {
    newCoding {
      alterTable().plus("drop column").plus(pgIfExists()).plus(name(nameScr())).plus(restrictCascade())
    }
  }
}
