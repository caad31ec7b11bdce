/*
 * Rebuilds the indices and keys of all tables from fetched index rows, marking both families
 * sync-pending first and finishing them last. Each row updates an index, sets its flags from bit
 * masks and hands its key descriptor bytes to the retriever. When flagged, a row also adds a key
 * that mirrors the index.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModSchema
import com.intellij.database.dialects.sybase.model.AseModTable

internal class SybaseIntrospectorAseSchemaRetrieverRetrieveIndicesAndKeysClosure(private val retriever: SybaseIntrospector.AseSchemaRetriever, private val inds: List<AseIntroQueries.OneIndex>?) : (AseModSchema) -> Unit {
  override fun invoke(schema: AseModSchema) {
    var table: AseModTable? = null
    var tableId = Int.Companion.MIN_VALUE

    for (it in schema.tables) {
      it.indices.markChildrenAsSyncPending()
      it.keys.markChildrenAsSyncPending()
    }

    for (ind in inds!!) {
      // The lookup repeats only when the row id changes. After a failed lookup, table stays null,
      // so the next row retries.
      if (table == null || tableId != ind.id) {
        table = schema.tables.getByObjectId(ind.id.toLong())
        if (table == null) continue
        tableId = ind.id
      }

      val index = table.indices.createOrGet(ind.name)
      index.position = ind.position
      // Each flag tests a mask on low bits only; for example, bits1 = 18 gives isUnique (2) and
      // isClustering (16).
      index.isNameSurrogate = (ind.bits2.toUInt().toUByte() and 8.toUByte()) != 0.toUByte()
      index.isClustering = (ind.bits1.toUInt().toUShort() and 16.toUShort()) != 0.toUShort()
      index.isUnique = (ind.bits1.toUInt().toUShort() and 2.toUShort()) != 0.toUShort()

      // key descriptors may be split across keys1 and keys2
      if (ind.keys1 != null) {
        val keys1 = ind.keys1 as ByteArray
        var keys: ByteArray = keys1
        // keys2 is appended after keys1, so 10 and 6 bytes give 16 bytes with keys2 at offset 10.
        // When keys1 is null, keys2 is ignored.
        if (ind.keys2 != null) {
          val keys2 = ind.keys2 as ByteArray
          keys = ByteArray(keys1.size + keys2.size)
          System.arraycopy(keys1, 0, keys, 0, keys1.size)
          System.arraycopy(keys2, 0, keys, keys1.size, keys2.size)
        }
        retriever.peekIndexColumns(index, keys)
      }

      if ((ind.bits2.toUInt().toUByte() and 2.toUByte()) != 0.toUByte()) {
        val key = table!!.keys.createOrGet(ind.name)
        key.isNameSurrogate = index.isNameSurrogate
        key.underlyingIndexName = ind.name
        key.underlyingIndexPosition = ind.position
        key.isPrimary = (ind.bits1.toUInt().toUShort() and 2048.toUShort()) != 0.toUShort()
        key.colNames = index.colNames
      }
    }

    for (it in schema.tables) {
      it.indices.finish()
      it.keys.finish()
    }
  }
}
