/*
 * Maps the server's casing number onto the root's default casing: 0 means exact, 1 means lower,
 * and any other value, including null, means mixed.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModRoot
import com.intellij.database.model.basic.BasicNamespace

internal class MysqlBaseIntrospectorRetrieveCasingClosure(private val casing: Int?) : (MysqlBaseModRoot) -> Unit {
  override fun invoke(r: MysqlBaseModRoot) {
    r.defaultCasing =
      when (casing) {
        0 -> BasicNamespace.EXACT_CASING
        1 -> BasicNamespace.LOWER_CASING
        else -> BasicNamespace.MIXED_CASING
      }
  }
}
