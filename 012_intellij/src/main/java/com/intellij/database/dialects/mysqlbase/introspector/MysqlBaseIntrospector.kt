/*
 * Reads MySQL-family server metadata into the database model: server engines and collations, the
 * schema list, then for each schema its tables, views, columns, indices, keys, routines, triggers
 * and events. The outer introspector sets connection flags and query parameters first, and each
 * schema is handled by a MysqlSchemaRetriever whose process() runs fixed passes inside inSchema,
 * where later passes look up objects that earlier ones created. Sources come from bulk queries;
 * texts matching a quote pattern are fetched again one object at a time with the retrieveOne
 * queries and parsed with the SQL PSI. A failure in one schema is reported, and the other schemas
 * still run.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dialects.base.introspector.cleanupFamilies
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.base.introspector.BaseSingleDatabaseIntrospector
import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.dialects.mysqlbase.generator.MysqlBaseNamingService
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Column
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.QUERIES
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Schema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModEvent
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModLikeColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModLikeTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTrigger
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.dialects.mysqlbase.model.getDefaultEngine
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.families.NamingFamily
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.MysqlColumnKind
import com.intellij.database.model.properties.MysqlEventStatus
import com.intellij.database.script.CompositeText
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlStatement
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy
import com.intellij.util.text.nullize
import java.util.Locale
import java.util.regex.Pattern
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.core.Layouts
import org.jetbrains.dekaf.exceptions.DBException
import org.jetbrains.dekaf.sql.SqlQuery

/**
 * Captures the first non-blank token after "on update", ignoring case; for extra text "x on update
 * CURRENT_TIMESTAMP" group 1 is "CURRENT_TIMESTAMP".
 */
private val ON_UPDATE: Pattern = Pattern.compile("(?i)on update (\\S+)")

/**
 * Maps a trigger event name, ignoring case; INSERT and DELETE are matched, and every other string,
 * including an empty one, becomes UPDATE.
 */
internal val String.event: TrigEvent
  get() = if ("INSERT".equals(this, ignoreCase = true)) TrigEvent.INSERT
  else if ("DELETE".equals(this, ignoreCase = true)) TrigEvent.DELETE
  else TrigEvent.UPDATE

/**
 * Routine types other than FUNCTION or PROCEDURE fall back to NONE instead of failing.
 */
internal fun String.getType(): DasRoutine.Kind {
  return if ("FUNCTION".equals(this, ignoreCase = true)) DasRoutine.Kind.FUNCTION
  else if ("PROCEDURE".equals(this, ignoreCase = true)) DasRoutine.Kind.PROCEDURE
  else DasRoutine.Kind.NONE
}

/**
 * Parameter modes are compared ignoring case; anything other than INOUT or OUT, including an empty
 * mode, is treated as IN.
 */
internal fun getDirection(mode: String): DasArgument.Direction {
  return if ("INOUT".equals(mode, ignoreCase = true)) DasArgument.Direction.INOUT
  else if ("OUT".equals(mode, ignoreCase = true)) DasArgument.Direction.OUT
  else DasArgument.Direction.IN
}

/**
 * Wraps the string as an SQL literal and doubles embedded single quotes, so it's becomes 'it''s'.
 */
internal val String.sqlString: String
  get() = "'${replace("'", "''")}'"

/**
 * Matches an all-digit string and captures it without leading zeros while keeping at least one
 * digit: "007" gives "7" and "000" gives "0". Signed or decimal text does not match.
 */
private val TRIM_ZEROES: Pattern = Pattern.compile("0*(\\d+)")

/**
 * Replaces each element by what the transform makes of it, in place.
 */
private inline fun <T> Array<T>.inplace(transform: (T) -> T): Array<T> {
  for (i in indices) this[i] = transform(this[i])
  // Returns the receiver itself, so callers get back the same array they passed in.
  return this
}

/**
 * Generic over the root, modifiable root and schema types so that dialect subclasses can reuse it.
 * Subclasses can override initFlags, tmpStorageEngineVar and the retriever factories to change the
 * queries and passes.
 */
