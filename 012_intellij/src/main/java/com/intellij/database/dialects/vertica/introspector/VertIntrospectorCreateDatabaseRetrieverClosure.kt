package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions.cleanupFamilies
import com.intellij.database.dialects.base.introspector.BaseMultiDatabaseIntrospector
import com.intellij.database.dialects.vertica.model.VertDatabase
import com.intellij.database.dialects.vertica.model.VertLikeSchema
import com.intellij.database.dialects.vertica.model.VertModDatabase
import com.intellij.database.dialects.vertica.model.VertModRoot
import org.jetbrains.dekaf.core.DBTransaction

class VertIntrospectorCreateDatabaseRetrieverClosure(
  private val introspector: VertIntrospector,
  transaction: DBTransaction,
  database: VertDatabase
) : BaseMultiDatabaseIntrospector<VertModRoot, VertDatabase, VertLikeSchema>.BaseDatabaseRetriever<VertDatabase, VertModDatabase>(transaction, database) {

  override fun retrieveSchemas() {
    super.retrieveSchemas()

    val scs = performQuery(VertIntroQueries.QUERIES.retrieveSchemas)

    inDatabase { db: VertModDatabase ->
      val namespaces = db.schemas
      // Null when no returned schema matches the session's current schema; then no schema is
      // marked current.
      val current = scs.firstOrNull { it.name == introspector.sessionInfo.current_schema }?.id
      // Tested before sync marking so that only an empty schema list (first load) forces the
      // current schema visible; later loads keep the visibility the user chose.
      val wasEmpty = namespaces.isEmpty()

      // Schemas not renewed by the query stay sync-pending and are deleted below, so dropped
      // schemas disappear from the model.
      namespaces.markChildrenAsSyncPending()
      for (sc in scs) {
        val schema = db.schemas.renew(sc.id, sc.name)
        schema.comment = sc.comment
        schema.isSystem = sc.is_system
        schema.inheritPrivileges = sc.inherit_privileges
        schema.owner = sc.owner

        val isCurrent = current != null && schema.objectId == current
        schema.isCurrent = isCurrent

        // on the first load the current schema is made visible
        if (wasEmpty && isCurrent) schema.isVisible = true
      }
      namespaces.removeSyncPendingChildren()
      // Sorted after removal so the remaining schemas end up ordered.
      namespaces.sort()
    }
  }

  override fun retrieveObjects() {
    super.retrieveObjects()

    inDatabase { db: VertModDatabase ->
      retrieveUsers(db)
      retrieveRoles(db)
    }
  }

  private fun retrieveUsers(db: VertModDatabase) {
    val users = performQuery(VertIntroQueries.QUERIES.retrieveUsers)

    // Users absent from the query result are removed after the loop.
    cleanupFamilies(db.users) {
      for (user in users) {
        val it = db.users.renew(user.id, user.name)
        // The "default" profile is stored as null, so only non-default profiles are kept.
        it.profile = user.profile_name?.takeIf { it != "default" }
        it.isLocked = user.is_locked
        it.resourcePool = user.resource_pool
        // Values arrive in kilobytes and gain a unit suffix, e.g. "1024" becomes "1024K";
        // "unlimited" becomes null rather than a cap.
        it.memoryCap = user.memory_cap_kb?.takeIf { it != "unlimited" }?.plus('K')
        it.tempSpaceCap = user.temp_space_cap_kb?.takeIf { it != "unlimited" }?.plus('K')
        it.runtimeCap = user.run_time_cap?.takeIf { it != "unlimited" }
        it.defaultRoles = user.default_roles
        it.searchPath = user.search_path
      }
    }
  }

  private fun retrieveRoles(db: VertModDatabase) {
    val roles = performQuery(VertIntroQueries.QUERIES.retrieveRoles)

    cleanupFamilies(db.roles) {
      for (role in roles) {
        db.roles.renew(role.id, role.name)
      }
    }
  }
}
