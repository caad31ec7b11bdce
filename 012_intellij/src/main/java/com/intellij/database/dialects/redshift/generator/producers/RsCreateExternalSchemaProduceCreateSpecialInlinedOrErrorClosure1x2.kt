package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

/**
 * Writes the clause's value of an external schema, or an error comment when it has none.
 */
class RsCreateExternalSchemaProduceCreateSpecialInlinedOrErrorClosure1x2(
  private val adapter: ScriptingContext.NewCodingAdapter,
  private val text: String?,
) : () -> Unit {
  override fun invoke() {
    // A missing IAM role does not stop generation: an error is written into the script in its
    // place.
    if (text != null) adapter.appendSimple(text) else adapter.error("missing iam role")
  }
}
