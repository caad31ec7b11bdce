/*
 * Registers the creation of a procedure group by preparing each procedure it holds as its own
 * element, and declares comments on the group unsupported.
 */
package com.intellij.database.dialects.sybase.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.sybase.model.AseProcedureGroup
import com.intellij.database.script.generator.ScriptingCapabilities

class AseCreateProcedureGroup(context: ScriptingContext, element: AseProcedureGroup) : CreateProducer<AseProcedureGroup>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Every procedure is prepared under the same root, and the operation of the last one is
   * returned. A group with no procedures gives null from lastOrNull, so the !! throws.
   */
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation = element.procedures.map {
    generator.prepareElement(it, root)
  }.lastOrNull()!!
}
