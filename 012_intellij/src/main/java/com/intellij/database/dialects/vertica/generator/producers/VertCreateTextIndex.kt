/*
 * Generates Vertica's create text index statement for an index element. produceCreate writes the
 * qualified index name, the table name and the quoted columns, then an indented block of optional
 * clauses; commenting is delegated to commentStatement.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.supportedSince
import com.intellij.database.dialects.vertica.model.VertIndex
import com.intellij.database.util.Version

internal class VertCreateTextIndex(context : ScriptingContext, element : VertIndex) : CreateProducer<VertIndex>(context, element) {
  override fun canCreate() = supportedSince(Version.of(7, 2))

  override fun produceCreate() {
    newCoding {
      val onClause = + "create text index" + fqName() + "on"
      val table = element.table
      // When the index has no table, null is passed to name instead of the table part being
      // skipped.
      onClause + name(if (table != null) table.currentScopeName() else null)
      - "(" - element.colNames.joined(", ") { + name(quote(it, true)) } - ")"
      indenting {
        withNewLines(true) {
          // Tokenizer and stemmer are written only when non-null, so an index with neither adds
          // nothing below the header.
          element.tokenizer?.let { + "tokenizer" + it }
          element.stemmer?.let { + "stemmer" + it }
        }
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "table", comment)
}
