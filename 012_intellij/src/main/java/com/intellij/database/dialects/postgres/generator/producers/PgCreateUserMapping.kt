/*
 * Writes create user mapping for a user against its parent server, followed by the mapping's
 * options; comments on a mapping are reported as unsupported.
 */
package com.intellij.database.dialects.postgres.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.postgres.generator.appendOptions
import com.intellij.database.dialects.postgres.model.PgUserMapping
import com.intellij.database.script.generator.ScriptingCapabilities

class PgCreateUserMapping(context: ScriptingContext, element: PgUserMapping) : CreateProducer<PgUserMapping>(context, element) {

  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      +"create user mapping for" + quote(element.user ?: "public", false)

      val prevOnNewLine = onNewLine
      // The buffer length and line state are saved so that an empty server clause leaves the
      // output as it was.
      val tmpBufferLength = builder.length
      newLine()
      indent()
      val prevStartWithNewLine = startWithNewLine
      // Forces the server clause onto its own indented line, then restores the caller's setting.
      startWithNewLine = true
      +"server" + scr(element.parent)
      startWithNewLine = prevStartWithNewLine
      unindent()
      // nothing was written in the indented block: keep the previous line state
      if (tmpBufferLength == builder.length) {
        onNewLine = prevOnNewLine
      }

      appendOptions(element.options)
    }
  }

}
