/*
 * Scripts the creation and commenting of a foreign data wrapper. produceCreate writes the create
 * header with the scripted name, then an indented block with handler and validator clauses on
 * separate lines, then the element's options through appendOptions. maybeQualified renders each of
 * those function names, adding its schema only when useSchemaName accepts it.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgres.generator.appendOptions
import com.intellij.database.dialects.postgres.model.PgForeignDataWrapper
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer

internal class PgCreateForeignDataWrapper(context: ScriptingContext, element: PgForeignDataWrapper) : CreateProducer<PgForeignDataWrapper>(context, element), PgBaseOwnerAwareProducer {
  override val objectType: String get() = "foreign data wrapper"

  override fun produceCreate() {
    newCoding {
      +"create foreign data wrapper" + nameScr()

      indenting {
        withNewLines(true) {
          // A null handler or validator is skipped, so a wrapper with neither yields just the
          // header and the options.
          element.handler?.let { +"handler" + maybeQualified(element.handlerSchema, it) }
          element.validator?.let { +"validator" + maybeQualified(element.validatorSchema, it) }
        }
      }

      appendOptions(element.options)
    }
  }

  private fun maybeQualified(schemaName: String?, name: String): String {
    // For schema s and name h this yields s.h, or just h when useSchemaName declines the schema.
    val schema = if (useSchemaName(schemaName)) "${context.naming.nameToScript(schemaName!!, false)}." else ""
    return "$schema${context.naming.nameToScript(name, false)}"
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("foreign data wrapper", comment)
}
