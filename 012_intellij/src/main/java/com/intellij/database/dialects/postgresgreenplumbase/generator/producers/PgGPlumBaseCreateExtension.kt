/*
 * Builds the create extension statement for PostgreSQL/Greenplum: the extension name, guarded by
 * ifNotExists, then an optional schema line and an optional version line, each on its own line.
 * The schema name is worked out before any text is written.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseExtension

class PgGPlumBaseCreateExtension(context: ScriptingContext, element: PgGPlumBaseExtension) : CreateProducer<PgGPlumBaseExtension>(context, element) {
  override fun produceCreate() {
    // falls back to the plain schema name when no schema element is available
    val schemaName = element.schema?.let { quote(it) } ?: element.schemaName?.let { context.naming.nameToScript(it, false) }
    newCoding {
      withNewLines(true) {
        +"create extension" + ifNotExists() + element.currentScopeName()
        // If neither a schema element nor a schema name exists, schemaName is null and the schema
        // clause is left out entirely.
        schemaName?.let { +"schema" + it }

        // A null version drops the clause; otherwise the version text is put between single
        // quotes.
        if (element.version != null) {
          +"version '" - element.version - "'"
        }
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("extension", comment)
}
