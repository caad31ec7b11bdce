/*
 * Builds a TRUNCATE statement for tables of this dialect: one statement listing every target by
 * fqName, separated by commas, then optional trailing clauses.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.TruncateTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable
import com.intellij.database.script.generator.ScriptingOptionStatic

class PgGPlumBaseTruncateTable(context: ScriptingContext, element: PgGPlumBaseTable): TruncateTable<PgGPlumBaseTable>(context, element) {
  override fun produceTruncate() {
    newCoding {
      +"truncate table" + joined(targets(), ", ") { +it.fqName() }
      // Restart identity is always emitted before cascade, and each only when its option is on.
      if (options[ScriptingOptionStatic.RESTART_IDENTITY]) {
        +"restart identity"
      }
      if (options[ScriptingOptionStatic.CASCADE]) {
        +"cascade"
      }
    }
  }
}
