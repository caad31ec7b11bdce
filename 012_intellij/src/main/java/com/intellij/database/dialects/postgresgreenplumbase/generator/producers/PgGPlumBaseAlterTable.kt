/*
 * Chooses the object keyword for generated table alterations.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind

class PgGPlumBaseAlterTable(
  context: ScriptingContext,
  elements: ElementAlteration<out PgGPlumBaseTable>
) : PgBaseAlterTable(context, elements) {

  /**
   * The keyword depends on the target state's kind, so any kind other than `FOREIGN_TABLE` gives
   * "table".
   */
  override val objectType: String
    get() = if (to.kind == ObjectKind.FOREIGN_TABLE) "foreign table" else "table"
}
