/*
 * Produces the alter script for an Oracle package. A flag for a changed source text joins the
 * parent's flags, and produceAlter appends a create-or-replace after the parent's steps when the
 * flag is set. A rename becomes a drop and create, comment changes are reported unsupported, and
 * children register with a package-specific closure.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.equalOrMissing
import com.intellij.database.dialects.oracle.model.OraPackage
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

class OraAlterPackage(context: ScriptingContext, elements: ElementAlteration<out OraPackage>) : AlterProducer<OraPackage>(context, elements) {
  /**
   * A pending rename suppresses this flag, because produceRename handles that case with a drop and
   * create.
   */
  val isAlterDefinition = Flag(!isAnyRename.v && !equalOrMissing(element.sourceText, to.sourceText))

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterDefinition)
  override fun register(generator: BaseAlterGenerator, root: Operation) = super.register(generator, root)?.also {
    registerChildren(generator, it, OraAlterPackageRegisterClosure1x1)
  }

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
