/*
 * Produces the alter script for an Oracle object type by comparing the old element with its
 * target. A source-text change has its own flag, which foldFlags adds to the parent's flags, and
 * produceAlter handles it after the parent's steps with a create-or-replace. Renames are supported
 * but carried out as a drop followed by a create. Child alterations are registered with a
 * type-specific closure.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.equalOrMissing
import com.intellij.database.dialects.oracle.model.OraObjectType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

class OraAlterObjectType(context: ScriptingContext, elements: ElementAlteration<out OraObjectType>) : AlterProducer<OraObjectType>(context, elements) {
  /**
   * Stays false while any rename is pending, so a changed source is not also emitted here as
   * create-or-replace; that case goes through produceRename's drop and create instead.
   */
  val isAlterDefinition = Flag(!isAnyRename.v && !equalOrMissing(element.sourceText, to.sourceText))

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterDefinition)
  override fun register(generator: BaseAlterGenerator, root: Operation) = super.register(generator, root)?.also {
    registerChildren(generator, it, OraAlterObjectTypeRegisterClosure1x1)
  }

  override fun canRename(): VersionedCapability<Boolean> = SUPPORTED
  override fun canAlterComment(): VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceAlter() {
    super.produceAlter()

    if (isAlterDefinition.v) produceAlterDefinition()
  }

  fun produceAlterDefinition() {
    produceCreateOrReplace(true)
  }

  override fun produceRename() {
    produceDropCreate()
  }
}
