package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseMultiDatabaseIntrospector
import com.intellij.database.dialects.base.introspector.setMajorVersionParameters
import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseModDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseModRoot
import com.intellij.database.dialects.postgresbase.model.PgBaseModSchema
import com.intellij.database.dialects.postgresbase.model.PgBaseSchema
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModIdentifiedElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.families.ModFamily
import com.intellij.openapi.project.Project
import gnu.trove.TLongHashSet
import org.jetbrains.dekaf.core.DBTransaction
import java.util.Date

/**
 * A step of reading a schema; the steps run by their priority, lowest first.
 */
interface IntroStep {
  fun perform()

  fun priority(): Int
}

/**
 * Removes the family's elements whose object ids are not among the ids that still exist.
 */
fun removeDroppedChildren(ids: TLongHashSet, family: ModFamily<out BasicModElement>) {
  // This iterates over a copy, because elements are removed from the family inside the loop.
  // Elements that are not BasicModIdentifiedElement have no object id and are always kept.
  for (e in family.toList()) {
    if (e is BasicModIdentifiedElement && !ids.contains(e.objectId)) family.remove(e)
  }
}

/**
 * Only one trailing char is dropped: "a;".removeSuffix(';') gives "a", and "a;;" gives "a;".
 */
fun String.removeSuffix(suffix: Char): String = if (endsWith(suffix)) substring(0, length - 1) else this

/**
 * The introspector of the PostgreSQL family: the connection reads the catalog of its own database, so the current
 * database is the one read. A schema is read by steps (types, tables, columns, ..., by priority); a schema read before
 * is read incrementally: only the objects whose state number (the id of the transaction that last changed them) is
 * not below the number the previous pass stored in the schema, and what was dropped since is removed.
 */
