/*
 * Lets an element producer emit an "alter <type> <name> owner to <owner>" statement for elements
 * that have an owner. Implementers must also be ElementProducers, because produceOwner casts this
 * to reach context and newCoding.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingOptionStatic

interface PgBaseOwnerAwareProducer {
  val objectType: String


  fun produceOwner() {
    this as ElementProducer<*>
    // No owner statement is written when the ignore-owner option is set or when the locus is not
    // OUTSIDE.
    if (!context.options.get(ScriptingOptionStatic.IGNORE_OWNER) && context.locus == ScriptLocus.OUTSIDE) {
      if (element() is PgBaseObjectWithOwner) {
        val owner = element()?.owner
        if (owner != null) {
          alterOwner(objectType)
        }
      }
    }
  }

  private fun ElementProducer<*>.alterOwner(type: String) {
    newCoding { +"alter $type ${definition()} owner to ${ownerName()}" }
  }

  fun ElementProducer<*>.definition(): String {
    return element()!!.currentScopeName()
  }

  private fun ElementProducer<*>.ownerName(): String {
    val elem = element() as PgBaseObjectWithOwner
    val owner = elem.owner!!
    // For faceless elements the owner string is used as is; for others it goes through the naming
    // rules for scripting.
    return if (elem.isFaceless) owner else context.naming.nameToScript(owner, false)
  }

  fun ElementProducer<*>.element(): PgBaseObjectWithOwner? = element as? PgBaseObjectWithOwner

}