@Suppress("LocalVariableName")
open class MysqlBaseIntrospector<R : MysqlBaseRoot, MR : MysqlBaseModRoot, S : MysqlBaseSchema>(dbms: Dbms, project: Project, modelFactory: ModelFactory)
  : BaseSingleDatabaseIntrospector<R, MR, S>(dbms, project, modelFactory) {

  /**
   * Registry switch, on by default, that lets setSourceOrMarkBugged set aside quote-containing
   * sources so they are fetched again one by one.
   */
  private val circumventDbe5060 = Registry.`is`("database.introspection.mysql.dbe5060", true)

  /**
   * These flags are set in initFlags and read by the schema retriever. genFromSrc turns on the
   * pass that parses generation expressions from table DDL, defProperlyQuoted skips the
   * default-value quoting rules, and unescapeGenExpr strips backslash escapes from generation
   * expressions.
   */
  protected var genFromSrc = false
  protected var defProperlyQuoted = false
  protected var unescapeGenExpr = false
  /**
   * True when the parameters probe query returns a value. It gates the parameter pass, and when
   * false, routine arguments are parsed from routine source instead.
   */
  protected var parametersTableExists = false

  /**
   * Runs initFlags after the base initialization, then probes for the parameters table; both
   * results hold until the next call.
   */
  override fun initConnectionRelatedState() {
    super.initConnectionRelatedState()
    initFlags()
    parametersTableExists = performQuery(QUERIES.parametersTableExists) != null
  }

  /**
   * Fills the queryParameters switches that select query variants ("OB" picks queryConstraints
   * over queryNoObConstraints) and sets the retriever flags. MEMSQL gets fixed values, and other
   * servers get values by version: 5.6 gives GENEXPR false and IDXCOM true, while 8.0 also turns
   * on unescapeGenExpr.
   */
  protected open fun initFlags() {
    if (dbms == Dbms.MEMSQL) {
      queryParameters["GENEXPR"] = false
      queryParameters["COLLATE"] = false
      queryParameters["OB"] = false
      queryParameters["IDXCOM"] = true
      genFromSrc = false
      defProperlyQuoted = false
      unescapeGenExpr = false
    }
    else {
      queryParameters["GENEXPR"] = serverVersion.isOrGreater(5, 7)
      queryParameters["COLLATE"] = true
      queryParameters["OB"] = true
      queryParameters["IDXCOM"] = serverVersion.isOrGreater(5, 5)
      genFromSrc = false
      defProperlyQuoted = false
      unescapeGenExpr = serverVersion.isOrGreater(8)
    }
  }

  /**
   * Stores the default and temporary default storage engines on the root. MEMSQL gets "MemSQL" for
   * both without a query; other servers read the two server variables in one row, and a null row
   * leaves both null.
   */
  override fun introspectServerInfo(root: MR, connection: DatabaseConnection) {
    super.introspectServerInfo(root, connection)
    val engVar = storageEngineVar()
    val tmpEngVar = tmpStorageEngineVar()
    val engs: Array<String>? = when (dbms) {
      Dbms.MEMSQL -> Array(2) { "MemSQL" }
      else -> performQuery(SqlQuery("select @@$engVar, @@$tmpEngVar", Layouts.rowOf(Layouts.arrayOf(2, String::class.java))))
    }
    // Index 0 is the regular engine variable and index 1 the temporary one, matching the order in
    // the select.
    root.defaultEngine = engs?.get(0)
    root.defaultTmpEngine = engs?.get(1)
  }

  /**
   * MYSQL from 5.6.3 on has a separate temporary-engine variable. Older versions and other Dbms
   * values read the regular variable twice, so 5.5.10 gives default_storage_engine for both.
   */
  protected open fun tmpStorageEngineVar(): String {
    return if (dbms == Dbms.MYSQL && serverVersion.isOrGreater(5, 6, 3)) "default_tmp_storage_engine" else storageEngineVar()
  }

  @Suppress("SpellCheckingInspection")
  protected fun storageEngineVar(): String {
    // The variable name changes at 5.5.3; 5.1 through 5.5.2 read storage_engine.
    return if (serverVersion.isOrGreater(5, 5, 3)) "default_storage_engine" else "storage_engine"
  }

  /**
   * Reads identifier casing before the schema list, in the same transaction.
   */
  override fun introspectNamespacesInTran(tran: DBTransaction) {
    retrieveCasing(tran)
    val schemaNames = tran.query(QUERIES.querySchemas).run()
    applySchemas(schemaNames)
  }

  /**
   * Runs the same schema query as introspectNamespacesInTran, but in its own transaction and
   * without reading casing.
   */
  override fun retrieveAndApplySchemas() {
    val schemaNames = inTransaction { tran -> tran.query(QUERIES.querySchemas).run() }
    applySchemas(schemaNames)
  }

  override fun introspectServerObjects() {
    inTransactionUnit { tran ->
      retrieveCollations(tran)
    }
  }

  /**
   * Creates or updates one schema per row inside cleanupFamilies over the schema family. The first
   * row is marked current, and if the family had no schemas before this pass, that schema is also
   * made visible.
   */
  private fun applySchemas(newSchemas: List<Schema>) = inModel { root: MR ->
    val schemas = root.schemas
    cleanupFamilies({ it(schemas) }) {
      var first = true
      // Captured before the loop, because createOrGet makes the family non-empty after the first
      // row.
      val empty = schemas.isEmpty()
      for (s in newSchemas) {
        val schema = schemas.createOrGet(s.schema_name)
        // Collation names are interned, and a null collation clears the value.
        schema.collation = s.default_collation_name?.let { dbIntern(it) }

        if (first) {
          schema.isCurrent = true
          if (empty) {
            schema.isVisible = true
          }
          first = false
        }
      }
    }
  }

  /**
   * Schemas run one after another in the given order; introspectOneSchema absorbs most failures,
   * so later schemas still run.
   */
  override fun introspectSchemasAuto(tran: DBTransaction, schemas: List<S>) {
    for (schema in schemas) {
      introspectOneSchema(tran, schema)
    }
  }

  /**
   * A casing value of 0 clears lcIdentifiers, and any other value, such as 1 or 2, sets it.
   */
  private fun retrieveCasing(tran: DBTransaction) {
    val casing = tran.query(QUERIES.queryCasing).run()
    inModel { r: MR ->
      r.lcIdentifiers = casing != 0
    }
  }

  /**
   * Runs the collation query after preprocessor rewriting and rebuilds the root's collations
   * family, recording each collation's charset and whether it is the default for that charset.
   */
  private fun retrieveCollations(tran: DBTransaction) {
    val collations = tran.query(QUERIES.queryCollations.rewrite(preprocessor)).run()
    inModel { r: MR ->
      cleanupFamilies({ it(r.collations) }) {
        for (c in collations) {
          val receiver = r.collations.createOrGet(c.collation_name)
          receiver.charset = c.character_set_name?.let { dbIntern(it) }
          receiver.defaultForCharset = c.is_default
        }
      }
    }
  }

  /**
   * Builds and runs a schema retriever. InterruptedException is rethrown so that cancellation
   * propagates; DBException and other exceptions go to errorSink with the operation name, and a
   * NullPointerException is also logged as an error. The NullPointerException clause must stay
   * before the Exception clause, or it would never be reached.
   */
  private fun introspectOneSchema(tran: DBTransaction, schema: S) {
    val operationName = "Introspect schema ${schema.name}"
    try {
      val retriever = createSchemaRetriever(tran, schema)
      retriever.process()
    }
    catch (ie: InterruptedException) {
      throw ie
    }
    catch (d: DBException) {
      errorSink.consume("Error encountered when performing $operationName: ${d.message}", d)
    }
    catch (npe: NullPointerException) {
      val message = "NPE encountered when performing $operationName"
      errorSink.consume(message, npe)
      log.error(message, npe)
    }
    catch (e: Exception) {
      errorSink.consume("Unexpected error (${e.javaClass.simpleName}) encountered when performing $operationName: ${e.message}", e)
    }
  }

  /**
   * The database retriever is created per transaction; its only working override here is the SHOW
   * CREATE lookup.
   */
  override fun createDatabaseRetriever(transaction: DBTransaction, database: R): MysqlDatabaseRetriever<R, MR> {
    return MysqlDatabaseRetriever(transaction)
  }

  /**
   * Subclasses override this to supply a retriever with other passes; introspectOneSchema always
   * obtains its retriever here.
   */
  override fun createSchemaRetriever(transaction: DBTransaction, schema: S): MysqlSchemaRetriever<out S, out MysqlBaseModSchema> {
    return MysqlSchemaRetriever<S, MysqlBaseModSchema>(transaction, schema)
  }

  private fun quote(def: String): String {
    val simpleEscaped = def.replace("'", "''")
    return ("'" + StringUtil.escapeStringCharacters(simpleEscaped.length, simpleEscaped, null, true, false, StringBuilder()) + "'")
      .replace("\u001A", "\\Z")
      .replace("\u0000", "\\0")
  }

  protected inner class MysqlDatabaseRetriever<RR : MysqlBaseRoot, MRR : MysqlBaseModRoot>(transaction: DBTransaction)
    : BaseDatabaseRetriever<RR, MRR>(transaction) {

    /**
     * Empty: this pass reads no database-level objects.
     */
    override fun process() {
    }

    /**
     * Gives, for each kind, the 1-based position of the DDL column in the SHOW CREATE result. A
     * row is read with that many string columns, and the last one is kept, so a trigger reads
     * three columns and keeps index 2.
     */
    val nativeDefinitionColumnNumber = mapOf(
      ObjectKind.USER to 1,
      ObjectKind.SCHEMA to 2,
      ObjectKind.TABLE to 2,
      ObjectKind.VIEW to 2,
      ObjectKind.TRIGGER to 3,
      ObjectKind.ROUTINE to 3,
      ObjectKind.SCHEDULED_EVENT to 4,
    )

    override fun retrieveNativeDefinitionsFor(kind: ObjectKind, elements: Iterable<BasicElement>, result: MutableMap<BasicElement, Array<String>?>) {
      // Kinds without an entry produce no definitions. Elements of other classes are skipped by
      // the when below, and an element without a schema is addressed by its name alone.
      val k = nativeDefinitionColumnNumber[kind] ?: return
      for (element in elements) {
        // backticks inside identifiers are doubled to keep the quoting intact
        val q = element.schema?.realName?.let { "`${it.replace("`", "``")}`." } ?: ""
        val n = "`${element.name.replace("`", "``")}`"
        val query = when (element) {
          is MysqlBaseTable -> "show create table $q$n"
          is MysqlBaseView -> "show create view $q$n"
          is MysqlBaseTrigger -> "show create trigger $q$n"
          is MysqlBaseEvent -> "show create event $q$n"
          is MysqlBaseRoutine -> "show create ${element.routineKind.name.lowercase(Locale.getDefault())} $q$n"
          else -> continue
        }
        // Each element issues its own SHOW CREATE query in the retriever's transaction.
        val respond: Array<String> = transaction.query(query, Layouts.rowOf(Layouts.arrayOf(k, String::class.java))).run()
        // A row shorter than k leaves the element without an entry in result.
        if (respond.size >= k) {
          result[element] = arrayOf(respond[k - 1])
        }
      }
    }
  }

  /**
   * Per-schema retriever. Each retrieve method runs one query and writes into the modifiable
   * schema, relying on query parameters that were set beforehand through prepareParameters,
   * setQueryParameter or setFqn.
   */
  open inner class MysqlSchemaRetriever<SS : MysqlBaseSchema, MS : MysqlBaseModSchema>(
    tran: DBTransaction,
    schema: SS
  ) : AbstractSchemaRetriever<SS, MS>(tran, schema) {

    /**
     * Matches a single quote, double quote or backtick; when circumventDbe5060 is on, sources
     * containing any of these are set aside to be fetched again.
     */
    private val BUG = Regex("['\"`]")

    /**
     * Exposes the outer introspector to the row-handler classes, for example for dbIntern.
     */
    val introspector: MysqlBaseIntrospector<R, MR, S>
      get() = this@MysqlBaseIntrospector

    /**
     * Every pass rebuilds the schema fully, so incremental introspection is never used.
     */
    override fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: SS): Boolean {
      return false
    }

    protected fun progress(what: String) {
      updateStatus("Introspecting schema ${schema.name} (completely)", what)
    }

    /**
     * Passes run in a fixed order because later ones look up what earlier ones created. Tables and
     * views come before columns, columns before details and generation expressions, and routines,
     * triggers and events before their parameters and sources. Without sources, routine sources
     * are still read when the parameters table is missing, because arguments are then parsed from
     * routine text.
     */
    override fun process() {
      prepareParameters()
      inSchema { schema ->
        retrieveTables(schema)
      }
      inSchema { schema ->
        retrieveColumns(schema)
      }
      // For information_schema, matched ignoring case, only tables, views and columns are read.
      if (schema.name.equals("information_schema", ignoreCase = true)) return
      inSchema { schema ->
        retrieveTableDetails(schema)
      }
      inSchema { schema ->
        retrieveRoutines(schema)
        retrieveTriggers(schema)
        retrieveEvents(schema)
      }
      if (parametersTableExists) {
        inSchema { schema ->
          retrieveRoutineParameters(schema)
        }
      }
      if (genFromSrc) {
        inSchema { schema ->
          retrieveColumnGenExprFromTableSrc(schema)
        }
      }
      if (withSources) {
        inSchema { schema ->
          retrieveViewSources(schema)
          retrieveRoutineSources(schema)
          retrieveTriggerSources(schema)
          retrieveEventSources(schema)
        }
      }
      else if (!parametersTableExists) {
        inSchema { schema ->
          retrieveRoutineSources(schema)
        }
      }
    }

    /**
     * Open so dialects can add to it. Indices must come before constraints, because the constraint
     * pass keeps unique indices already refreshed and removes the ones still pending.
     */
    open fun retrieveTableDetails(schema: MS) {
      retrieveIndices(schema)
      retrieveTableConstraints(schema)
    }

    internal fun retrieveTables(schema: MysqlBaseModSchema) {
      progress("tables and views")
      // Tables and views share one query, and the type text decides the family: "VIEW" and "SYSTEM
      // VIEW" rows become views, and "BASE TABLE" rows become tables.
      cleanupFamilies({ it(schema.tables); it(schema.views) }) {
        for (t in performQuery(QUERIES.queryTablesAndViews)) {
          val type = t.table_type
          val isView = StringUtil.contains(type, "VIEW")
          val views = if (isView) schema.views else schema.tables
          val receiver = views.createOrGet(t.table_name)
          // Any type containing SYSTEM, in any case, marks the element as a system element.
          receiver.isSystem = StringUtil.containsIgnoreCase(type, "SYSTEM")
          receiver.comment = t.table_comment
            .nullize()
            ?.takeIf { s ->
              !isView || s != "VIEW" // a view whose comment is just "VIEW" gets no comment
            }
          // Engine and collation are stored only when they differ from the inherited value, which
          // is the root's default engine for the table's isTemporary setting or the schema
          // collation. InnoDB under an InnoDB default is stored as null, and effectiveEngine
          // restores it.
          if (receiver is MysqlBaseModTable) {
            receiver.engine = t.engine?.let {
              val s = if (it != schema.root.getDefaultEngine(receiver.isTemporary)) it else null
              if (s != null) dbIntern(s) else null
            }
            receiver.collation = t.table_collation?.let {
              val s = if (it != schema.collation) it else null
              if (s != null) dbIntern(s) else null
            }
          }
        }
      }
    }

    /**
     * Marks every existing index of every table as sync-pending before refilling them;
     * retrieveTableConstraints later removes the ones still pending and sorts each index list.
     */
    private fun retrieveIndices(schema: MysqlBaseModSchema) {
      progress("indices")
      for (it in schema.tables) {
        it.indices.markChildrenAsSyncPending()
      }
      setQueryParameter("table_schema", schema.name)
      setQueryParameter("index_schema", schema.name)
      // Holds the last table lookup, so consecutive rows for the same table skip the family
      // search.
      val tableCache = NameCache<BasicModNamedElement>()
      for (i in performQuery(QUERIES.queryIndices)) {
        // Rows for tables not in the tables family are ignored.
        val table = tableCache.get(i.table_name) { schema.tables } as MysqlBaseModTable?
        if (table != null) {
          val receiver = table.indices.createOrGet(i.index_name)
          // non_unique is negated, so a false flag means a unique index.
          receiver.isUnique = !i.non_unique
          // column_names holds one name per line, so "a" and "b" on separate lines give [a, b].
          receiver.setColNames(*splitColNames(i.column_names))
          // The index type is lower-cased with the default locale and interned.
          receiver.type = i.index_type?.lowercase(Locale.getDefault())?.let { dbIntern(it) }
          receiver.comment = i.index_comment
        }
      }
    }

    /**
     * Matching ignores case; any other text, including "RESTRICT" and "NO ACTION", maps to
     * no_action.
     */
    private fun asCascadeRule(s: String) = when (s.lowercase(Locale.getDefault())) {
      "set default" -> CascadeRule.set_default
      "cascade" -> CascadeRule.cascade
      "set null" -> CascadeRule.set_null
      else -> CascadeRule.no_action
    }

    /**
     * Rebuilds the keys and foreign keys of every table inside one cleanup scope. A primary key
     * named PRIMARY is marked as having a surrogate name, and every key records the index of the
     * same name as its underlying index.
     */
    private fun retrieveTableConstraints(schema: MysqlBaseModSchema) {
      progress("table constraints")
      setQueryParameter("table_schema", schema.name)
      cleanupFamilies({ for (t in schema.tables) { it(t.keys); it(t.foreignKeys) } }) {
        val tableCache = NameCache<BasicModNamedElement>()
        // "OB" is set in initFlags; when it is false, the queryNoObConstraints variant is used.
        val query = if (queryParameters["OB"] == true) QUERIES.queryConstraints else QUERIES.queryNoObConstraints
        for (c in performQuery(query)) {
          val table = tableCache.get(c.table_name) { schema.tables } as MysqlBaseModTable?
          if (table != null) {
            val columnNames = splitColNames(c.column_names)
            // Rows with a blank constraint name are skipped before their type is examined.
            val name = c.constraint_name.nullize()?.let { dbIntern(it) } ?: continue
            when (c.constraint_type) {
              "PRIMARY KEY" -> {
                val receiver = table.keys.createOrGet(name)
                receiver.isPrimary = true
                receiver.colNames = columnNames.toList()
                receiver.isNameSurrogate = name == "PRIMARY"
                receiver.underlyingIndexName = name
              }
              "UNIQUE" -> {
                // Keeps an index that retrieveIndices already refreshed. Otherwise it creates or
                // reuses one, clears its pending mark and fills it from the constraint, so a
                // unique constraint missing from the index query still gets an index.
                table.indices.get(name)?.takeIf { !it.isSyncPending }
                    ?: table.indices.createOrGet(name).apply {
                      resetSyncPending()
                      isUnique = true
                      colNames = columnNames.toList()
                    }
                val receiver = table.keys.createOrGet(name)
                receiver.colNames = columnNames.toList()
                receiver.underlyingIndexName = name
              }
              "FOREIGN KEY" -> {
                val refCols = splitColNames(c.ref_column_names)
                val receiver = table.foreignKeys.createOrGet(name)
                receiver.colNames = columnNames.toList()
                // Referenced schema, table and column names are matched against existing model
                // names to take their stored casing. refSchema and refTable are read only after
                // the names are assigned, so these lines must keep their order.
                receiver.refSchemaName = fixCasing(c.referenced_table_schema, schema.parentFamily)
                receiver.refTableName = fixCasing(c.referenced_table_name, (receiver.refSchema as? MysqlBaseSchema)?.tables)
                receiver.refColNames = fixCasing(refCols, receiver.refTable?.columns).toList()
                receiver.onUpdate = asCascadeRule(c.update_rule)
                receiver.onDelete = asCascadeRule(c.delete_rule)
              }
            }
          }
        }
      }
      // Runs after the cleanup scope. Indices still pending were seen by neither the index pass
      // nor the constraint pass and are removed, then each list is sorted.
      schema.tables.forEach {
        it.indices.removeSyncPendingChildren()
        it.indices.sort()
      }
    }

    /**
     * Rewrites the array in place and returns it; without a family, the names are returned
     * unchanged.
     */
    private fun fixCasing(names: Array<String?>, family: NamingFamily<*>?): Array<String?> {
      if (family == null) {
        return names
      }
      return names.inplace { fixCasing(it, family) }
    }

    /**
     * Tries the family's default lookup first, then a lookup with false as its second argument.
     * When neither finds an element, the name is kept as read.
     */
    private fun fixCasing(name: String?, family: NamingFamily<*>?): String? {
      if (family == null || name == null) {
        return name
      }
      val element = family[name] ?: family.get(name, false)
      return element?.name ?: name
    }

    /**
     * Splits the text by lines, unescapes each part and interns it; a null input yields an empty
     * array, so the key gets no columns.
     */
    private fun splitColNames(cn: String?): Array<String?> {
      if (cn != null) {
        val ss = StringUtil.splitByLines(cn)
        return ss.inplace {
          it?.let { s -> dbIntern(StringUtil.unescapeStringCharacters(s)) }
        }
      }
      return emptyArray()
    }

    /**
     * Routines are keyed by specific_name. Functions get a return argument typed from
     * dtd_identifier, procedures get none, and blank comments become null.
     */
    internal fun retrieveRoutines(schema: MysqlBaseModSchema) {
      progress("routines")
      cleanupFamilies({ it(schema.routines) }) {
        for (r in performQuery(QUERIES.queryRoutines)) {
          val receiver = schema.routines.createOrGet(r.specific_name)
          val type = r.routine_type.getType()
          receiver.routineKind = type
          if (type == DasRoutine.Kind.FUNCTION) {
            val returnArgument = receiver.createOrGetReturnArgument()
            returnArgument.dataType = DataTypeFactory.of(r.dtd_identifier)
          }
          receiver.comment = r.routine_comment.nullize()
          receiver.definer = r.definer?.let { dbIntern(it) }
        }
      }
    }

    /**
     * Each function's return argument is created inside the cleanup scope before the query, so one
     * exists even if no row has position 0.
     */
    internal fun retrieveRoutineParameters(schema: MysqlBaseModSchema) {
      progress("routine parameters")
      cleanupFamilies({ for (r in schema.routines) it(r.arguments) }) {
        for (it in schema.routines) {
          if (it.routineKind == DasRoutine.Kind.FUNCTION) {
            it.createOrGetReturnArgument()
          }
        }
        retrieveRoutineParametersFromInformationSchema(schema)
      }
    }

    /**
     * A row with position 0 describes the function result; any other row renews the argument slot
     * at its position with the parameter's name. Rows for unknown routines are ignored.
     */
    private fun retrieveRoutineParametersFromInformationSchema(schema: MysqlBaseModSchema) {
      val routineCache = NameCache<BasicModNamedElement>()
      performQueryByPack(QUERIES.queryRoutineParams) { p ->
        val routine = routineCache.get(p.specific_name) { schema.routines } as MysqlBaseModRoutine?
        if (routine != null) {
          val argument = if (p.ordinal_position == 0) routine.createOrGetReturnArgument()
                         else routine.arguments.renewAt(p.ordinal_position.toShort(), p.parameter_name)
          argument.dataType = DataTypeFactory.of(p.dtd_identifier)
        }
      }
    }

    /**
     * For each table, collects the columns that are generated (not NORMAL) yet have no default
     * expression, keyed by name without regard to case. Only tables with such columns are parsed,
     * and the map is reused and cleared after each table.
     */
    internal fun retrieveColumnGenExprFromTableSrc(schema: MysqlBaseModSchema) {
      val cols: MutableMap<String, MysqlBaseModTableColumn> = ContainerUtil.newTroveMap(CaseInsensitiveStringHashingStrategy.INSTANCE)
      for (table in schema.tables) {
        for (c in table.columns) {
          if (c.columnKind != MysqlColumnKind.NORMAL && c.defaultExpression == null) {
            cols[c.name] = c
          }
        }
        if (cols.isEmpty()) continue
        retrieveColumnGenExprFromTableSrc(table, cols)
        cols.clear()
      }
    }

    /**
     * Needs setFqn before the query. Index 1 of the result row holds the table DDL, whose control
     * characters are escaped before parsing, and each parsed column definition with a collected
     * name is merged into its model column through partialBuild. A missing row or unparsable DDL
     * leaves the columns unchanged.
     */
    private fun retrieveColumnGenExprFromTableSrc(table: MysqlBaseModTable, cols: Map<String, MysqlBaseModTableColumn>) {
      setFqn(table)
      val ss = performQuery(QUERIES.retrieveOneTableSource)
      val orNull = ss?.getOrNull(1) ?: return
      val create = getCreate(orNull.replaceBin()) ?: return
      for (c in (create as DasObject).getDasChildren(ObjectKind.COLUMN).filter(SqlColumnDefinition::class.java)) {
        cols[c.name]?.let { sqlHelper.builder.partialBuild(it, c) }
      }
    }

    /**
     * A row is matched to a table when its name is in tables and to a view otherwise, and each
     * column is renewed at its ordinal position. The columns of both families are rebuilt in one
     * cleanup scope.
     */
    internal fun retrieveColumns(schema: MysqlBaseModSchema) {
      progress("table columns")
      val tableCache = NameCache<BasicModNamedElement>()
      val tables = schema.tables
      val views = schema.views
      cleanupFamilies({
                        for (t in tables) it(t.columns)
                        for (v in views) it(v.columns)
                      }) {
        performQueryByPack(QUERIES.queryColumns) { c ->
          val table = tableCache.get(c.table_name) { if (tables[c.table_name] != null) tables else views } as MysqlBaseModLikeTable?
          if (table != null) {
            val column = table.columns.renewAt(c.ordinal_position, c.column_name)
            // Any is_nullable other than YES, including null, yields NOT NULL.
            column.isNotNull = c.is_nullable != "YES"
            column.dataType = DataTypeFactory.of(c.column_type)
            column.comment = c.column_comment
            // Reads the data type assigned just above, so dataType must be set first.
            column.defaultExpression = getDefaultExpression(column, c)
            column.onUpdate = getOnUpdate(c.extra)
            if (column is MysqlBaseModTableColumn) {
              // Only table columns get columnKind set here.
              column.columnKind = getColumnKind(c.extra)
            }
            column.sequenceIdentity = getSequenceIdentity(c, column)
          }
        }
      }
    }

    /**
     * Returns the token after "on update", or null when extra is null or has no such clause.
     */
    internal fun getOnUpdate(extra: String?): String? {
      if (extra == null) return null
      val matcher = ON_UPDATE.matcher(extra)
      if (!matcher.find()) return null
      return matcher.group(1)
    }

    /**
     * Substring tests are case-sensitive and checked in order: "VIRTUAL GENERATED" gives
     * GENERATED_VIRTUAL, "STORED GENERATED" gives GENERATED_STORED, other text containing VIRTUAL
     * also gives GENERATED_VIRTUAL, and everything else gives NORMAL.
     */
    internal fun getColumnKind(extra: String?): MysqlColumnKind = when {
      extra == null -> MysqlColumnKind.NORMAL
      extra.contains("VIRTUAL GENERATED") -> MysqlColumnKind.GENERATED_VIRTUAL
      extra.contains("STORED GENERATED") -> MysqlColumnKind.GENERATED_STORED
      extra.contains("VIRTUAL") -> MysqlColumnKind.GENERATED_VIRTUAL
      else -> MysqlColumnKind.NORMAL
    }

    /**
     * Needs extra to be exactly auto_increment, in any case, and the column to be a table column;
     * the identity details are left UNKNOWN.
     */
    internal fun getSequenceIdentity(c: Column, column: MysqlBaseModLikeColumn): SequenceIdentity? {
      return if (c.extra.equals("auto_increment", true) && column is MysqlBaseModTableColumn) SequenceIdentity.UNKNOWN
      else null
    }

    /**
     * A non-empty generation expression takes precedence over column_default and is unescaped when
     * unescapeGenExpr is set. Otherwise, unless defProperlyQuoted, the raw default is reshaped by
     * type. View columns get null, types ending in int lose leading zeros ("007" to "7"), and bit,
     * double, float, decimal, binary, computed and CURRENT_TIMESTAMP datetime defaults stay as
     * read. All other defaults are quoted (abc to 'abc'). With proper quoting, the text NULL means
     * no default.
     */
    internal fun getDefaultExpression(column: MysqlBaseModLikeColumn, c: Column): String? {
      val gen = c.generation_expression?.replaceBin()
      if (StringUtil.isNotEmpty(gen)) {
        return if (unescapeGenExpr) unescape(gen!!) else gen
      }
      val def = c.column_default
      if (!defProperlyQuoted && def != null) {
        if (column !is MysqlBaseModTableColumn) return null
        val typeName = column.dataType.typeName
        val isInt = typeName.endsWith("int")
        val noQuote = (isInt || column.isComputed || typeName == "bit" || typeName == "double" || typeName == "float" ||
                       typeName == "decimal" || typeName.endsWith("binary") ||
                       (def.startsWith("CURRENT_TIMESTAMP", ignoreCase = true) &&
                        (typeName.startsWith("datetime") || typeName.startsWith("timestamp"))))
        return if (isInt) trimLeadingZeroes(def) else if (!noQuote) quote(def) else def
      }
      return if (def == "NULL") null else def?.replaceBin()
    }

    /**
     * Text that does not match, such as "-1", is returned unchanged.
     */
    private fun trimLeadingZeroes(def: String): String {
      val it = TRIM_ZEROES.matcher(def)
      return if (it.matches()) it.group(1) else def
    }

    private fun String.replaceBin(): String {
      return StringUtil.replace(this,
                                listOf("\u0008",
                                       "\u001A",
                                       "\u0000"),
                                listOf("\\b", "\\Z", "\\0"))
    }

    /**
     * Removes a backslash only when it escapes a single quote or another backslash. Other escapes
     * keep their backslash, and a trailing backslash is copied, so it\'s becomes it's, a\\b
     * becomes a\b, and \n stays \n.
     */
    private fun unescape(str: String): String {
      val buf = StringBuilder()
      val last = str.length - 1
      var i = 0
      while (i <= last) {
        var ch = str[i]
        if (ch == '\\' && i != last) {
          ch = str[++i]
          if (ch != '\'' && ch != '\\') {
            buf.append('\\')
          }
        }
        buf.append(ch)
        ++i
      }
      return buf.toString()
    }

    /**
     * Sets each view's source text by table name; rows for unknown views are ignored, and a null
     * definition clears the source.
     */
    internal fun retrieveViewSources(schema: MysqlBaseModSchema) {
      progress("view sources")
      performQueryByPack(QUERIES.queryViews) { v ->
        schema.views[v.table_name]?.sourceText = v.view_definition?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
      }
    }

    /**
     * When the parameters table is missing, every routine first gets its source and arguments from
     * the single-routine query. The bulk query below then sets the sources again, and texts set
     * aside by setSourceOrMarkBugged are fetched again one by one.
     */
    internal fun retrieveRoutineSources(schema: MysqlBaseModSchema) {
      progress("routine sources")
      if (!parametersTableExists) {
        for (it in schema.routines) {
          retrieveBuggedRoutineSources(it)
        }
      }
      val bugged = ContainerUtil.newArrayList<MysqlBaseModRoutine>()
      performQueryByPack(QUERIES.queryRoutineSources) { r ->
        schema.routines[r.specific_name]?.setSourceOrMarkBugged(r.routine_definition, bugged)
      }
      if (!bugged.isEmpty()) {
        progress("routine sources (circumventing MySQL bugs)")
        for (it in bugged) {
          retrieveBuggedRoutineSources(it)
        }
      }
    }

    /**
     * Sets the source, or, when the switch is on and the text contains a quote or backtick, adds
     * the element to bugged without touching its source. A null text always clears the source.
     */
    internal fun <T : BasicModSourceAware> T.setSourceOrMarkBugged(text: String?, bugged: MutableList<T>) {
      if (circumventDbe5060 && text != null && BUG.containsMatchIn(text)) {
        bugged.add(this)
      }
      else {
        setSourceText(text?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT))
      }
    }

    /**
     * Parses the routine's CREATE text and numbers its arguments from 1 in declaration order. If
     * parsing fails, no arguments are renewed, and only a function's return argument is recreated
     * inside the cleanup scope.
     */
    private fun retrieveRoutineParametersFromSource(routine: MysqlBaseModRoutine, src: String?) {
      val stmt = src?.let { getCreate(it) as? SqlCreateProcedureStatement }
      cleanupFamilies({ it(routine.arguments) }) {
        if (routine.routineKind == DasRoutine.Kind.FUNCTION) {
          routine.createOrGetReturnArgument()
        }
        stmt?.arguments?.forEachIndexed { i, a ->
          sqlHelper.builder.partialBuild(routine.arguments.renewAt((i + 1).toShort(), a.name), a)
        }
      }
    }

    /**
     * Triggers are found through their table, so a row whose table or trigger is not in the model
     * is ignored.
     */
    internal fun retrieveTriggerSources(schema: MysqlBaseModSchema) {
      progress("trigger sources")
      val bugged = ContainerUtil.newArrayList<MysqlBaseModTrigger>()
      val tableCache = NameCache<BasicModNamedElement>()
      performQueryByPack(QUERIES.queryTriggerSources) { t ->
        val table = tableCache.get(t.event_object_table) { schema.tables } as MysqlBaseModTable?
        table?.triggers?.get(t.trigger_name)?.setSourceOrMarkBugged(t.action_statement, bugged)
      }
      if (!bugged.isEmpty()) {
        progress("trigger sources (circumventing MySQL bugs)")
        for (it in bugged) {
          retrieveBuggedTriggerSources(it)
        }
      }
    }

    /**
     * Events are looked up by name in the schema; rows for unknown events are ignored.
     */
    internal fun retrieveEventSources(schema: MysqlBaseModSchema) {
      progress("event sources")
      val bugged = ContainerUtil.newArrayList<MysqlBaseModEvent>()
      performQueryByPack(QUERIES.queryEventSources) { e ->
        schema.events[e.event_name]?.setSourceOrMarkBugged(e.event_definition, bugged)
      }
      if (!bugged.isEmpty()) {
        progress("event sources (circumventing MySQL bugs)")
        for (it in bugged) {
          retrieveBuggedEventSources(it)
        }
      }
    }

    /**
     * Needs setFqn first. Index 2 of the result row holds the full CREATE text, whose body becomes
     * the source; without a parameters table, the same text also supplies the arguments.
     */
    private fun retrieveBuggedRoutineSources(routine: MysqlBaseModRoutine) {
      setFqn(routine)
      val query = if (routine.routineKind == DasRoutine.Kind.FUNCTION) QUERIES.retrieveOneFunctionSource else QUERIES.retrieveOneProcedureSource
      val ss = performQuery(query)
      val stmt = ss?.getOrNull(2)
      val src = stmt?.let { getBody(it) }
      routine.sourceText = src?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
      if (!parametersTableExists) {
        retrieveRoutineParametersFromSource(routine, stmt)
      }
    }

    private fun retrieveBuggedTriggerSources(trigger: MysqlBaseModTrigger) {
      setFqn(trigger)
      // Index 2 of the result row holds the trigger's CREATE text, and only its body is stored.
      val ss = performQuery(QUERIES.retrieveOneTriggerSource)
      val orNull = ss?.getOrNull(2)
      val src = orNull?.let { getBody(it) }
      trigger.sourceText = src?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
    }

    private fun retrieveBuggedEventSources(event: MysqlBaseModEvent) {
      setFqn(event)
      val query = QUERIES.retrieveOneEventSource
      val ss = performQuery(query)
      // For events, the CREATE text is at index 3 of the result row.
      val orNull = ss?.getOrNull(3)
      val src = orNull?.let { getBody(it) }
      event.sourceText = src?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
    }

    /**
     * Returns the text of the first SqlStatement child of the parsed CREATE, that is, the body
     * without the header. It returns null when parsing fails or no body is found, logging a
     * warning in the second case.
     */
    private fun getBody(src: String): String? {
      val create = getCreate(src)
      if (create == null) return null
      val body = PsiTreeUtil.getChildOfType(create, SqlStatement::class.java)
      if (body == null) {
        log.warn("No body found in\n" + src)
        return null
      }
      return body.text
    }

    /**
     * Takes the first CREATE statement in the parsed text; a parse failure is logged as a warning
     * and turned into null, so one bad source does not stop the pass.
     */
    private fun getCreate(src: String): SqlCreateStatement? {
      try {
        val create = sqlHelper.statements(src, SqlCreateStatement::class.java).first()
        if (create == null) {
          log.warn("No create found in\n$src")
          return null
        }
        return create
      }
      catch (e: RuntimeException) {
        log.warn("Failed to parse sources", e)
        return null
      }
    }

    /**
     * Sets the FQN query parameter to schema.object in script form for the retrieveOne query that
     * follows; each call overwrites the previous value.
     */
    private fun setFqn(o: BasicNamedElement) {
      queryParameters["FQN"] = "${scriptName(o.schema as BasicNamedElement)}.${scriptName(o)}"
    }

    /**
     * The second argument is true only for names that are scripted and not quoted.
     */
    private fun scriptName(o: BasicNamedElement): String {
      return MysqlBaseNamingService.nameToScript(o.name, o.isNameScripted && !o.isNameQuoted)
    }

    /**
     * Any trigger timing other than before, in any case, becomes AFTER_ROW, and each trigger gets
     * exactly one event.
     */
    internal fun retrieveTriggers(schema: MysqlBaseModSchema) {
      progress("triggers")
      cleanupFamilies({ for (t in schema.tables) it(t.triggers) }) {
        val tableCache = NameCache<BasicModNamedElement>()
        for (t in performQuery(QUERIES.queryTriggers)) {
          val table = tableCache.get(t.event_object_table) { schema.tables } as MysqlBaseModTable?
          if (table != null) {
            val receiver = table.triggers.createOrGet(t.trigger_name)
            receiver.turn = if (t.action_timing.equals("before", ignoreCase = true)) TrigTurn.BEFORE_ROW else TrigTurn.AFTER_ROW
            receiver.events = setOf(t.event_manipulation.event)
            receiver.definer = t.definer?.let { dbIntern(it) }
          }
        }
      }
    }

    internal fun retrieveEvents(schema: MysqlBaseModSchema) {
      progress("events")
      cleanupFamilies({ it(schema.events) }) {
        for (e in performQuery(QUERIES.queryEvents)) {
          val receiver = schema.events.createOrGet(e.event_name)
          receiver.comment = e.event_comment
          receiver.definer = e.definer?.let { dbIntern(it) }
          // A recurring event's interval value is quoted and followed by its field, so 5 and
          // MINUTE give '5' MINUTE. A missing field leaves just the quoted value, a missing value
          // starts from an empty string, and one-time events get null.
          val ivl = if (e.recurring) e.interval_value?.sqlString ?: "" else null
          receiver.interval = ivl?.let { i -> e.interval_field?.let { f -> "$i $f" } ?: i }
          receiver.starts = e.starts?.sqlString
          receiver.ends = e.ends?.sqlString
          // preserve must be exactly true; null counts as false.
          receiver.isPreserve = e.preserve == true
          receiver.status = getEventStatus(e.status)
          receiver.lastExecuted = e.last_executed
        }
      }
    }

    /**
     * Matching is case-sensitive, and a null or unknown status falls back to ENABLED.
     */
    private fun getEventStatus(status: String?): MysqlEventStatus = when {
      status.equals("ENABLED", ignoreCase = false) -> MysqlEventStatus.ENABLED
      status.equals("DISABLED", ignoreCase = false) -> MysqlEventStatus.DISABLED
      status.equals("SLAVESIDE_DISABLED", ignoreCase = false) -> MysqlEventStatus.SLAVESIDE_DISABLED
      else -> MysqlEventStatus.ENABLED
    }
  }

  /**
   * Factory bound to a Dbms; it supports servers from version 5.1 on.
   */
  class Factory(val dbms: Dbms) : DBIntrospector.Factory {
    override fun isSupported(version: Version): Boolean {
      return version.isOrGreater(5, 1)
    }

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector {
      return MysqlBaseIntrospector<MysqlBaseRoot, MysqlBaseModRoot, MysqlBaseSchema>(dbms, project, modelFactory)
    }

    /**
     * Supplies the per-kind model versions that getVersion reports.
     */
    object VERSION : PerObjectVersion()

    override fun getVersion(kind: ObjectKind): Int = VERSION[kind]
    /**
     * Outdated checks are not supported for any element.
     */
    override fun isOutdatedCheckSupported(e: BasicElement): Boolean = false
  }
}
