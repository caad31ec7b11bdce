/*
 * Emits a create access method statement over several lines: the scoped name, a type clause when
 * the type is known, and the handler. Creation and comments are both gated on version 9.6.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.supportedSince
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgres.model.PgAccessMethod
import com.intellij.database.dialects.postgres.model.PgRoutine
import com.intellij.database.model.properties.PgAccessMethodType
import com.intellij.database.util.Version

class PgCreateAccessMethod(context: ScriptingContext, element: PgAccessMethod) :
  CreateProducer<PgAccessMethod>(context, element) {

  override fun produceCreate() {
    // Without a handler nothing is emitted, since the statement needs a handler clause.
    if (element.handler == null) return

    newCoding {
      // Each clause gets its own line; the handler falls back to element.handler when the lookup
      // finds no routine or its scoped name is null.
      withNewLines(true) {
        +"create access method" + currentScopeName(element)
        // An UNKNOWN type drops the type clause instead of writing its modifier.
        if (element.type != PgAccessMethodType.UNKNOWN) +("type " + element.type.modifier)
        // prefer the scoped name of the handler routine when it is known in the model
        val name = when (val dbo = element.database?.findIdentifiedElement(element.handlerId)) {
          is PgRoutine -> currentScopeName(dbo) ?: element.handler
          else -> element.handler
        }
        +"handler" + name
      }
    }
  }

  override fun canCreate() = supportedSince(Version.of(9, 6))

  override fun canComment() = supportedSince(Version.of(9, 6))

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "access method", comment)
}
