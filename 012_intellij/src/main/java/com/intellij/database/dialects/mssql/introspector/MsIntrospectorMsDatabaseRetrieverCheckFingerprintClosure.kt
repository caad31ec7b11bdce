/*
 * Function object that, when applied to a database model, sets its fingerprint to the string given
 * at construction.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModDatabase

internal class MsIntrospectorMsDatabaseRetrieverCheckFingerprintClosure(private val newFingerprint: String) : (MsModDatabase) -> Unit {
  override fun invoke(db: MsModDatabase) {
    db.fingerprint = newFingerprint
  }
}
