/*
 * Emits the SQL Server drop-index statement with an optional if-exists clause, naming the index
 * and then, after "on", its owning table in the current scope.
 */
package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.mssql.model.MsIndex

class MsDropIndex(context: ScriptingContext, element: MsIndex) : DropIndex<MsIndex>(context, element) {

  override fun produceDrop() {
    newCoding {
      + "drop index" + ifExists() + nameScr() + "on" + name(element.likeTable?.let { it.currentScopeName() })
    }
  }
}
