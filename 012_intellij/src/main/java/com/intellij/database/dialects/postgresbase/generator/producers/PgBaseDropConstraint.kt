/*
 * Writes one statement that drops a Postgres-family constraint through its table's alter table
 * command.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropConstraint
import com.intellij.database.dialects.postgresbase.generator.pgIfExists
import com.intellij.database.dialects.postgresbase.model.PgBaseConstraint

class PgBaseDropConstraint(context: ScriptingContext, element: PgBaseConstraint) : DropConstraint<PgBaseConstraint>(context, element) {
  override fun produceDrop() {
    newCoding {
      // The optional existence guard sits between the keyword and the name, and the restrict or
      // cascade suffix comes last.
      alterTable() + "drop constraint" + pgIfExists() + name(nameScr()) + restrictCascade()
    }
  }
}
