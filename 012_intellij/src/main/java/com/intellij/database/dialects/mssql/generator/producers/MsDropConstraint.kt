/*
 * Emits the SQL Server statement that drops a table constraint: the table's alter prefix, then
 * drop constraint, an optional if-exists clause and the constraint's name.
 */
package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropConstraint
import com.intellij.database.dialects.mssql.model.MsConstraint

class MsDropConstraint(context: ScriptingContext, element: MsConstraint) : DropConstraint<MsConstraint>(context, element) {

  override fun produceDrop() {
    newCoding {
      alterTable() + "drop constraint" + ifExists() + name(nameScr())
    }
  }
}
