/*
 * Writes the create database statement for a PostgreSQL-family database, with an owner clause
 * nested under it when allowed. The database comment is emitted separately through
 * commentStatement.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateDatabase
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase
import com.intellij.database.script.generator.ScriptingOptionStatic

class PgBaseCreateDatabase(context: ScriptingContext, element: PgBaseDatabase) : CreateDatabase<PgBaseDatabase>(context, element) {
  override fun produceCreate() {
    newCoding {
      + "create database" + fqName()
      // The owner clause is left out when the IGNORE_OWNER option is set or the database has no
      // owner.
      if (!options[ScriptingOptionStatic.IGNORE_OWNER]) {
        val owner = element.owner
        if (owner != null) {
          // The owner clause is written inside an indenting block under the create statement.
          indenting {
            + "with owner ${owner.scr}"
          }
        }
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) {
    commentStatement("database", comment)
  }
}
