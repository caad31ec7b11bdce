/*
 * Scripts the creation and commenting of a foreign server. produceCreate writes the create header,
 * then an indented block of type, version and wrapper clauses on separate lines, then the server's
 * options. The wrapper clause is built from the parent element, so the script names the server's
 * parent as its foreign data wrapper.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgres.generator.appendOptions
import com.intellij.database.dialects.postgres.model.PgForeignServer
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer

internal class PgCreateForeignServer(context: ScriptingContext, element: PgForeignServer) : CreateProducer<PgForeignServer>(context, element), PgBaseOwnerAwareProducer {
  override val objectType: String get() = "server"

  override fun produceCreate() {
    newCoding {
      +"create server" + nameScr()

      indenting {
        withNewLines(true) {
          // Type and version are written as SQL string literals via getSqlString and are omitted
          // when null.
          element.type?.let { +"type" + it.getSqlString() }
          element.version?.let { +"version" + it.getSqlString() }
          // the wrapper name is resolved lazily and reported as an error when missing
          +"foreign data wrapper" + scr(element.parent)
        }
      }

      appendOptions(element.options)
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("server", comment)
}
