/*
 * Builds an Oracle `create public synonym <name> for <target>` statement; orError receives the
 * computed target spec plus a fallback message naming the synonym for when that spec is missing.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

internal class OraCreateSynonymGeneratePublicSynonymClosure(private val synonym: OraCreateSynonym) : (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    val spec = synonym.makeSynonymTargetSpec(synonym.element)
    with(adapter) {
      + "create public synonym" + synonym.fqName() + "for"
      +orError(spec) { "unknown what the public synonym ${synonym.fqName()} references on :(" }
    }
  }
}
