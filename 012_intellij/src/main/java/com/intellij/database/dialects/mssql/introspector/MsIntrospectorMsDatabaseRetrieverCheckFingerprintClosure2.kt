/*
 * Applied to a database model, it clears every schema's introspection timestamp and comment,
 * zeroes both checksums, and only then stores the new fingerprint.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModDatabase

internal class MsIntrospectorMsDatabaseRetrieverCheckFingerprintClosure2(private val newFingerprint: String) : (MsModDatabase) -> Unit {
  override fun invoke(db: MsModDatabase) {
    for (schema in db.schemas) {
      schema.introspectionTimestamp = null
      schema.comment = null
      schema.aliasTypesCheckSum = 0
      schema.descriptionsCheckSum = 0
    }
    db.fingerprint = newFingerprint
  }
}
