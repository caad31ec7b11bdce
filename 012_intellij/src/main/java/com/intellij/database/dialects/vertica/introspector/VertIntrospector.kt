package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseMultiDatabaseIntrospector
import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.base.introspector.cleanupFamilies
import com.intellij.database.dialects.vertica.model.VertDatabase
import com.intellij.database.dialects.vertica.model.VertLikeSchema
import com.intellij.database.dialects.vertica.model.VertModConstraint
import com.intellij.database.dialects.vertica.model.VertModDatabase
import com.intellij.database.dialects.vertica.model.VertModForeignKey
import com.intellij.database.dialects.vertica.model.VertModIndex
import com.intellij.database.dialects.vertica.model.VertModRoot
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.dialects.vertica.model.VertSchema
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import com.intellij.database.model.properties.VerticaRoutineType
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.core.Layouts
import org.jetbrains.dekaf.exceptions.DBException

/**
 * The introspector of Vertica: the connection's database (its users and roles), its schemas and their tables, views,
 * columns, constraints, text indices, projections, sequences and functions; the system schemas' tables, views and
 * columns.
 */
class VertIntrospector(project: Project, modelFactory: ModelFactory)
  : BaseMultiDatabaseIntrospector<VertModRoot, VertDatabase, VertLikeSchema>(Dbms.VERTICA, project, modelFactory) {

  /**
   * The session's state (its current schema), read when the introspection starts.
   */
  internal var sessionInfo: VertIntroQueries.SessionInfo = VertIntroQueries.SessionInfo()
    /**
     * Keeps the plain Java getter name, which the internal modifier would otherwise mangle.
     */
    @JvmName("getSessionInfo") get

  override fun retrieveSessionBriefInfo(tran: DBTransaction) {
    // With no row returned, a fresh default is used, so sessionInfo never holds null.
    sessionInfo = performQuery(tran, VertIntroQueries.QUERIES.retrieveSessionInfo) ?: VertIntroQueries.SessionInfo()
  }

  override fun createDatabaseLister(): DatabaseLister<*, *> = VertDatabaseLister()

  /**
   * Lists the database of the connection: a Vertica connection sees the one database, the current one.
   */
  private inner class VertDatabaseLister : DatabaseLister<VertIntroQueries.DbInfo, VertModDatabase>() {
    override fun listDatabases(tran: DBTransaction): List<VertIntroQueries.DbInfo> = performQuery(tran, VertIntroQueries.QUERIES.retrieveDatabases)

    override fun applyDatabase(databases: ModNamingIdentifyingFamily<*>, db: VertIntroQueries.DbInfo): VertModDatabase {
      // Read before renew so it tells whether the family held no database yet, that is, the first
      // load.
      val wasEmpty = databases.isEmpty
      val database = renew(databases, db.id, db.name)
      // The one database a connection sees is always the current one.
      database.setCurrent(true)
      // on the first load the database is made visible
      if (wasEmpty) database.setVisible(true)
      return database
    }
  }

  override fun DBTransaction.createDatabaseRetriever(database: VertDatabase) =
    VertIntrospectorCreateDatabaseRetrieverClosure(this@VertIntrospector, this, database)

  /**
   * The system schemas (v_catalog, v_monitor, ...) are read by their own retriever: tables, views and columns only.
   */
  override fun DBTransaction.createSchemaRetriever(schema: VertLikeSchema): AbstractSchemaRetriever<out VertLikeSchema, out BasicModSchema> =
    if ((schema as VertSchema).isSystem) SysSchemaRetriever(this, schema) else SchemaRetriever(this, schema)

  /**
   * A schema that is not a VertSchema never counts as a system schema.
   */
  override fun isSystemSchema(schema: com.intellij.database.model.basic.BasicSchema): Boolean = (schema as? VertSchema)?.isSystem == true

  /**
   * What both schema retrievers read: the columns of the tables and views.
   */
  abstract inner class BaseSchemaRetriever(transaction: DBTransaction, schema: VertSchema)
    : AbstractSchemaRetriever<VertSchema, VertModSchema>(transaction, schema) {

    val introspector: VertIntrospector
      get() = this@VertIntrospector

    protected fun progress(what: String) {
      updateStatus("Introspecting schema ${schema.name} (completely)", what)
    }

    fun retrieveColumns(sc: VertModSchema) {
      progress("columns")
      // Each query gets its own cache, because table columns and view columns are looked up under
      // different parents.
      val tableCache = IdCache()
      cleanupFamilies(sc.tables, { it.columns }) {
        performQuery(VertIntroQueries.QUERIES.retrieveTableColumns)
          .forEach(VertIntrospectorBaseSchemaRetrieverRetrieveTableColumnsInlinedCleanupFamiliesLambda1(tableCache, this, sc))
      }
      val viewCache = IdCache()
      cleanupFamilies(sc.views, { it.columns }) {
        performQuery(VertIntroQueries.QUERIES.retrieveViewColumns)
          .forEach(VertIntrospectorBaseSchemaRetrieverRetrieveViewColumnsInlinedCleanupFamiliesLambda1(viewCache, this, sc))
      }
    }
  }

  inner class SchemaRetriever(transaction: DBTransaction, schema: VertSchema) : BaseSchemaRetriever(transaction, schema) {
    /**
     * The tables, views and functions first, then what belongs to them, then (when sources are read) their sources.
     */
    override fun process() {
      // Parameters are prepared before any query of the schema runs.
      prepareParameters()
      // The main content comes first, so the second pass can find the tables, views and routines
      // it attaches to.
      inSchema(VertIntrospectorSchemaRetrieverRetrieveMainContentClosure(this))
      inSchema(VertIntrospectorSchemaRetrieverRetrieveMainContentClosure2(this))
      // Sources are read only when sources are requested.
      if (withSources) inSchema(VertIntrospectorSchemaRetrieverRetrieveMainContentClosure3(this))
    }

    fun retrieveTables(sc: VertModSchema) {
      progress("tables")
      cleanupFamilies(sc.tables) {
        for (t in performQuery(VertIntroQueries.QUERIES.retrieveTables)) {
          val table = sc.tables.renew(t.id, t.name)
          table.setComment(t.comment)
          // A null flag from the catalog counts as false.
          table.setTemporary(t.is_temp == true)
          table.setFlex(t.is_flex == true)
        }
      }
    }

    fun retrieveViews(sc: VertModSchema) {
      progress("views")
      cleanupFamilies(sc.views) {
        for (v in performQuery(VertIntroQueries.QUERIES.retrieveViews)) {
          val view = sc.views.renew(v.id, v.name)
          view.setComment(v.comment)
          view.setTemporary(v.is_temp == true)
          view.setInheritPrivileges(v.inherit_privileges == true)
        }
      }
    }

    fun retrieveFunctions(sc: VertModSchema) {
      progress("functions")
      cleanupFamilies(sc.routines) {
        for (u in performQuery(VertIntroQueries.QUERIES.retrieveUdfs)) {
          val routine = sc.routines.renew(u.id, u.name)
          routine.setComment(u.comment)
          routine.setRoutineType(routineType(u.type))
          routine.setLibraryName(u.lib_name)
          routine.setClassName(u.class_name)
          routine.setLanguage(u.language)
        }
      }
    }

    /**
     * The type the catalog names ("User Defined Aggregate", ...), by the word of the type in it; a function otherwise.
     */
    private fun routineType(type: String?): VerticaRoutineType {
      val text = type?.uppercase() ?: return VerticaRoutineType.FUNCTION
      // FUNCTION is left out of the search, so it is only the fallback. The first other constant
      // whose name occurs in the upper-cased text wins, so the enum's order decides ties. A null
      // type gives FUNCTION.
      return VerticaRoutineType.values().firstOrNull { it != VerticaRoutineType.FUNCTION && text.contains(it.name) } ?: VerticaRoutineType.FUNCTION
    }

    fun retrieveConstraints(sc: VertModSchema) {
      progress("constraints")
      cleanupFamilies({ f -> sc.tables.forEach { f(it.keys); f(it.checks); f(it.foreignKeys) } }) {
        for (c in performQuery(VertIntroQueries.QUERIES.retrieveConstraints)) {
          // A constraint on a table not in this schema's tables is skipped.
          val table = sc.tables.getByObjectId(c.table_id) ?: continue
          // 'p' and 'u' are keys, 'c' checks, 'f' foreign keys; other kinds are not kept
          val constraint: VertModConstraint = when (c.constraint_type) {
            'p', 'u' -> table.keys.renew(c.id, c.name).also { it.setPrimary(c.constraint_type == 'p') }
            'c' -> table.checks.renew(c.id, c.name).also { it.setPredicate(c.predicate) }
            'f' -> table.foreignKeys.renew(c.id, c.name).also { it.setRefTableId(c.foreign_table_id ?: 0L) }
            else -> continue
          }
          // Every kind that is kept gets the comment.
          constraint.setComment(c.comment)
        }
        // Run inside the same block after every constraint is renewed, so the columns can find
        // their constraints.
        retrieveConstraintColumns(sc)
      }
    }

    private fun retrieveConstraintColumns(sc: VertModSchema) {
      val conCache = IdCache()
      val tableCache = IdCache()
      val conCols = ArrayList<VertIntroQueries.ConstraintColumnInfo>()
      performQuery(VertIntroQueries.QUERIES.retrieveConstraintColumns)
        .forEach(VertIntrospectorSchemaRetrieverRetrieveConstraintColumnsClosure(this, conCache, conCols, tableCache, sc))
      // the columns of the last constraint
      (conCache.v as VertModConstraint?)?.let { applyCols(it, conCols) }
    }

    /**
     * The columns of a constraint, in the order of the rows; a foreign key also takes the columns it refers to.
     */
    internal fun applyCols(constraint: VertModConstraint, cols: List<VertIntroQueries.ConstraintColumnInfo>) {
      // Column names are kept in row order.
      constraint.setColNames(cols.map { it.name })
      if (constraint is VertModForeignKey) {
        // The referenced schema and table come from the first row; an empty list leaves them
        // unset.
        cols.firstOrNull()?.let {
          constraint.setRefSchemaName(it.ref_schema_name)
          constraint.setRefTableName(it.ref_table_name)
        }
        // Referenced names are in the same order as the names, so the two lists pair up by index.
        constraint.setRefColNames(cols.map { it.ref_name })
      }
    }

    fun retrieveTextIndices(sc: VertModSchema) {
      progress("text indices")
      cleanupFamilies(sc.tables, { it.indices }) {
        for (i in performQuery(VertIntroQueries.QUERIES.retrieveTextIndices)) {
          // An index on a table not in this schema's tables is skipped.
          val table = sc.tables.getByObjectId(i.table_id) ?: continue
          val index = table.indices.renew(i.id, i.name)
          index.setTokenizer(i.tokenizer)
          index.setStemmer(i.stemmer)
          index.setComment(i.comment)
        }
      }
    }

    fun retrieveTextIndexColumns(sc: VertModSchema) {
      val idxCache = IdCache()
      val tableCache = IdCache()
      val cols = ArrayList<String>()
      performQuery(VertIntroQueries.QUERIES.retrieveTextIndexParams)
        .forEach(VertIntrospectorSchemaRetrieverRetrieveTextIndexColumnsClosure(idxCache, cols, tableCache, sc))
      // the columns of the last index
      (idxCache.v as VertModIndex?)?.setColNames(cols)
    }

    fun retrieveProjections(sc: VertModSchema) {
      progress("projections")
      cleanupFamilies(sc.tables, { it.projections }) {
        for (p in performQuery(VertIntroQueries.QUERIES.retrieveProjections)) {
          // A projection of a table not in this schema's tables is skipped.
          val table = sc.tables.getByObjectId(p.table_id) ?: continue
          val projection = table.projections.renew(p.id, p.name)
          projection.setSuperProjection(p.is_super == true)
          projection.setComment(p.comment)
        }
      }
    }

    fun retrieveSequences(sc: VertModSchema) {
      progress("sequences")
      cleanupFamilies(sc.sequences) {
        for (s in performQuery(VertIntroQueries.QUERIES.retrieveSequences)) {
          val sequence = sc.sequences.renew(s.id, s.name)
          sequence.setComment(s.comment)
          sequence.setCycled(s.cycle == true)
          // A null cache size is stored as 0, and so is a null owner table id below.
          sequence.setCacheSize(s.cache ?: 0L)
          sequence.setOwnerTableId(s.table_id ?: 0L)
          // No start value is passed, only the minimum, increment and maximum.
          sequence.setSequenceIdentity(SequenceIdentity.of(s.minimum, null, s.increment_by, s.maximum))
        }
      }
    }

    fun retrieveFunctionArguments(sc: VertModSchema) {
      progress("function arguments")
      val udfCache = IdCache()
      cleanupFamilies(sc.routines, { it.arguments }) {
        performQuery(VertIntroQueries.QUERIES.retrieveUdfArgs)
          .forEach(VertIntrospectorSchemaRetrieverRetrieveFunctionArgumentsInlinedCleanupFamiliesLambda1(udfCache, this, sc))
      }
    }

    fun retrieveProjectionColumns(sc: VertModSchema) {
      progress("projection columns")
      val projCache = IdCache()
      val tableCache = IdCache()
      cleanupFamilies({ f -> sc.tables.forEach { t -> t.projections.forEach { f(it.columns) } } }) {
        performQuery(VertIntroQueries.QUERIES.retrieveProjectionColumns)
          .forEach(VertIntrospectorSchemaRetrieverRetrieveProjectionColumnsInlinedCleanupFamiliesLambda1(this, projCache, tableCache, sc))
      }
    }

    fun retrieveViewSources(sc: VertModSchema) {
      progress("view sources")
      val views = performQuery(VertIntroQueries.QUERIES.retrieveViewSources)
      model.writeSources(VertIntrospectorSchemaRetrieverRetrieveViewSourcesClosure(views, sc))
    }

    fun retrieveFunctionSources(sc: VertModSchema) {
      progress("function sources")
      val udfs = performQuery(VertIntroQueries.QUERIES.retrieveUdfSources)
      model.writeSources(VertIntrospectorSchemaRetrieverRetrieveFunctionSourcesClosure(udfs, sc))
    }

    /**
     * Each projection's definition as the server exports it (EXPORT_OBJECTS of the projection's quoted name, given as
     * a parameter); one that cannot be exported is reported and left without a source.
     */
    fun retrieveProjectionSources(sc: VertModSchema) {
      progress("projection sources")
      for (table in sc.tables) {
        for (projection in table.projections) {
          // Both parts are quoted, so a schema named my"s becomes "my""s".
          val name = quote(sc.name) + "." + quote(projection.name)
          val src = try {
            // The name is bound as a parameter, not joined into the query text.
            transaction.query("select export_objects('', ?)", Layouts.singleOf(String::class.java)).withParams(name).run()
          }
          catch (e: DBException) {
            // A failed export is reported and the loop moves on to the next projection.
            errorSink.consume("Cannot read the source of projection $name: ${e.message}", e)
            continue
          }
          model.writeSources(VertIntrospectorSchemaRetrieverRetrieveProjectionSourcesClosure(projection, src))
        }
      }
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it.
     */
    private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""
  }

  inner class SysSchemaRetriever(transaction: DBTransaction, schema: VertSchema) : BaseSchemaRetriever(transaction, schema) {
    /**
     * The tables and views, their columns, then (when sources are read) the views' sources.
     */
    override fun process() {
      prepareParameters()
      inSchema(VertIntrospectorSysSchemaRetrieverRetrieveMainContentClosure(this))
      inSchema(VertIntrospectorSysSchemaRetrieverRetrieveMainContentClosure2(this))
      if (withSources) inSchema(VertIntrospectorSysSchemaRetrieverRetrieveMainContentClosure3(this))
    }

    fun retrieveTables(sc: VertModSchema) {
      progress("tables and views")
      cleanupFamilies(sc.tables, sc.views) {
        for (t in performQuery(VertIntroQueries.QUERIES.retrieveSysTables)) {
          // A null is_view counts as a table.
          val family = if (t.is_view == true) sc.views else sc.tables
          // A row without an id is found or created by name alone.
          val o = if (t.id != null) family.renew(t.id, t.name) else family.createOrGet(t.name)
          o.setComment(t.comment)
        }
      }
    }

    fun retrieveViewSources(sc: VertModSchema) {
      progress("view sources")
      val views = performQuery(VertIntroQueries.QUERIES.retrieveSysViewSources)
      model.writeSources(VertIntrospectorSysSchemaRetrieverRetrieveViewSourcesClosure(views, sc))
    }
  }

  class Factory : DBIntrospector.Factory {
    object VERSION : PerObjectVersion()

    /**
     * The version is kept per object kind.
     */
    override fun getVersion(kind: ObjectKind): Int = VERSION[kind]

    /**
     * Every server version is accepted (what a version lacks, such as text indices before 7.2, is skipped).
     */
    override fun isSupported(version: Version): Boolean = true

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector =
      VertIntrospector(project, modelFactory)

    /**
     * Outdated checks are never offered for any element.
     */
    override fun isOutdatedCheckSupported(e: BasicElement): Boolean = false
  }
}
