/*
 * Applies one group of queried foreign servers to the wrapper whose object id is fdw_id, setting
 * each server's state number, options, type, version and owner, then sorting that wrapper's server
 * list.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgres.model.PgModDatabase

import java.util.function.BiConsumer

internal class PostgresIntrospectorMyDatabaseRetrieverRetrieveForeignServersClosure2(private val db: PgModDatabase) : BiConsumer<Long, List<PgIntroQueries.OneForeignServer>> {
  override fun accept(fdw_id: Long, groupedServers: List<PgIntroQueries.OneForeignServer>) {
    // If no wrapper with fdw_id is found in the model, the whole group is skipped silently.
    db.foreignDataWrappers.getByObjectId(fdw_id)?.let {
      it.foreignServers.apply {
        groupedServers.forEach { s ->
          renew(s.id, s.name).also {
            it.stateNumber = s.state_number
            it.options = s.options.toList()
            it.type = s.type
            it.version = s.version
            it.owner = s.ownerName
          }
        }
      }.sort()
    }
  }
}