abstract class PgBaseIntrospector<MR : PgBaseModRoot, D : PgBaseDatabase, S : PgBaseSchema>(
  dbms: Dbms,
  project: Project,
  modelFactory: ModelFactory
) : BaseMultiDatabaseIntrospector<MR, D, S>(dbms, project, modelFactory) {

  protected abstract val queries: PgBaseIntroQueries

  override fun initConnectionRelatedState() {
    super.initConnectionRelatedState()
    // V9, V10, ...: one flag per major version up to the server's, for the queries' variants
    setMajorVersionParameters(serverVersion, 9, queryParameters)
    // This flag is true for 9.6 and later, in addition to the per-major-version flags.
    queryParameters["V96"] = serverVersion.isOrGreater(9, 6)
  }

  override fun isSystemSchema(schema: BasicSchema): Boolean {
    val name = schema.name
    // The prefixes also catch the per-session schemas, such as pg_temp_3 and pg_toast_temp_3.
    return name == "pg_catalog" || name == "information_schema" || name.startsWith("pg_toast") || name.startsWith("pg_temp")
  }

  /**
   * Only the database of the connection can be read (a connection sees its own database's catalog).
   */
  override fun getDatabasesToIntrospect(tran: DBTransaction, namespaces: Collection<BasicNamespace>?): Iterable<D> {
    val databases = super.getDatabasesToIntrospect(tran, namespaces)
    return databases.filter { it.isCurrent }
  }

  override fun introspectDatabaseSchemas(vararg databases: BasicDatabase) {
    // This filters again, so a non-current database passed in directly is skipped without error.
    super.introspectDatabaseSchemas(*databases.filter { it.isCurrent }.toTypedArray())
  }

  /**
   * Reads a database's schemas (the current one first) and what belongs to the database itself.
   */
  abstract inner class PgBaseDatabaseRetriever<DD : D, MD : PgBaseModDatabase>(transaction: DBTransaction, database: DD)
    : BaseDatabaseRetriever<DD, MD>(transaction, database) {

    override fun checkFingerprint() {
    }

    override fun retrieveSchemas() {
      super.retrieveSchemas()
      val session = performQuery(queries.sessionInfo)
      val schemas = performQuery(queries.listSchemas)
        .sortedBy { if (it.name == session?.schema_name) 0 else 1 }
      inDatabase { db ->
        val family = db.schemas
        // the current schema (first) becomes visible when the database's schemas are listed for the first time
        val wasEmpty = family.isEmpty
        // Schemas that renew does not reach in the loop stay pending and are removed after it.
        family.markChildrenAsSyncPending()
        for (s in schemas) {
          val schema = family.renew(s.id, s.name)
          schema.comment = s.comment
          schema.owner = s.ownerName
          schema.stateNumber = s.state_number
          // setCurrent runs for every schema, so a schema that was current before is cleared.
          val current = s.name == session?.schema_name
          schema.setCurrent(current)
          if (wasEmpty && current) schema.setVisible(true)
        }
        family.removeSyncPendingChildren()
        family.sort()
      }
    }
  }

  /**
   * Reads one schema by its steps.
   */
  abstract inner class PgBaseSchemaRetriever<MS : PgBaseModSchema>(transaction: DBTransaction, schema: S)
    : AbstractSchemaRetriever<S, MS>(transaction, schema) {

    /**
     * Whether this pass reads only what changed since the previous one.
     */
    var incremental = false
      private set

    /**
     * The state of the database when this pass started: what the next pass reads from.
     */
    private var startState = 0L

    override fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: S): Boolean {
      // A stored number of 0 means no earlier pass. A database whose state is now lower than the
      // stored one is read completely; for example, stored 5000 and now 4800 gives a full pass.
      return schema.introspectionStateNumber != 0L && startState >= schema.introspectionStateNumber
    }

    override fun prepareParameters() {
      super.prepareParameters()
      // The start state is read before the steps, so objects changed during this pass are read
      // again by the next one. It also has to be set before the incremental check, which depends
      // on it.
      startState = performQuery(queries.currentState)
      incremental = isPossibleToIntrospectSchemaIncrementally(transaction, schema)
      queryParameters["INC"] = incremental
      queryParameters["tx"] = schema.introspectionStateNumber
    }

    /**
     * Types come before tables and columns, and constraints after columns. A subclass that
     * overrides steps() can place its own steps between these numbers.
     */
    open fun steps(): List<IntroStep> = listOf(
      step(11) { retrieveTypes() },
      step(31) { retrieveTables() },
      step(41) { retrieveColumns() },
      step(45) { retrieveRoutines() },
      step(91) { retrieveConstraints() },
      step(111) { if (withSources) retrieveSources() },
      step(121) { retrieveComments() },
    )

    override fun process() {
      prepareParameters()
      updateStatus("introspecting schema ${schema.name}", if (incremental) "incrementally" else "completely")
      // Dropped objects are removed only in an incremental pass; a full pass renews everything it
      // reads.
      if (incremental) removeDroppedObjects()
      // The sort is stable, so steps with equal priority keep their list order.
      for (step in steps().sortedBy { it.priority() }) {
        step.perform()
      }
      inSchema { s ->
        s.introspectionStateNumber = startState
        s.introspectionTimestamp = Date()
      }
    }

    private fun removeDroppedObjects() {
      val ids = TLongHashSet(performQuery(queries.listExistentSchemaObjects))
      inSchema { s -> removeDroppedObjects(s, ids) }
    }

    /**
     * Removes the schema's objects that no longer exist.
     */
    protected open fun removeDroppedObjects(schema: MS, ids: TLongHashSet) {
      // Only types, tables, views and routines are checked here. A subclass can override this
      // method to check other families.
      removeDroppedChildren(ids, schema.defTypes)
      removeDroppedChildren(ids, schema.tables)
      removeDroppedChildren(ids, schema.views)
      removeDroppedChildren(ids, schema.routines)
    }

    protected abstract fun retrieveTypes()

    protected abstract fun retrieveTables()

    protected abstract fun retrieveColumns()

    protected abstract fun retrieveRoutines()

    protected abstract fun retrieveConstraints()

    protected abstract fun retrieveSources()

    protected abstract fun retrieveComments()
  }

  companion object {
    @JvmStatic
    protected fun step(priority: Int, action: () -> Unit): IntroStep = object : IntroStep {
      override fun perform() = action()

      override fun priority() = priority
    }
  }
}
