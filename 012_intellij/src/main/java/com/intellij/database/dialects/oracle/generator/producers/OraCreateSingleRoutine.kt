package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.oracle.model.OraSingleRoutine
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A stand-alone function or procedure: "create [or replace]" and its stored source (or its signature when the source
 * is missing).
 */
class OraCreateSingleRoutine(context: ScriptingContext, element: OraSingleRoutine) : CreateRoutine<OraSingleRoutine>(context, element) {
  /**
   * No comment statement is produced for a single routine.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The create is written by the signature block, which also covers a routine whose source is
   * missing.
   */
  override fun produceCreate() = newCoding(CreateSignatureBlock(this))
}
