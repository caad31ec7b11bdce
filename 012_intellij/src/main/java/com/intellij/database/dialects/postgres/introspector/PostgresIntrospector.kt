package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.cleanupFamilies
import com.intellij.database.dialects.postgres.model.PgModDatabase
import com.intellij.database.dialects.postgres.model.PgModForeignTable
import com.intellij.database.dialects.postgres.model.PgModLocalTable
import com.intellij.database.dialects.postgres.model.PgModSchema
import com.intellij.database.dialects.postgres.model.PgModView
import com.intellij.database.dialects.postgresbase.introspector.IntroStep
import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries
import com.intellij.database.dialects.postgresbase.introspector.removeDroppedChildren
import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumIntrospectorBase
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeStoredTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLocalTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModView
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import com.intellij.database.model.properties.PgCheckOption
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import gnu.trove.TLongHashSet
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.sql.Scriptum

/**
 * The introspector of PostgreSQL: besides what it shares with Greenplum, materialized views, foreign tables, foreign
 * data wrappers with their servers and user mappings, access methods and collations.
 */
class PostgresIntrospector(project: Project, modelFactory: ModelFactory)
  : PgGPlumIntrospectorBase(Dbms.POSTGRES, project, modelFactory) {

  override val queries = PgIntroQueries(Scriptum.of(PgIntroQueries::class.java))

  class Factory : DBIntrospector.Factory {
    object VERSION : PerObjectVersion()

    override fun getVersion(kind: ObjectKind): Int = VERSION[kind]

    /**
     * Servers from 9.2 on.
     */
    override fun isSupported(version: Version): Boolean = version.isOrGreater(9, 2)

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector =
      PostgresIntrospector(project, modelFactory)

    override fun isOutdatedCheckSupported(e: BasicElement): Boolean = false
  }

  override fun DBTransaction.createDatabaseRetriever(database: PgGPlumBaseDatabase) = MyDatabaseRetriever(this, database)

  override fun DBTransaction.createSchemaRetriever(schema: PgGPlumBaseSchema) = MySchemaRetriever(this, schema)

  inner class MyDatabaseRetriever(transaction: DBTransaction, database: PgGPlumBaseDatabase)
    : PgGPlumBaseDatabaseRetriever<PgModDatabase>(transaction, database) {

    /**
     * Whether the user is a superuser, who alone sees every user mapping's options.
     */
    var mySuper = false
      private set

    override fun retrieveObjects() {
      super.retrieveObjects()
      mySuper = performQuery(queries.isSuperUser) == true
      introspectDatabase()
    }

    private fun introspectDatabase() {
      introspectAccessMethods()
      retrieveForeignDataWrappers()
      PostgresIntrospectorMyDatabaseRetrieverIntrospectDatabaseClosure3(this).invoke()
      removeDroppedDatabaseObjects()
    }

    /** Access methods are read from 9.6 on. */
    private val hasAccessMethods get() = queryParameters["V9"] == true && serverVersion.isOrGreater(9, 6)

    private fun introspectAccessMethods() {
      if (!hasAccessMethods) return
      val methods = performQuery(queries.retrieveAccessMethods)
      inDatabase(PostgresIntrospectorMyDatabaseRetrieverIntrospectAccessMethodsClosure(methods))
      inDatabase { it.accessMethods.sort() }
    }

    private fun retrieveForeignDataWrappers() {
      val wrappers = performQuery(queries.retrieveForeignDataWrappers)
      inDatabase(PostgresIntrospectorMyDatabaseRetrieverRetrieveForeignDataWrappersClosure(wrappers))
    }

    fun retrieveForeignServers(db: PgModDatabase) {
      val servers = performQuery(queries.retrieveForeignServers)
      servers.groupBy { it.fdw_id }.forEach(PostgresIntrospectorMyDatabaseRetrieverRetrieveForeignServersClosure2(db))
      val mappings = performQuery(if (mySuper) queries.retrieveUserMappingsSuperUser else queries.retrieveUserMappings)
      for (fdw in db.foreignDataWrappers) {
        for (server in fdw.foreignServers) {
          for (m in mappings.filter { it.server == server.name }) {
            val mapping = server.userMappings.renew(m.id, m.user)
            mapping.user = m.user
            mapping.options = m.options.toList()
          }
          server.userMappings.sort()
        }
      }
    }

    /**
     * Removes the access methods, wrappers, servers and user mappings that no longer exist.
     */
    private fun removeDroppedDatabaseObjects() {
      val ids = TLongHashSet()
      if (hasAccessMethods) performQuery(queries.retrieveAccessMethods).forEach { ids.add(it.access_method_id) }
      performQuery(queries.retrieveForeignDataWrappers).forEach { ids.add(it.id) }
      performQuery(queries.retrieveForeignServers).forEach { ids.add(it.id) }
      if (mySuper) performQuery(queries.retrieveUserMappingsSuperUser).forEach { ids.add(it.id) }
      inDatabase(PostgresIntrospectorMyDatabaseRetrieverRemoveDroppedDatabaseObjectsClosure(this, ids))
    }
  }

  inner class MySchemaRetriever(transaction: DBTransaction, schema: PgGPlumBaseSchema)
    : PgGPlumBaseSchemaRetriever<PgModSchema>(transaction, schema) {

    override fun steps(): List<IntroStep> = super.steps() + listOf(
      PostgresIntrospectorMySchemaRetrieverStepsClosure(this),
      PostgresIntrospectorMySchemaRetrieverStepsClosure2(this),
    )

    override fun sequencesQuery() = if (queryParameters["V10"] == true) queries.retrieveSequences10 else super.sequencesQuery()

    override fun relationFamilies(schema: PgModSchema): List<ModNamingIdentifyingFamily<out PgGPlumBaseModLikeStoredTable>> =
      super.relationFamilies(schema) + listOf(schema.matViews, schema.foreignTables)

    override fun getTableOrView(schema: PgModSchema, kind: Char, id: Long): PgGPlumBaseModLikeStoredTable? {
      super.getTableOrView(schema, kind, id)?.let { return it }
      if (kind == '\u0000' || kind == 'm') schema.matViews.getByObjectId(id)?.let { return it }
      if (kind == '\u0000' || kind == 'f') schema.foreignTables.getByObjectId(id)?.let { return it }
      return null
    }

    override fun removeDroppedObjects(schema: PgModSchema, ids: TLongHashSet) {
      super.removeDroppedObjects(schema, ids)
      removeDroppedChildren(ids, schema.matViews)
      removeDroppedChildren(ids, schema.foreignTables)
      removeDroppedChildren(ids, schema.collations)
    }

    override fun applyRelation(schema: PgModSchema, t: PgBaseIntroQueries.OneTable) {
      when (t.table_kind) {
        'm' -> {
          val view = schema.matViews.renew(t.table_id, t.table_name)
          view.stateNumber = t.state_number
          view.owner = t.ownerName
        }
        'f' -> {
          val table = schema.foreignTables.renew(t.table_id, t.table_name)
          table.stateNumber = t.state_number
          table.owner = t.ownerName
          table.setAncestorIds(*t.ancestors)
          table.isPartition = t.is_partition
          table.partitionExpression = t.partition_expression
        }
        else -> super.applyRelation(schema, t)
      }
    }

    override fun applyTable(table: PgGPlumBaseModLocalTable, t: PgBaseIntroQueries.OneTable) {
      val pgTable = table as PgModLocalTable
      pgTable.isPartitioned = t.table_kind == 'p'
      pgTable.partitionKey = t.partition_key
      pgTable.isPartition = t.is_partition
      pgTable.partitionExpression = t.partition_expression
    }

    override fun applyView(view: PgGPlumBaseModView, t: PgBaseIntroQueries.OneTable) {
      (view as PgModView).checkOption = when (t.check_option) {
        "local" -> PgCheckOption.LOCAL
        "cascaded" -> PgCheckOption.CASCADED
        else -> PgCheckOption.NONE
      }
    }

    override fun applyViewSource(schema: PgModSchema, v: PgBaseIntroQueries.OneSource) {
      val matView = schema.matViews.getByObjectId(v.id)
      if (matView != null) matView.applySourceText(v.source_text) else super.applyViewSource(schema, v)
    }

    fun retrieveForeignTables() {
      updateDetails("foreign tables")
      val tables = performQuery(queries.retrieveForeignTables)
      inSchema { s ->
        for (t in tables) {
          val table: PgModForeignTable = s.foreignTables.getByObjectId(t.table_id) ?: continue
          table.server = t.table_server
          table.options = t.table_options.toList()
          table.owner = t.ownerName
        }
      }
    }

    fun retrieveCollations() {
      updateDetails("collations")
      val collations = performQuery(queries.retrieveCollations)
      inSchema { s ->
        val families = if (incremental) emptyArray() else arrayOf(s.collations)
        cleanupFamilies(*families) {
          for (c in collations) {
            val collation = s.collations.renew(c.id, c.name)
            collation.stateNumber = c.state_number
            collation.collate = c.lc_collate
            collation.cType = c.lc_ctype
            collation.owner = c.ownerName
          }
        }
        s.collations.sort()
      }
    }
  }
}
