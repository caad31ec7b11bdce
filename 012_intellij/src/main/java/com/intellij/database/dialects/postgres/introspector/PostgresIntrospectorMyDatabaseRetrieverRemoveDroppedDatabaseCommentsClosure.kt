/*
 * Clears comments on access methods, foreign data wrappers and their foreign servers whose object
 * id is not in the given id set; the objects themselves stay in the model.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgres.model.PgModDatabase

import gnu.trove.TLongHashSet

internal class PostgresIntrospectorMyDatabaseRetrieverRemoveDroppedDatabaseCommentsClosure(private val ids: TLongHashSet) : (PgModDatabase) -> Unit {
  override fun invoke(db: PgModDatabase) {
    db.accessMethods.forEach { if (!ids.contains(it.objectId)) it.comment = null }
    db.foreignDataWrappers.forEach { fdw ->
      if (!ids.contains(fdw.objectId)) fdw.comment = null
      // Servers are checked even when their wrapper's own comment was just cleared.
      fdw.foreignServers.forEach { if (!ids.contains(it.objectId)) it.comment = null }
    }
  }
}
