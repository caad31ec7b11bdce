/*
 * Prunes model children whose ids are missing from the given set: first access methods and foreign
 * data wrappers, then the foreign servers under each remaining wrapper.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgres.model.PgModDatabase
import com.intellij.database.dialects.postgresbase.introspector.removeDroppedChildren

import gnu.trove.TLongHashSet

internal class PostgresIntrospectorMyDatabaseRetrieverRemoveDroppedDatabaseObjectsClosure(
  private val retriever: PostgresIntrospector.MyDatabaseRetriever,
  private val ids: TLongHashSet
) : (PgModDatabase) -> Unit {

  override fun invoke(it: PgModDatabase) {
    removeDroppedChildren(ids, it.accessMethods)
    removeDroppedChildren(ids, it.foreignDataWrappers)
    // Runs after the wrappers are pruned, so only surviving wrappers have their servers and user
    // mappings handled.
    it.foreignDataWrappers.forEach { fdw ->
      removeDroppedChildren(ids, fdw.foreignServers)
      fdw.foreignServers.forEach {
        // When mySuper is false, user mappings are emptied entirely instead of being filtered by
        // id.
        if (retriever.mySuper) {
          removeDroppedChildren(ids, it.userMappings)
        } else {
          it.userMappings.clear()
        }
      }
    }
  }
}
