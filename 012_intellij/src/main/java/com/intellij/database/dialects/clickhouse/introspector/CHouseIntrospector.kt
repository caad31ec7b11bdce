/*
 * Loads a ClickHouse server's structure into the IDE database model. Schema names come from one
 * query and are applied to the root. Each schema is then handled by a CHouseSchemaRetriever, which
 * runs three schema closures in a fixed order; the last one loads view, materialized view and
 * table sources. Server functions are loaded in their own transaction unit. The FQN query
 * parameter is shared state: setFqn must run right before every table source query, because that
 * query reads it.
 */
package com.intellij.database.dialects.clickhouse.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseIntrospector
import com.intellij.database.dialects.base.introspector.BaseSingleDatabaseIntrospector
import com.intellij.database.dialects.base.introspector.cleanupFamilies
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.clickhouse.generator.CHouseNamingService
import com.intellij.database.dialects.clickhouse.model.CHouseLikeTable
import com.intellij.database.dialects.clickhouse.model.CHouseModLikeColumn
import com.intellij.database.dialects.clickhouse.model.CHouseModLikeTable
import com.intellij.database.dialects.clickhouse.model.CHouseModMatView
import com.intellij.database.dialects.clickhouse.model.CHouseModRoot
import com.intellij.database.dialects.clickhouse.model.CHouseModSchema
import com.intellij.database.dialects.clickhouse.model.CHouseModTable
import com.intellij.database.dialects.clickhouse.model.CHouseModTableColumn
import com.intellij.database.dialects.clickhouse.model.CHouseModView
import com.intellij.database.dialects.clickhouse.model.CHouseRoot
import com.intellij.database.dialects.clickhouse.model.CHouseSchema
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.DasObject
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.MysqlColumnKind
import com.intellij.database.script.CompositeText
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.util.text.nullize
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.exceptions.DBException

