/*
 * Writes a Cassandra create-trigger statement over three lines: the trigger name with
 * if-not-exists, the table it is on, and the class named in using. Comments are unsupported.
 */
package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.cassandra.model.CassTrigger
import com.intellij.database.script.generator.ScriptingCapabilities

class CassCreateTrigger(context: ScriptingContext, element: CassTrigger) : CreateTrigger<CassTrigger>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      +"create trigger" + ifNotExists() + fqName()
      newLine()
      (+"on").name(element.likeTable?.currentScopeName())
      newLine()
      +"using" + "'${element.className ?: "???"}'"
    }
  }
}
