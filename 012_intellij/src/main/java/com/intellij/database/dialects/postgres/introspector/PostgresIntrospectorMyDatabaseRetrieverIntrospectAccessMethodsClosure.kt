/*
 * Copies each queried access method row onto the database model, setting state number, handler
 * name and handler id on the element renew returns for that row's id and name.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgres.model.PgModDatabase
import com.intellij.database.model.properties.PgAccessMethodType

internal class PostgresIntrospectorMyDatabaseRetrieverIntrospectAccessMethodsClosure(
  private val methodList: List<PgIntroQueries.OneAccessMethod>
) : (PgModDatabase) -> Unit {

  override fun invoke(it: PgModDatabase) {
    methodList.forEach { m ->
      it.accessMethods.renew(m.access_method_id, m.access_method_name).also {
        it.stateNumber = m.state_number
        it.handler = m.handler_name
        it.handlerId = m.handler_id
        // A null type in the row leaves the element's current type as it is instead of clearing
        // it.
        if (m.access_method_type != null) it.type = PgAccessMethodType.of(m.access_method_type!!)
      }
    }
  }
}
