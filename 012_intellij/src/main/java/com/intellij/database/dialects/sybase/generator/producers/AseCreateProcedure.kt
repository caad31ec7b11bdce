/*
 * Builds the create script for a Sybase ASE procedure, named from its parent; comments are
 * unsupported.
 */
package com.intellij.database.dialects.sybase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.sybase.model.AseProcedure
import com.intellij.database.script.generator.ScriptingCapabilities

class AseCreateProcedure(context: ScriptingContext, element: AseProcedure) : CreateRoutine<AseProcedure>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Position 1 keeps the parent's quoted name bare; otherwise it is appended, e.g. p at position 2
   * gives p;2.
   */
  override fun nameScr(force: Boolean) = element.parent?.quote()?.let { val pos = element.position; if (pos == 1.toShort()) it else "$it;${pos}" }
}