class CHouseIntrospector(project: Project, modelFactory: ModelFactory)
  : BaseSingleDatabaseIntrospector<CHouseRoot, CHouseModRoot, CHouseSchema>(Dbms.CLICKHOUSE, project, modelFactory) {
  /**
   * Batch size that retrieveColumns passes to forEachByPack; defaults to PACK_SIZE and can be
   * changed per instance.
   */
  var packLimit = PACK_SIZE

  override fun initConnectionRelatedState() {
    super.initConnectionRelatedState()
    // TMPTAB is true only for servers at or above this version; the query texts read it from
    // queryParameters.
    val isAtLeast111 = serverVersion.isOrGreater(1, 1, 54356)
    queryParameters.put("TMPTAB", isAtLeast111)
  }

  override fun introspectNamespacesInTran(tran: DBTransaction) {
    // The retrieveSchemas query returns one schema name per row, so the unchecked cast to
    // List<String> below relies on that row shape.
    val newSchemas = performQuery(tran, CHouseIntroQueries.QUERIES.retrieveSchemas)
    @Suppress("UNCHECKED_CAST")
    applySchemas(newSchemas as List<String>)
  }

  override fun retrieveAndApplySchemas() {
    // Fetches names in a separate transaction, then applies them to the model just as
    // introspectNamespacesInTran does.
    val newSchemas = inTransaction(CHouseIntrospectorRetrieveAndApplySchemasSchemaNamesClosure)
    applySchemas(newSchemas)
  }

  private fun applySchemas(newSchemas: List<String>) {
    inModel(CHouseIntrospectorApplySchemasClosure(newSchemas))
  }

  override fun introspectSchemasAuto(tran: DBTransaction, schemas: List<CHouseSchema>) {
    for (schema in schemas) {
      introspectOneSchema(tran, schema)
    }
  }

  /**
   * Contains failures to this one schema, so introspectSchemasAuto goes on with the next schema.
   */
  private fun introspectOneSchema(tran: DBTransaction, schema: CHouseSchema) {
    val operationName = "Introspect schema ${schema.name}"
    try {
      val retriever: CHouseSchemaRetriever = createSchemaRetriever(tran, schema)
      retriever.process()
    }
    catch (ie: InterruptedException) {
      throw ie
    }
    catch (d: DBException) {
      errorSink.consume("Error encountered when performing $operationName: ${d.message}", d)
    }
    catch (npe: NullPointerException) {
      errorSink.consume("NPE encountered when performing $operationName", npe)
      log.error("NPE encountered when performing $operationName", npe)
    }
    catch (e: Exception) {
      errorSink.consume("Unexpected error (${e.javaClass.simpleName}) encountered when performing $operationName: ${e.message}", e)
    }
  }

  override fun introspectServerObjects() {
    inTransactionUnit { retrieveFunctions(it) }
  }

  private fun retrieveFunctions(tran: DBTransaction) {
    updateStatus("Introspecting server objects", "routines")
    inModel(CHouseIntrospectorRetrieveFunctionsClosure(tran))
  }

  /**
   * Scripting is forced only when the name is marked scripted and not already quoted.
   */
  private fun scriptName(o: BasicNamedElement): String {
    return CHouseNamingService.nameToScript(o.name, o.isNameScripted && !o.isNameQuoted)
  }

  override fun createDatabaseRetriever(transaction: DBTransaction, database: CHouseRoot): CHouseDatabaseRetriever =
    CHouseDatabaseRetriever(transaction)

  override fun createSchemaRetriever(transaction: DBTransaction, schema: CHouseSchema): CHouseSchemaRetriever =
    CHouseSchemaRetriever(transaction, schema)

  /**
   * Sets FQN to "schema.object"; for example, schema db and table t give "db.t" when neither name
   * needs quoting. Requires o.schema to be non-null.
   */
  private fun BaseIntrospector<CHouseModRoot, CHouseRoot, CHouseSchema>.AbstractRetriever.setFqn(o: BasicNamedElement) {
    setQueryParameter("FQN", scriptName(o.schema!! as BasicNamedElement) + "." + scriptName(o))
  }

  protected inner class CHouseDatabaseRetriever : BaseDatabaseRetriever<CHouseRoot, CHouseModRoot> {
    constructor(transaction: DBTransaction) : super(transaction)

    /**
     * Nothing to do at database level; this retriever only serves retrieveNativeDefinitionsFor.
     */
    override fun process() {
    }

    override fun retrieveNativeDefinitionsFor(kind: ObjectKind,
                                              elements: Iterable<BasicElement>,
                                              result: MutableMap<BasicElement, Array<String>?>) {
      // Other kinds leave result untouched.
      if (kind != ObjectKind.TABLE && kind != ObjectKind.VIEW && kind != ObjectKind.MAT_VIEW) return
      for (element in elements) {
        // FQN has to be reset per element, since the source query reads it.
        setFqn(element as BasicNamedElement)
        result[element] = arrayOf(performQuery(CHouseIntroQueries.QUERIES.retrieveTableSource))
      }
    }
  }

  inner class CHouseSchemaRetriever(tran: DBTransaction, schema: CHouseSchema) : AbstractSchemaRetriever<CHouseSchema, CHouseModSchema>(tran, schema) {
    val introspector: CHouseIntrospector
      get() = this@CHouseIntrospector

    private fun progress(what: String) {
      val mode = "completely"
      updateStatus(String.format("Introspecting schema %s (%s)", schema.name, mode), what)
    }

    /**
     * Schemas are always introspected in full, which is why progress reports "completely".
     */
    override fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: CHouseSchema): Boolean = false

    override fun process() {
      prepareParameters()
      // The order is kept: the third closure walks views, materialized views and tables already in
      // the schema, so it only sees objects present when it runs.
      inSchema(CHouseIntrospectorCHouseSchemaRetrieverProcessClosure(this))
      inSchema(CHouseIntrospectorCHouseSchemaRetrieverProcessClosure2(this))
      inSchema(CHouseIntrospectorCHouseSchemaRetrieverProcessClosure3(this))
    }

    fun retrieveTables(schema: CHouseModSchema) {
      progress("tables and views")
      preprocessor.setFreeParameters(schema.name)
      cleanupFamilies({
        it(schema.tables)
        it(schema.views)
        it(schema.matViews)
      }) {
        for (t in transaction.query(CHouseIntroQueries.QUERIES.retrieveTables.rewrite(preprocessor)).withParams(schema.name).run()) {
          // A ".inner." name is folded into the materialized view named by the rest; for example
          // ".inner.mv1" sets the engine of matView "mv1", creating it if absent.
          if (t.name.startsWith(".inner.")) {
            val mv = schema.matViews.createOrGet(StringUtil.trimStart(t.name, ".inner.")) as CHouseModMatView
            mv.engine = t.engine
          }
          else {
            // Engine "View" goes to views, "MaterializedView" to matViews, any other engine (for
            // example "MergeTree") to tables.
            val o = when (t.engine) {
              "View" -> schema.views
              "MaterializedView" -> schema.matViews
              else -> schema.tables
            }.createOrGet(t.name)
            o.isTemporary = t.is_temporary

            // Only tables get their engine here; a materialized view's engine comes from its
            // ".inner." row.
            if (o is CHouseModTable) {
              o.engine = t.engine
            }
          }
        }
      }
    }

    fun retrieveColumns(schema: CHouseModSchema) {
      progress("table columns")
      preprocessor.setFreeParameters(schema.name)
      // pos counts columns within a table and restarts at 1 when the table name changes, so it
      // assumes rows for one table arrive together and in column order.
      var pos = 1
      var tableName = ""
      cleanupFamilies({
        for (t in schema.tables) {
          it(t.columns)
        }
        for (v in schema.views) {
          it(v.columns)
        }
        for (v in schema.matViews) {
          it(v.columns)
        }
      }) {
        transaction.query(CHouseIntroQueries.QUERIES.retrieveColumns.rewrite(preprocessor)).withParams(schema.name).forEachByPack(packLimit) { c: CHouseIntroQueries.ColumnInfo ->
          val table: String = c.table
          // Inner-table rows are skipped before the counter update, so they never reset pos or
          // tableName.
          if (table.startsWith(".inner.")) return@forEachByPack
          if (tableName == c.table) {
            ++pos
          }
          else {
            tableName = table
            pos = 1
          }
          // look the name up among tables, then views, then materialized views
          var o: CHouseModLikeTable? = schema.tables[tableName]
          o = o ?: schema.views[tableName]
          o = o ?: schema.matViews[tableName]
          // A column whose table is in none of the three families is dropped.
          if (o != null) {
            val column: CHouseModLikeColumn = o.columns.createOrGet(c.name) as CHouseModLikeColumn
            column.position = pos.toShort()
            column.dataType = DataTypeFactory.of(c.type)
            // Only table columns carry a default expression and kind; nullize turns an empty
            // expression into null.
            if (column is CHouseModTableColumn) {
              column.defaultExpression = c.default_expression?.nullize()
              column.columnKind = getColumnKind(c.default_kind)
            }
          }
        }
      }
    }

    /**
     * Substring match: "ALIAS" gives GENERATED_VIRTUAL, "MATERIALIZED" gives GENERATED_STORED,
     * while null, "DEFAULT" or anything else gives NORMAL.
     */
    private fun getColumnKind(extra: String?): MysqlColumnKind =
      when {
        extra == null -> MysqlColumnKind.NORMAL
        "ALIAS" in extra -> MysqlColumnKind.GENERATED_VIRTUAL
        "MATERIALIZED" in extra -> MysqlColumnKind.GENERATED_STORED
        else -> MysqlColumnKind.NORMAL
      }

    /**
     * On a DBException the error goes to errorSink and null is returned, so callers skip that
     * object.
     */
    private fun retrieveTableSource(table: CHouseLikeTable): String? {
      setFqn(table)
      try {
        return performQuery(CHouseIntroQueries.QUERIES.retrieveTableSource)
      }
      catch (e: DBException) {
        errorSink.consume(e.message.orEmpty(), e)
      }
      return null
    }

    /**
     * Both a missing CREATE and a parse failure are logged as warnings and yield null.
     */
    private fun getCreate(src: String): SqlCreateStatement? {
      try {
        val create = sqlHelper.statements(src, SqlCreateStatement::class.java).first()
        if (create == null) {
          log.warn("No create found in\n$src")
        }
        return create
      }
      catch (e: RuntimeException) {
        log.warn("Failed to parse sources", e)
      }
      return null
    }

    fun retrieveViewSources(schema: CHouseModSchema) {
      progress("view sources")
      for (view: CHouseModView in schema.views) {
        val s = retrieveTableSource(view)
        // A null source clears any previous source text.
        view.setSourceText(s?.let { it.toCompositeText(CompositeText.Kind.DECOMPILED_TEXT) })
      }
    }

    fun retrieveMatViewSources(schema: CHouseModSchema) {
      progress("materialized view sources")
      for (view: CHouseModMatView in schema.matViews) {
        val src = retrieveTableSource(view)
        view.setSourceText(src?.let { it.toCompositeText(CompositeText.Kind.DECOMPILED_TEXT) })
        // Source text is still stored when it can't be parsed; only the partial build is skipped.
        val create = src?.let(::getCreate) ?: continue
        sqlHelper.builder.partialBuild(view, create as DasObject)
      }
    }

    fun retrieveTableSources(schema: CHouseModSchema) {
      progress("table sources")
      for (table: CHouseModTable in schema.tables) {
        val engine = table.engine
        // Engines starting with "System" (for example "SystemNumbers") skip the source query and
        // get engineParams cleared.
        if (engine != null && engine.startsWith("System")) {
          table.engineParams = null
          continue
        }
        val s: String = retrieveTableSource(table) ?: continue
        val create = getCreate(s) ?: continue
        sqlHelper.builder.partialBuild(table, create as DasObject)
      }
    }
  }

  /**
   * Accepts every server version, disables the outdated check and takes per-kind versions from
   * VERSION.
   */
  class Factory : DBIntrospector.Factory {
    override fun isSupported(version: Version): Boolean = true

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector =
      CHouseIntrospector(project, modelFactory)

    override fun getVersion(kind: ObjectKind) = VERSION.get(kind)

    override fun isOutdatedCheckSupported(e: BasicElement) = false

    object VERSION : PerObjectVersion()
  }
}
