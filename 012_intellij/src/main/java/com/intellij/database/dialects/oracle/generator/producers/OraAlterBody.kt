/*
 * Produces the alter script for an Oracle body by comparing the old element with its target `to`.
 * A flag records whether the source text changed, and foldFlags adds it to the parent producer's
 * flags. produceAlter runs the parent's steps first, then regenerates the definition with a
 * create-or-replace if that flag is set. Comment changes and renames are reported unsupported.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.equalOrMissing
import com.intellij.database.dialects.oracle.model.OraBody
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

class OraAlterBody(context: ScriptingContext, elements: ElementAlteration<out OraBody>) : AlterProducer<OraBody>(context, elements) {
  /**
   * Set when the old and target source texts differ, unless equalOrMissing treats them as
   * matching.
   */
  val isAlterDefinition = Flag(!equalOrMissing(element.sourceText, to.sourceText))

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterDefinition)

  /**
   * Children are registered only when the parent registration returns an operation; a null result
   * is passed back unchanged.
   */
  override fun register(generator: BaseAlterGenerator, root: Operation) = super.register(generator, root)?.also {
    registerChildren(generator, it)
  }

  override fun canAlterComment(): VersionedCapability<Boolean> = UNSUPPORTED

  override fun canRename(): VersionedCapability<Boolean> = UNSUPPORTED

  override fun canAlterAnything(): VersionedCapability<Boolean> = SUPPORTED

  override fun produceAlter() {
    super.produceAlter()

    if (isAlterDefinition.v) produceAlterDefinition()
  }

  fun produceAlterDefinition() {
    produceCreateOrReplace(true)
  }
}
