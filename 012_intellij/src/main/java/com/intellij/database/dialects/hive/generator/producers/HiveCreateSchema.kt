/*
 * Emits a Hive create schema statement: the header with an optional if-not-exists guard and the
 * qualified name, then an indented block holding any comment, location and non-ignored properties,
 * each on its own line. The comment is written inside the create statement itself, which is why
 * comment support is reported while the separate comment hook writes nothing.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.hivebase.model.HiveBaseSchema
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveCreateSchema(context: ScriptingContext, element: HiveBaseSchema) :
  CreateSchema<HiveBaseSchema>(context, element) {

  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceComment(exists: Boolean, comment: String?) {}

  override fun produceCreate() {
    newCoding {
      +"create schema" + ifNotExists() + fqName()
      // indented block; the new-line state is restored when nothing was written
      val prevOnNewLine = onNewLine
      // Output length is recorded here and compared after unindent to tell whether any of the
      // three clauses wrote text.
      val lengthBeforeIndent = builder.length
      newLine()
      indent()

      element.comment?.let {
        newLine()
        +"comment" + it.hiveSqlString
      }

      element.location?.let {
        newLine()
        +"location" + it.hiveSqlString
      }

      val properties = element.nonIgnoredProperties
      if (properties.isNotEmpty()) {
        newLine()
        +"with"
        properties(properties, "dbproperties")
      }
      unindent()

      if (lengthBeforeIndent == builder.length) onNewLine = prevOnNewLine
    }
  }
}
