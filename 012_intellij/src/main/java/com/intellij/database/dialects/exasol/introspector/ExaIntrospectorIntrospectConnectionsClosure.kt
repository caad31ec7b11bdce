/*
 * Model modifier that refills the root's connection family from fetched connection rows, with the
 * refill placed between two family cleanup calls. Each row is created or fetched by name, and its
 * comment, connection string and user name are copied onto the model entry.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.exasol.model.ExaModRoot
import com.intellij.database.model.ModelModifier

internal class ExaIntrospectorIntrospectConnectionsClosure(private val connections: List<ExaIntroQueries.ConnectionInfo>) : ModelModifier<ExaModRoot> {
  override fun perform(r: ExaModRoot) {
    // family cleanup runs before and after the refill
    BaseIntrospectionFunctionsCleanupFamiliesClosure.invoke(r.connections)
    for (connection in connections) {
      val modConnection = r.connections.createOrGet(connection.name)
      modConnection.comment = connection.comment
      modConnection.connectionString = connection.connection_string
      modConnection.user = connection.user_name
      // The password is always set to null; nothing from the row is written to it.
      modConnection.password = null
    }
    BaseIntrospectionFunctionsCleanupFamiliesClosure2.invoke(r.connections)
  }
}
