package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.cassandra.model.CassRole
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * "alter role name with superuser = ... and login = ..." when either changes; a role is neither renamed nor commented.
 */
class CassAlterRole(context: ScriptingContext, elements: ElementAlteration<out CassRole>) : AlterProducer<CassRole>(context, elements) {
  /**
   * Compares the whole option list, so a change in either superuser or login sets the flag, and
   * then both values are rewritten.
   */
  private val isAlterOptions = Flag(roleOptions(element) != roleOptions(to))

  /**
   * Adds this flag to those the base class folds over, so an options change counts alongside the
   * inherited changes.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterOptions)

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceAlter() {
    super.produceAlter()
    // Runs after the base alteration and uses the target version's name and options.
    if (isAlterOptions.v) newCoding {
      +"alter role" + name(toNameScr())
      withClauses(roleOptions(to))
    }
  }
}
