/*
 * Emits a Hive key constraint through the base CreateKey producer, ending every key with disable
 * novalidate. Comments on keys are declared unsupported.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.hivebase.model.HiveBaseKey

class HiveCreateKey(context: ScriptingContext, element: HiveBaseKey) : CreateKey<HiveBaseKey>(context, element) {
  override fun canComment() = UNSUPPORTED

  /**
   * The clause does not depend on the key's kind or columns, so each key gets the same suffix.
   */
  override fun appendProperties() {
    sqlClause {
      +"disable novalidate"
    }
  }
}
