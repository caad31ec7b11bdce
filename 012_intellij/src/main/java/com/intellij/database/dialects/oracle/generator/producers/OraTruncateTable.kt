/*
 * Builds an Oracle truncate statement listing every table from targets(), comma-separated by
 * qualified name, followed by optional clauses chosen by scripting options.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.TruncateTable
import com.intellij.database.dialects.oracle.model.OraTable
import com.intellij.database.script.generator.ScriptingOptionStatic

class OraTruncateTable(context: ScriptingContext, element: OraTable) : TruncateTable<OraTable>(context, element) {
  override fun produceTruncate() {
    newCoding {
      +"truncate table" + targets().joined(", ") { +it.fqName() }
      // Each option is checked on its own, so both clauses can appear, with the purge clause
      // first.
      if (options[ScriptingOptionStatic.PURGE_MV_LOG]) +"purge materialized view log"
      if (options[ScriptingOptionStatic.REUSE_STORAGE]) +"reuse storage"
    }
  }
}
