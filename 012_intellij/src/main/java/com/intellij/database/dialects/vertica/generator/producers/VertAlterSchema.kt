/*
 * Extends schema alteration with two extra kinds of change, owner and privilege inheritance. Each
 * is held as a Flag comparing the old state (element) with the target (to). foldFlags adds both
 * flags to the base set, and produceAlter runs the base alteration first, then the owner
 * statement, then the inheritance statement, each only when its flag is set. Renames and comments
 * get their own statements.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.vertica.model.VertSchema
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingOptionStatic

class VertAlterSchema(context: ScriptingContext, elements: ElementAlteration<out VertSchema>) : AlterSchema<VertSchema>(context, elements) {
  /**
   * Threads the accumulator through the base flags first, then isAlterInherit, then isAlterOwner.
   */
  override fun <T> foldFlags(f: T, acc : (T, Flag) -> T): T {
    var t = super.foldFlags(f, acc)
    t = acc(t, isAlterInherit)
    t = acc(t, isAlterOwner)
    return t
  }

  /**
   * Set only when both owners are non-null and differ; old owner null and new owner u2 leaves it
   * false.
   */
  private val isAlterOwner = Flag(element.owner != null && to.owner != null && element.owner != to.owner)
  /**
   * Any change of isInheritPrivileges, in either direction, sets the flag.
   */
  private val isAlterInherit = Flag(element.isInheritPrivileges != to.isInheritPrivileges)

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterOwner.v) produceAlterOwner()
    if (isAlterInherit.v) produceAlterInherit()
  }

  override fun produceRename() {
    newCoding {
      +"alter schema" + fqFromName() + "rename to" + name(toNameScr())
    }
  }

  private fun produceAlterOwner() {
    // Names the schema by its target name; cascade is appended only when the CASCADE scripting
    // option is set.
    newCoding {
      +"alter schema" + fqToName() + "owner to" + name(quote(to.owner, true)) + "cascade".takeIf { options[ScriptingOptionStatic.CASCADE] }
    }
  }

  private fun produceAlterInherit() {
    // true yields default include privileges, false yields default exclude privileges.
    newCoding {
      +"alter schema" + fqToName() + "default" + (if (to.isInheritPrivileges) "include" else "exclude") + "privileges"
    }
  }

  override fun produceAlterComment() {
    commentStatement("schema")
  }
}
