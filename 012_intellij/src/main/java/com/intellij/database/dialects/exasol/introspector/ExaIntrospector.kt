/*
 * Reads an Exasol server's catalogue into the IDE database model: root objects (privileges,
 * connections, users, roles), one database with its schemas and virtual schemas, and then the
 * contents of each chosen schema. The entry point, introspectAutoInTran, refreshes the namespace
 * list when it is given no namespaces. It expands databases into their visible schemas, loads the
 * root objects, and then hands each schema to a retriever picked by schema kind. Retrievers run
 * queries and write the results inside model.modify or writeSources closures. The shared
 * queryParameters map gets version entries when the connection is set up and the SEL_ANY_DICT flag
 * before any schema is read.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.base.introspector.BaseIntrospector
import com.intellij.database.dialects.exasol.model.ExaDatabase
import com.intellij.database.dialects.exasol.model.ExaLikeSchema
import com.intellij.database.dialects.exasol.model.ExaModDatabase
import com.intellij.database.dialects.exasol.model.ExaModLikeSchema
import com.intellij.database.dialects.exasol.model.ExaModRoot
import com.intellij.database.dialects.exasol.model.ExaModRoutine
import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.dialects.exasol.model.ExaModTableColumn
import com.intellij.database.dialects.exasol.model.ExaModVirtualSchema
import com.intellij.database.dialects.exasol.model.ExaSchema
import com.intellij.database.dialects.exasol.model.ExaVirtualSchema
import com.intellij.database.dialects.generic.introspector.GenericIntrospectorHelper
import com.intellij.database.dialects.generic.introspector.jdbcMetadataWrappers.DatabaseMetaDataWrapper
import com.intellij.database.dialects.generic.introspector.jdbcMetadataWrappers.TableColumnIt
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.NameValue
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModTableOrViewColumn
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.families.ModPositioningNamingFamily
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.util.Version
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize
import org.jetbrains.dekaf.core.DBSession
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.exceptions.DBException
import java.sql.Connection
import kotlin.text.Regex

class ExaIntrospector(project: Project, modelFactory: ModelFactory) : BaseIntrospector<ExaModRoot, ExaDatabase, ExaLikeSchema>(Dbms.EXASOL, project, modelFactory) {
  override fun initConnectionRelatedState() {
    super.initConnectionRelatedState()

    // Runs after the base initialisation and passes the server version, the threshold 6 and the
    // shared queryParameters map to the common helper, so version-dependent entries exist before
    // the first query.
    BaseIntrospectionFunctions.setMajorVersionParameters(serverVersion, 6, queryParameters)
  }

  override fun introspectAutoInTran(tran: DBTransaction, namespaces: Collection<BasicNamespace>?) {
    // A null or empty argument means a full run: schemas are re-read first, so the database list
    // below reflects the server. Otherwise only the given namespaces are processed.
    val toProcess: Iterable<BasicNamespace> = if (namespaces.isNullOrEmpty()) {
      introspectNamespacesInTran(tran)
      model.getRoot().getAllDatabases()
    }
    else {
      namespaces
    }
    // A schema passed in directly is kept whatever its visibility. A database expands to its
    // visible schemas followed by its visible virtual schemas. Any other namespace kind
    // contributes nothing.
    val schemas = toProcess.flatMap {
      when (it) {
        is ExaModLikeSchema -> listOf(it)
        is ExaModDatabase -> it.schemas.filter { s -> s.isVisible } + it.virtualSchemas.filter { s -> s.isVisible }
        else -> emptyList()
      }
    }

    // Root objects come first because introspectPrivileges sets SEL_ANY_DICT in queryParameters,
    // and that has to happen before the schema queries run.
    introspectRootObjects(tran)
    introspectSchemasAuto(tran, schemas)
  }


  private fun introspectRootObjects(tran: DBTransaction) {
    introspectPrivileges(tran)
    introspectConnections(tran)
    introspectUsers(tran)
    introspectRoles(tran)
  }

  private fun introspectPrivileges(tran: DBTransaction) {
    val privileges: List<String> = tran.query(ExaIntroQueries.QUERIES.retrievePrivileges).run()
    // True only when the returned privilege list holds this exact string; anything else, including
    // an empty list, gives false.
    queryParameters["SEL_ANY_DICT"] = privileges.contains("SELECT ANY DICTIONARY")
  }

  private fun introspectConnections(tran: DBTransaction) {
    val connections = performQuery(tran, ExaIntroQueries.QUERIES.retrieveConnections)
    model.modify(ExaModRoot::class.java, ExaIntrospectorIntrospectConnectionsClosure(connections))
  }

  private fun introspectUsers(tran: DBTransaction) {
    val users = tran.query(ExaIntroQueries.QUERIES.retrieveUsers).run()
    model.modify(ExaModRoot::class.java, ExaIntrospectorIntrospectUsersClosure(users))
  }

  private fun introspectRoles(tran: DBTransaction) {
    val roles = tran.query(ExaIntroQueries.QUERIES.retrieveRoles).run()
    model.modify(ExaModRoot::class.java, ExaIntrospectorIntrospectRolesClosure(roles))
  }

  override fun introspectNamespacesInTran(tran: DBTransaction) {
    val schemas = performQuery(tran, ExaIntroQueries.QUERIES.retrieveAllSchemas)
    // True only when the model has no roots yet. Only then is the opened schema queried and the
    // database forced visible, so on later refreshes the visibility and current flags chosen
    // earlier stay as they are.
    val isntIntrospected = model.modelRoots.isEmpty
    val opened = if (isntIntrospected) tran.query(ExaIntroQueries.QUERIES.askOpenedSchema).run() else null
    inModel {
      root: ExaModRoot ->
        BaseIntrospectionFunctionsCleanupFamiliesClosure(root.databases)
        // Only one database is modelled, under the fixed name EXA_DB, and it is always marked
        // current.
        root.databases.createOrGet("EXA_DB").apply {
          isCurrent = true
          if (isntIntrospected) isVisible = true
        }
        BaseIntrospectionFunctionsCleanupFamiliesClosure2(root.databases)

        // first() is the EXA_DB database created just above, because this pass creates no other
        // one.
        applySchemas(root.databases.first() as ExaModDatabase, schemas, opened)
    }
  }

  private fun applySchemas(db: ExaModDatabase, schemas: List<ExaIntroQueries.SchemaInfo>, opened: String?) {
    // Checked before the cleanup starts, so only the first fill of an empty database sets the
    // current and visible flags. Later refreshes leave them alone.
    val wasEmpty = db.schemas.isEmpty() && db.virtualSchemas.isEmpty()

    BaseIntrospectionFunctionsCleanupFamiliesClosure(db.schemas)
    BaseIntrospectionFunctionsCleanupFamiliesClosure(db.virtualSchemas)
    for (info in schemas) {
      // A zero id is replaced only for the system schemas. For example, SYS with id 0 gets
      // Long.MIN_VALUE, while a user schema with id 0 keeps 0.
      val id = if (info.id == 0L) {
        if (isSystemSchema(info.name)) Long.MIN_VALUE else info.id
      }
      else {
        info.id
      }

      // is_virtual picks the family. renew matches on both id and name, which is why the
      // substituted id above matters.
      val schema = (if (info.is_virtual) db.virtualSchemas else db.schemas).renew(id, info.name) as ExaModLikeSchema
      schema.comment = info.comment
      schema.owner = info.owner
      if (wasEmpty) {
        // On a first fill, only the schema whose name equals the opened schema becomes current and
        // visible. If opened is null, no schema matches.
        schema.isCurrent = schema.name == opened
        if (schema.isCurrent) schema.isVisible = true
      }
    }
    BaseIntrospectionFunctionsCleanupFamiliesClosure2(db.schemas)
    BaseIntrospectionFunctionsCleanupFamiliesClosure2(db.virtualSchemas)
  }

  /**
   * Case-sensitive exact match on these two names. The same test picks the system retriever in
   * createSchemaRetriever.
   */
  private fun isSystemSchema(name: String) = name == "SYS" || name == "EXA_STATISTICS"

  /**
   * The requested databases are ignored; the whole namespace tree is re-read, since only one
   * database exists.
   */
  override fun introspectDatabaseSchemas(vararg databases: BasicDatabase) {
    introspectNamespaces()
  }


  private fun introspectSchemasAuto(tran: DBTransaction, schemas: List<ExaModLikeSchema>) {
    for (schema in schemas) {
      introspectOneSchema(tran, schema)
    }
  }

  /**
   * A failure in one schema does not stop the others. InterruptedException is rethrown so
   * cancellation still propagates. Database errors and unexpected exceptions are only reported to
   * errorSink, and NullPointerExceptions are also logged as errors.
   */
  private fun introspectOneSchema(tran: DBTransaction, schema: ExaModLikeSchema) {
    val operationName = "Introspect schema ${schema.name}"
    try {
      createSchemaRetriever(tran, schema).process()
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
      val message = "Unexpected error (${e.javaClass.simpleName}) encountered when performing $operationName: ${e.message}"
      errorSink.consume(message, e)
    }
  }

  fun createDatabaseRetriever(
      transaction: DBTransaction,
      database: ExaDatabase
  ): AbstractDatabaseRetriever<ExaDatabase, ExaModDatabase> {
    TODO()
  }

  /**
   * An ExaSchema named SYS or EXA_STATISTICS gets the system retriever, and any other ExaSchema
   * gets ExaSchemaRetriever. Every remaining schema is cast to ExaVirtualSchema, so a different
   * kind would throw ClassCastException.
   */
  fun createSchemaRetriever(transaction: DBTransaction, schema: ExaLikeSchema): AbstractSchemaRetriever<out ExaLikeSchema, out ExaModLikeSchema> {
    return when (schema) {
      is ExaSchema -> when {
            isSystemSchema(schema.name) -> {
              ExaSysSchemaRetriever(transaction, schema)
            }
            else -> {
              ExaSchemaRetriever(transaction, schema)
            }
          }
      else -> ExaVSchemaRetriever(transaction, schema as ExaVirtualSchema)
    }
  }

  // o2id supplies the id each object is renewed with
  private inline fun applyObjects(schema: ExaModLikeSchema, objects: List<ExaIntroQueries.ObjectInfo>, o2id: (ExaIntroQueries.ObjectInfo) -> Long) {
    // A virtual schema is not an ExaModSchema, so it has only the tables family, and VIEW, SCRIPT
    // and FUNCTION rows resolve to null and are skipped for it.
    val s = schema as? ExaModSchema
    val families = s?.let { arrayOf(it.tables, it.views, it.routines, it.scripts) }
                   ?: arrayOf(schema.tables)
    families.forEach { BaseIntrospectionFunctionsCleanupFamiliesClosure(it) }
    for (info in objects) {
      // Rows with any type other than these four strings are ignored.
      val family = when (info.type) {
        "TABLE" -> schema.tables
        "VIEW" -> s?.views
        "SCRIPT" -> s?.scripts
        "FUNCTION" -> s?.routines
        else -> null
      }
      if (family != null) {
        val obj = family.renew(o2id(info), info.name)
        obj.setComment(info.comment)
        // Every routine created here is marked as a FUNCTION, since only FUNCTION rows reach the
        // routines family.
        if (obj is ExaModRoutine) obj.routineKind = DasRoutine.Kind.FUNCTION
      }
    }
    families.forEach { BaseIntrospectionFunctionsCleanupFamiliesClosure2(it) }
  }

  inner class ExaSysSchemaRetriever(transaction: DBTransaction, schema: ExaSchema) :
      AbstractSchemaRetriever<ExaSchema, ExaModSchema>(transaction, schema) {

    /**
     * Parameters are prepared first, then two separate inSchema passes run, each with its own
     * closure over this retriever.
     */
    override fun process() {
      prepareParameters()
      inSchema(ExaIntrospectorExaSysSchemaRetrieverProcessClosure(this))
      inSchema(ExaIntrospectorExaSysSchemaRetrieverProcessClosure2(this))
    }

    internal fun retrieveSysColumns(schema: ExaModSchema) {
      // Column data for system schemas comes from JDBC DatabaseMetaData rather than a catalogue
      // query. The raw connection is taken from the transaction, which has to be a DBSession here.
      val conn = (transaction as DBSession).getSpecificService(Connection::class.java, "jdbc-connection")
      val metaData = conn!!.metaData
      val sc = DatabaseMetaDataWrapper.Schema(schema.name, schema.database.name)
      // The catalog argument is the database name, and the null table and column patterns request
      // every column of the schema.
      val rset = metaData.getColumns(schema.database.name, schema.name, null, null)
      TableColumnIt.Grouping(TableColumnIt(rset, Dbms.EXASOL, sc)).use { gIt ->
        gIt.forEach {
          // Tables or views that are not already in the model are skipped; columns are only added
          // to existing objects.
          val columns = schema.getTableOrView(it.name)?.getColumns() as? ModPositioningNamingFamily<*> ?: return@forEach
          for (col in gIt.groupIt()) {
            // A missing type name becomes an empty string, and no precision is passed on.
            val dataType = GenericIntrospectorHelper.makeDataType(
                col.typeName ?: "",
                col.length,
                col.scale,
                null,
                col.type)
            (columns.createOrGet(col.name ?: "") as BasicModTableOrViewColumn).apply {
              position = col.position.toShort()
              setDataType(dataType)
              // isNotNull is the inverse of the driver's nullable flag, and nullize turns an empty
              // comment into null.
              isNotNull = !col.nullable
              defaultExpression = col.def
              comment = col.comment.nullize()
            }
          }
        }
      }
    }

    internal fun retrieveAllSysObjects(schema: ExaModSchema) {
      val objects = performQuery(ExaIntroQueries.QUERIES.retrieveAllSysObjects)
      // Every system object gets Long.MIN_VALUE as its id, the same substitute used for system
      // schemas with a zero id.
      applyObjects(schema, objects) { Long.MIN_VALUE }
    }
  }

  /**
   * Shared by the regular and virtual schema retrievers for the column and object loading that
   * both schema kinds support.
   */
  open inner class ExaSchemaRetrieverBase<S : ExaLikeSchema, MS : ExaModLikeSchema>(transaction: DBTransaction, schema: S) :
      AbstractSchemaRetriever<S, MS>(transaction, schema) {
    fun retrieveColumns(schema: MS) {
      val infos = performQuery(ExaIntroQueries.QUERIES.retrieveColumns)
      // Column families are bracketed by table. Rows for views are renewed through the same
      // columns helper.
      for (table in schema.tables) BaseIntrospectionFunctionsCleanupFamiliesClosure(table.columns)
      // Rows for one table must be adjacent, because grouping only breaks where table_name
      // changes. For example, T1,T1,T2 gives T1 with two columns and T2 with one.
      infos.groupedForEach({ one, two -> one.table_name != two.table_name }) { tableInfo, columnsInfo ->
        val columns = schema.columns(tableInfo.is_table, tableInfo.table_name) ?: return@groupedForEach
        for (info in columnsInfo) {
          // Columns are renewed at their reported position, so order follows pos, not row order.
          columns.renewAt(info.pos, info.name).apply {
            setComment(info.comment)
            setDataType(DataTypeFactory.of(info.type))
            // Only an explicit false makes the column NOT NULL. Null is treated as nullable.
            isNotNull = info.is_nullable == false

            if (this is ExaModTableColumn) {
              // A sequence identity is set only when ident is non-null; otherwise the identity is
              // cleared with null.
              setSequenceIdentity(info.ident?.let { SequenceIdentity.of(null, it, null, null) })
              defaultExpression = info.def
              isDistKey = info.is_dist_key
            }
          }
        }
      }
      for (table in schema.tables) BaseIntrospectionFunctionsCleanupFamiliesClosure2(table.columns)
    }

    fun retrieveAllObjects(schema: MS) {
      val objects = performQuery(ExaIntroQueries.QUERIES.retrieveAllObjects)
      // Regular schema objects keep the id the query returns.
      applyObjects(schema, objects) { it.id }
    }
  }

  /**
   * Views exist only on ExaModSchema, so a virtual schema returns null for any non-table name.
   */
  private fun ExaModLikeSchema.columns(isTable: Boolean, name: String): ModPositioningNamingFamily<out BasicModTableOrViewColumn>? {
    return if (isTable) tables[name]?.columns
    else (this as? ExaModSchema)?.views?.get(name)?.columns
  }

  // Splits the list into runs of adjacent items; breaker(prev, next) tells where a new run starts,
  // and every run is passed on together with its first item
  private inline fun <T> List<T>.groupedForEach(breaker: (T, T) -> Boolean, groupConsumer: (T, List<T>) -> Unit) {
    // An empty list produces no callbacks. Trace for a,a,b with an inequality breaker: index 2
    // breaks and emits (a,[a,a]), and after the loop the tail emits (b,[b]). The runs are subList
    // views of the receiver.
    if (isEmpty()) return
    var prevIdx = 0
    var prev = get(prevIdx)
    forEachIndexed { idx, item ->
      if (idx != 0 && breaker(prev, item)) {
        groupConsumer(prev, subList(prevIdx, idx))
        prevIdx = idx
        prev = get(prevIdx)
      }
    }
    groupConsumer(get(prevIdx), subList(prevIdx, size))
  }

  inner class ExaSchemaRetriever(transaction: DBTransaction, schema: ExaSchema) :
      ExaSchemaRetrieverBase<ExaSchema, ExaModSchema>(transaction, schema) {
    private fun forSchema(modifier: (ExaModSchema) -> Unit) {
      model.modify(schema, ExaModSchema::class.java, ExaIntrospectorExaSchemaRetrieverForSchemaClosure(modifier))
    }

    override fun process() {
      prepareParameters()
      // Three separate model.modify passes over the same schema, each with its own closure over
      // this retriever, run in this order after the parameters are prepared.
      this.model.modify(this.schema, ExaModSchema::class.java, ExaIntrospectorExaSchemaRetrieverProcessInlinedForSchemaClosure(this))
      this.model.modify(this.schema, ExaModSchema::class.java, ExaIntrospectorExaSchemaRetrieverProcessInlinedForSchemaClosure2(this))
      this.model.modify(this.schema, ExaModSchema::class.java, ExaIntrospectorExaSchemaRetrieverProcessInlinedForSchemaClosure3(this))
    }


    fun retrieveScriptSources(schema: ExaModSchema) {
      val infos = performQuery(ExaIntroQueries.QUERIES.retrieveScripts)
      // Script argument families are bracketed around the source write, so the closure can renew
      // arguments inside the pair.
      for (script in schema.scripts) BaseIntrospectionFunctionsCleanupFamiliesClosure(script.arguments)
      this@ExaIntrospector.model.writeSources(ExaIntrospectorExaSchemaRetrieverRetrieveScriptSourcesInlinedCleanupFamiliesLambda1(this, infos, schema))
      for (script in schema.scripts) BaseIntrospectionFunctionsCleanupFamiliesClosure2(script.arguments)
    }

    fun retrieveViewSources(schema: ExaModSchema) {
      val infos = performQuery(ExaIntroQueries.QUERIES.retrieveViews)
      this@ExaIntrospector.model.writeSources(ExaIntrospectorExaSchemaRetrieverRetrieveViewSourcesInlinedWriteSourcesClosure(infos, schema))
    }

    fun retrieveFunctionSources(schema: ExaModSchema) {
      val infos = performQuery(ExaIntroQueries.QUERIES.retrieveFunctions)
      // Function argument families get the same bracketing as script arguments above.
      for (function in schema.routines) BaseIntrospectionFunctionsCleanupFamiliesClosure(function.arguments)
      this@ExaIntrospector.model.writeSources(ExaIntrospectorExaSchemaRetrieverRetrieveFunctionSourcesInlinedCleanupFamiliesLambda1(this, infos, schema))
      for (function in schema.routines) BaseIntrospectionFunctionsCleanupFamiliesClosure2(function.arguments)
    }

    fun refineFunctionArgumentsFromSource(func: BasicModRoutine, src: String) {
      // If the source does not parse, the routine is left exactly as introspected.
      val psiFunc = parseRoutine(src) ?: return

      sqlHelper.builder.partialBuild(func, psiFunc)
      // Arguments are renewed at one-based positions in source order. For example, two parsed
      // arguments land at positions 1 and 2.
      psiFunc.arguments.forEachIndexed { i, psiArg ->
        sqlHelper.builder.partialBuild(func.arguments.renewAt((i + 1).toShort(), psiArg.name), psiArg)
      }

      val ret = psiFunc.returnArgument
      // Procedures and sources with no parsed return lose any existing return argument. Otherwise
      // the return argument is created if needed and filled from the parse.
      if (func.routineKind == DasRoutine.Kind.PROCEDURE || ret == null) {
        func.returnArgument?.drop()
      }
      else {
        sqlHelper.builder.partialBuild(func.createOrGetReturnArgument(), ret)
      }
    }

    private fun parseRoutine(src: String): DasRoutine? = try {
      // first() throws on an empty statement list, and that lands in the catch like any parse
      // error and yields null.
      sqlHelper.statements(src, DasRoutine::class.java).first()
    }
    catch (e: Exception) {
      // In unit test mode the failure is also logged as an error, in addition to the warning.
      if (ApplicationManager.getApplication().isUnitTestMode) {
        log.error(e)
      }
      log.warn("Failed to parse sources", e)
      null
    }


    internal fun retrieveConstraints(schema: ExaModSchema) {
      val infos = performQuery(ExaIntroQueries.QUERIES.retrieveConstraints)
      for (table in schema.tables) {
        BaseIntrospectionFunctionsCleanupFamiliesClosure(table.keys)
        BaseIntrospectionFunctionsCleanupFamiliesClosure(table.foreignKeys)
      }
      // Two-level grouping: rows are split by table, then by constraint name. Each constraint's
      // rows give its column list in row order, so rows must arrive grouped on both keys.
      infos.groupedForEach({ one, two -> one.table_name != two.table_name }) { tableInfo, forTableInfo ->
        schema.tables[tableInfo.table_name]?.apply {
          forTableInfo.groupedForEach({ one, two -> one.name != two.name }) { constraintInfo, columnsInfo ->
            val isSurrogate = SURROGATE_PATTERN.matches(constraintInfo.name)
            // Any row not flagged as primary key is treated as a foreign key.
            if (constraintInfo.is_pk) {
              keys.createOrGet(constraintInfo.name).apply {
                isNameSurrogate = isSurrogate
                isPrimary = true
                colNames = columnsInfo.map { it.column_name }
              }
            }
            else {
              // Referenced column names are taken from the same rows, so colNames and refColNames
              // pair up by index.
              foreignKeys.createOrGet(constraintInfo.name).apply {
                isNameSurrogate = isSurrogate
                refSchemaName = constraintInfo.ref_schema
                refTableName = constraintInfo.ref_table
                refColNames = columnsInfo.map { it.ref_column }
                colNames = columnsInfo.map { it.column_name }
              }
            }
          }
        }
      }
      for (table in schema.tables) {
        BaseIntrospectionFunctionsCleanupFamiliesClosure2(table.keys)
        BaseIntrospectionFunctionsCleanupFamiliesClosure2(table.foreignKeys)
      }
    }
  }

  inner class ExaVSchemaRetriever(transaction: DBTransaction, schema: ExaVirtualSchema) :
      ExaSchemaRetrieverBase<ExaVirtualSchema, ExaModVirtualSchema>(transaction, schema) {
    private fun forSchema(modifier: (ExaModVirtualSchema) -> Unit) {
      model.modify(schema, ExaModVirtualSchema::class.java, ExaIntrospectorExaVSchemaRetrieverForSchemaClosure(modifier))
    }

    override fun process() {
      prepareParameters()
      this.model.modify(schema, ExaModVirtualSchema::class.java, ExaIntrospectorExaVSchemaRetrieverProcessInlinedForSchemaClosure(this))
      this.model.modify(schema, ExaModVirtualSchema::class.java, ExaIntrospectorExaVSchemaRetrieverProcessInlinedForSchemaClosure2(this))
    }

    internal fun retrieveSchemaProps(schema: ExaModVirtualSchema) {
      val props = performQuery(ExaIntroQueries.QUERIES.retrieveVSchemaProps)
      // Replaces the whole property list; null names or values become empty strings.
      schema.properties = props.map { NameValue(it.prop_name.orEmpty(), it.prop_value.orEmpty()) }
    }

    internal fun retrieveSchemaExtProps(schema: ExaModVirtualSchema) {
      val info = performQuery(ExaIntroQueries.QUERIES.retrieveVSchemaExtInfo)
      // Split on dots: "S.A" gives schema S and name A. A value with no dot gives only the schema,
      // and a null value clears both. Parts after the second are ignored.
      val adapter = info.adapter_script?.split(".")
      schema.adapterSchema = adapter?.getOrNull(0)
      schema.adapterName = adapter?.getOrNull(1)
      schema.lastRefresh = info.last_refreshed
      schema.lastRefreshBy = info.last_refreshed_by
    }
  }

  override fun introspectNativeDefinitions(elements: Iterable<BasicElement>, withNestedElements: Boolean, result: MutableMap<BasicElement, Array<String>>) {

  }

  /**
   * Matched in retrieveConstraints to flag generated constraint names as surrogate.
   */
  private val SURROGATE_PATTERN: Regex = "SYS_\\d+".toRegex()

  class Factory : DBIntrospector.Factory {
    override fun isSupported(version: Version): Boolean {
      // Servers of major version 5 and above are supported.
      return version.isOrGreater(5)
    }

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector {
      return ExaIntrospector(project, modelFactory)
    }

    override fun getVersion(kind: ObjectKind): Int {
      // Per-kind object versions come from the VERSION singleton.
      return VERSION[kind]
    }

    // Outdated checks are reported unsupported for every element.
    override fun isOutdatedCheckSupported(e: BasicElement): Boolean {
      return false
    }

    object VERSION : PerObjectVersion() {
    }
  }
}
