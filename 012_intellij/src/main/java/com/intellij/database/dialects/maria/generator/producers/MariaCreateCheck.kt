/*
 * Creates MariaDB check constraints through the shared check-create producer, overriding only
 * whether a comment can be attached.
 */
package com.intellij.database.dialects.maria.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateCheck
import com.intellij.database.dialects.maria.model.MariaCheck
import com.intellij.database.script.generator.ScriptingCapabilities

class MariaCreateCheck(context: ScriptingContext, element: MariaCheck) : CreateCheck<MariaCheck>(context, element) {
  /**
   * Replaces the base answer to the comment capability query with the shared UNSUPPORTED value.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
