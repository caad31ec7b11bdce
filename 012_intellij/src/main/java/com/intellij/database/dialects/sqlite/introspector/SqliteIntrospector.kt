/*
 * Reads an SQLite database into the model: schema names come from a query and are applied to the
 * root, then each schema is filled by an inner retriever. The retriever runs four fixed steps in
 * order (tables and views, columns, indices with foreign keys, then sources and extras), each
 * sending queries whose parameters are set in the shared queryParameters map just before the query
 * runs. In the last step the stored CREATE statements are parsed into SQL PSI. From them come
 * keys, checks, trigger and view text, and extra detail for foreign keys already read from the
 * database. Names taken from sources are matched case-insensitively to model objects so the model
 * keeps the database's spelling.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseSingleDatabaseIntrospector
import com.intellij.database.dialects.base.introspector.cleanupFamilies
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.ForeignKeyInfo
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.IndexColumnInfo
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.QUERIES
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.SchemaInfo
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.SourceInfo
import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.quote
import com.intellij.database.dialects.sqlite.model.SqliteModCheck
import com.intellij.database.dialects.sqlite.model.SqliteModForeignKey
import com.intellij.database.dialects.sqlite.model.SqliteModIndex
import com.intellij.database.dialects.sqlite.model.SqliteModKey
import com.intellij.database.dialects.sqlite.model.SqliteModLikeColumn
import com.intellij.database.dialects.sqlite.model.SqliteModLikeTable
import com.intellij.database.dialects.sqlite.model.SqliteModRoot
import com.intellij.database.dialects.sqlite.model.SqliteModSchema
import com.intellij.database.dialects.sqlite.model.SqliteModTable
import com.intellij.database.dialects.sqlite.model.SqliteModTableColumn
import com.intellij.database.dialects.sqlite.model.SqliteModTrigger
import com.intellij.database.dialects.sqlite.model.SqliteModView
import com.intellij.database.dialects.sqlite.model.SqliteModVirtualTable
import com.intellij.database.dialects.sqlite.model.SqliteRoot
import com.intellij.database.dialects.sqlite.model.SqliteSchema
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.DasForeignKey
import com.intellij.database.model.DasObject
import com.intellij.database.model.DataType
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModTableOrView
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.script.CompositeText
import com.intellij.database.util.Version
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlConstraintDefinition
import com.intellij.sql.psi.SqlCreateIndexStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateTableStatement
import com.intellij.sql.psi.SqlCreateTriggerStatement
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlForeignKeyDefinition
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlTableKeyDefinition
import com.intellij.util.containers.ContainerUtil.newArrayList
import com.intellij.util.containers.ContainerUtil.newArrayListWithCapacity
import com.intellij.util.containers.ContainerUtil.newHashSet
import com.intellij.util.containers.ContainerUtil.newLinkedHashSet
import gnu.trove.TIntObjectHashMap
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.exceptions.DBException

/**
 * Introspector for the SQLite dialect; server-level work is limited to collations, and schema
 * contents are handled by SqliteSchemaRetriever.
 */
class SqliteIntrospector(project: Project, modelFactory: ModelFactory)
  : BaseSingleDatabaseIntrospector<SqliteRoot, SqliteModRoot, SqliteSchema>(Dbms.SQLITE, project, modelFactory) {
  /**
   * Factory that accepts every server version and always reports outdated checks as unsupported,
   * so objects are always introspected in full.
   */
  class Factory : DBIntrospector.Factory {
    object VERSION : PerObjectVersion()

    override fun getVersion(kind: ObjectKind): Int {
      return VERSION[kind]
    }

    override fun isSupported(version: Version): Boolean {
      return true
    }

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector {
      return SqliteIntrospector(project, modelFactory)
    }

    override fun isOutdatedCheckSupported(e: BasicElement): Boolean {
      return false
    }
  }

  /**
   * A schema that fails is reported to errorSink and the loop moves on to the next schema; only an
   * InterruptedException leaves the loop.
   */
  override fun introspectSchemasAuto(tran: DBTransaction, schemas: List<SqliteSchema>) {
    for (schema in schemas) {
      val operationName = "Introspect schema ${schema.name}"
      try {
        createSchemaRetriever(tran, schema).process()
      }
      catch (ie: InterruptedException) {
        // Rethrown before the generic Exception handler below can catch it, so cancellation still
        // stops the whole introspection.
        throw ie
      }
      catch (d: DBException) {
        val message = "Error encountered when performing " + operationName + ": " + d.message
        errorSink.consume(message, d)
      }
      catch (npe: NullPointerException) {
        val message = "NPE encountered when performing " + operationName
        errorSink.consume(message, npe)
        // NPEs are the only failure also logged as an error, besides going to errorSink.
        log.error(message, npe)
      }
      catch (e: Exception) {
        val message = "Unexpected error (" + e.javaClass.simpleName + ") encountered when performing " + operationName + ": " + e.message
        errorSink.consume(message, e)
      }

    }
  }

  /**
   * Collations are the only server-level objects read; they are stored on the root and later used
   * by retrieveIndexColumns to fix collation names.
   */
  override fun introspectServerObjects() {
    inTransactionUnit { retrieveCollations(it) }
  }

  override fun introspectNamespacesInTran(tran: DBTransaction) {
    val schemaInfos = tran.query(QUERIES.listSchemas).run()
    applySchemas(schemaInfos)
  }

  private fun retrieveCollations(tran: DBTransaction) {
    updateDetails("introspecting collations")

    val collationInfos = tran.query(QUERIES.listCollations).run()
    inModel(SqliteIntrospectorRetrieveCollationsClosure(collationInfos))
  }

  override fun retrieveAndApplySchemas() {
    val schemaInfos = inTransaction(SqliteIntrospectorRetrieveAndApplySchemasSchemaInfosClosure)
    applySchemas(schemaInfos)
  }

  /**
   * Creates or reuses one model schema per returned name. Default flags are set only when the root
   * had no schemas before this call; later runs leave the current and visible flags alone.
   * Example: on a first run with main, temp and an attached aux, main becomes current and visible,
   * temp becomes visible but not current, and aux keeps its defaults.
   */
  private fun applySchemas(schemaInfos: List<SchemaInfo>) {
    updateStatus("introspecting schemas", "")

    inModel { r ->
      val schemas = r.schemas
      cleanupFamilies(schemas) {
        // Captured before the loop creates anything; checking inside the loop would be false after
        // the first schema.
        val wasEmpty = schemas.isEmpty
        for (info in schemaInfos) {
          val schema = schemas.createOrGet(info.name) as SqliteModSchema
          val main: Boolean = isMain(info.name)
          val temp: Boolean = isTemp(info.name)
          if (wasEmpty && (main || temp)) {
            schema.setCurrent(main)
            schema.setVisible(true)
          }
        }
      }
    }
  }

  override fun createDatabaseRetriever(
    transaction: DBTransaction,
    database: SqliteRoot
  ): AbstractDatabaseRetriever<SqliteRoot, SqliteModRoot> {
    return SqliteIntrospectorCreateDatabaseRetrieverClosure(this, transaction, database, transaction, database)
  }

  override fun createSchemaRetriever(transaction: DBTransaction, schema: SqliteSchema): SqliteSchemaRetriever {
    return SqliteSchemaRetriever(transaction, schema)
  }

  private fun isMain(name: String): Boolean {
    return "main" == name
  }

  private fun isTemp(name: String): Boolean {
    return "temp" == name
  }

  /**
   * Fills one schema. It relies on the shared queryParameters map, so SCHEMA, TABLE and INDEX must
   * be set before each query that uses them.
   */
  inner class SqliteSchemaRetriever(transaction: DBTransaction, schema: SqliteSchema)
    : AbstractSchemaRetriever<SqliteSchema, SqliteModSchema>(transaction, schema) {

    val introspector: SqliteIntrospector
      get() = this@SqliteIntrospector

    /**
     * Always false, so every run introspects the schema in full.
     */
    override fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: SqliteSchema): Boolean {
      return false
    }

    override fun prepareParameters() {
      // The schema name is quoted so it can be placed straight into query text.
      queryParameters["SCHEMA"] = quote(schema.name)
      super.prepareParameters()
    }

    /**
     * The order matters: columns need the tables and views created first, index and key name
     * fixing needs the columns, and the source-filling helpers look up columns, indices and
     * foreign keys made by the earlier steps.
     */
    public override fun process() {
      updateStatus("introspecting schema ${schema.name}", "")
      prepareParameters()
      retrieveTablesAndViews()
      retrieveColumns()
      retrieveIndicesAndForeignKeys()
      retrieveSourcesAndExtras()
    }


    private fun retrieveTablesAndViews() {
      updateDetails("introspecting tables and views")

      val name = schema.name
      val temp: Boolean = isTemp(name)

      // The temp schema has its own query for major objects.
      val query = if (temp) QUERIES.retrieveTempMajors else QUERIES.retrieveMajors
      val majorInfos = performQuery(query)
      inSchema(SqliteIntrospectorSqliteSchemaRetrieverRetrieveTablesAndViewsClosure(this, temp, majorInfos))
    }

    /**
     * Only the name sqlite_sequence counts as a system table here; null never matches.
     */
    fun isSystem(name: String?): Boolean {
      return "sqlite_sequence" == name
    }

    private fun retrieveColumns() {
      inSchema(SqliteIntrospectorSqliteSchemaRetrieverRetrieveColumnsClosure(this))
    }

    private fun retrieveIndicesAndForeignKeys() {
      inSchema(SqliteIntrospectorSqliteSchemaRetrieverRetrieveIndicesAndForeignKeysClosure(this))
    }

    /**
     * TABLE is set once and used by the index and foreign-key queries. Index columns are read only
     * after retrieveIndices has created or refreshed the table's indices.
     */
    fun retrieveIndicesAndForeignKeys(table: SqliteModTable) {
      queryParameters["TABLE"] = quote(table.name)
      retrieveIndices(table)
      for (index in table.indices) {
        retrieveIndexColumns(index)
      }
      retrieveForeignKeys(table)
    }

    /**
     * Builds three parallel lists for the index: column names, per-column collations (an empty
     * string when none), and the set of descending columns. Only rows with key equal to 1 are
     * used. Names are changed to the table's spelling, and a row without a name gets a generated
     * placeholder. Example: expressions with no names in an index whose real columns have no
     * leading '#' become "#1", "#2".
     */
    private fun retrieveIndexColumns(index: SqliteModIndex) {
      val details = String.format("introspecting columns of index %s", index.name)
      updateDetails(details)
      // The INDEX parameter is replaced on every call, so this must run before performQuery.
      queryParameters["INDEX"] = quote(index.name)
      val listIndexColumns = QUERIES.listIndexColumns
      val indexColumnInfos = performQuery(listIndexColumns)
      // Sorting is skipped for zero or one row.
      if (indexColumnInfos.size > 1) {
        indexColumnInfos.sortWith(SqliteIntrospectorSqliteSchemaRetrieverRetrieveIndexColumnsInlinedSortByClosure())
      }
      val cols = newArrayListWithCapacity<String>(indexColumnInfos.size)
      val collations = newArrayListWithCapacity<String>(indexColumnInfos.size)
      val rev = newLinkedHashSet<String>()
      var cnt = 1
      var prefix: String? = null

      for (info in indexColumnInfos) {
        val key = info.key
        if (key != null && key == 1) {
          val name: String
          if (info.name != null) {
            val table = index.table
            val columns = table.columns
            name = fixName(info.name!!, columns)
          } else {
            // The prefix is computed once per index, on the first unnamed row, and reused for the
            // counter names that follow.
            if (prefix == null) {
              prefix = findPlaceholderPrefix(indexColumnInfos)
            }
            name = prefix.orEmpty() + cnt.toString()
            cnt++
          }
          cols.add(name)

          val desc = info.desc
          if (desc != null && desc == 1) {
            // A name is in the reverse set only when desc is exactly 1; null or 0 means ascending.
            rev.add(name)
          }
          val coll = info.coll
          val rootCollations = schema.root!!.collations
          // An empty string, not a skipped entry, keeps collations the same length as cols so
          // positions line up.
          val collation: String = if (coll == null) "" else fixName(coll, rootCollations)
          collations.add(collation)
        }
      }
      index.colNames = cols
      index.reverseColNames = rev
      index.columnCollations = collations
    }

    // a run of '#' longer than any found in the real column names, so the placeholders cannot clash with them
    private fun findPlaceholderPrefix(indexColumnInfos: List<IndexColumnInfo>): String {
      var num = 0
      for (info in indexColumnInfos) {
        val name = info.name ?: continue

        var cnt = 0
        while (cnt < name.length && name[cnt] == '#') {
          cnt++
        }
        if (num < cnt) {
          num = cnt
        }
      }
      // Only leading '#' characters count. Example: names "a" and "##b" give num 2, so the prefix
      // is "###" and placeholders read "###1", "###2".
      return StringUtil.repeat("#", num + 1)
    }

    /**
     * Flags come from the query rows: unique only when the value is 1, and a surrogate name when
     * the index name starts with sqlite_autoindex_.
     */
    private fun retrieveIndices(table: SqliteModTable) {
      updateDetails("introspecting indices of " + table.name)
      val listIndices = QUERIES.listIndices
      val indexInfos = performQuery(listIndices)
      val indices = table.indices
      cleanupFamilies(indices) {
        for (info in indexInfos) {
          val receiver = indices.createOrGet(info.name) as SqliteModIndex
          val unique = info.unique
          receiver.isUnique = unique != null && unique == 1
          receiver.isNameSurrogate = receiver.name.startsWith("sqlite_autoindex_")
        }
      }
    }

    /**
     * Rows are grouped by their id, so the rows of one multi-column foreign key stay together. One
     * visited set is shared by all groups while they are applied to the table's foreign keys.
     */
    private fun retrieveForeignKeys(table: SqliteModTable) {
      updateDetails("introspecting foreign keys of " + table.name)
      val listForeignKeys = QUERIES.listForeignKeys
      val fkInfos = performQuery(listForeignKeys)
      val foreignKeys = table.foreignKeys
      cleanupFamilies(foreignKeys) {
        val groups = TIntObjectHashMap<MutableList<ForeignKeyInfo>>()
        for (i in fkInfos) {
          val id = i.id
          // getOrPut creates the list for an id the first time that id is seen.
          getOrPut(groups, id) { newArrayList<ForeignKeyInfo>() }.add(i)
        }
        val visited = newHashSet<SqliteModForeignKey>()
        groups.forEachValue(SqliteIntrospectorSqliteSchemaRetrieverRetrieveForeignKeysInlinedCleanupFamiliesLambda1(visited, this, fkInfos, table, foreignKeys))
      }
    }

    /**
     * Columns are placed by position cid + 1, so cid 0 goes to position 1. An empty type becomes
     * DataType.UNKNOWN, and NOT NULL is set only when notnull is 1. A view is first marked valid;
     * if the query fails with a "no such table" message it is marked invalid. Any other
     * DBException is logged as a warning and not rethrown.
     */
    fun retrieveColumns(table: SqliteModLikeTable) {
      queryParameters["TABLE"] = quote(table.name)
      updateDetails("introspecting columns of " + table.name)
      val columns = table.columns
      cleanupFamilies(columns) {
        try {
          if (table is SqliteModView) {
            // Reset before the query so an invalid flag from an earlier run doesn't stay after the
            // view works again.
            table.isInvalid = false
          }
          val listColumns = QUERIES.listColumns
          val columnInfos = performQuery(listColumns)
          for (i in columnInfos) {
            val receiver = columns.createOrGetAt((i.cid + 1).toShort()) as SqliteModLikeColumn
            receiver.name = i.name
            receiver.dataType = if (StringUtil.isEmpty(i.type)) DataType.UNKNOWN else DataTypeFactory.of(i.type)
            val notnull = i.notnull
            receiver.isNotNull = notnull != null && notnull == 1
            receiver.defaultExpression = i.dflt_value
          }
        }
        catch (e: DBException) {
          val message = e.message
          if (message != null && message.contains("no such table")) {
            if (table is SqliteModView) {
              table.isInvalid = true
            }
          }
          else {
            log.warn("Failed to retrieve columns of " + table.name, e)
          }
        }
      }
    }

    /**
     * Reads the stored source rows (a separate query for the temp schema) and hands them to a
     * closure that runs inside the schema.
     */
    private fun retrieveSourcesAndExtras() {
      val name = schema.name
      val query = if (isTemp(name)) QUERIES.retrieveTempSources else QUERIES.retrieveSources
      val srcInfos = performQuery(query)
      inSchema(SqliteIntrospectorSqliteSchemaRetrieverRetrieveSourcesAndExtrasClosure(this, srcInfos))
    }

    /**
     * First links each key to the index whose leading columns match it best, or to none. Then it
     * clears each index collation that matches the column's own collation, case-insensitively. A
     * column that can't be found, or has no collation, counts as "binary". Example: column a has
     * no collation and the index lists "BINARY" for a, so that entry becomes "".
     */
    fun cleanupIndices(t: SqliteModTable) {
      for (key in t.keys) {
        val colNames = key.colNames
        val index = findAutoIndexByCols(t, colNames)
        key.underlyingIndexName = index?.name
      }
      val columns = t.columns
      for (index in t.indices) {
        val cols = index.colNames
        val collations = index.columnCollations
        // collations matching the column's own one are cleared
        var newCollations: MutableList<String>? = null
        for ((i,collation) in collations.withIndex()) {
          val columnCollation = (if (i < cols.size) findObject<SqliteModTableColumn>(cols[i], columns) else null)?.collation ?: "binary"
          if (columnCollation.equals(collation, ignoreCase = true)) {
            if (newCollations == null)
              // A copy is made only on the first change, so an index with nothing to clear keeps
              // its list and is not reassigned.
              newCollations = newArrayList(collations)
            newCollations!![i] = ""
          }
        }
        if (newCollations != null)
          index.columnCollations = newCollations
      }
    }

    fun resolveForeignKeys(t: SqliteModTable) {
      for (fk in t.foreignKeys) {
        // Each foreign key is passed to the builder's finalize step.
        sqlHelper.builder.finalize(fk)
      }
    }

    /**
     * Does nothing for anything but a view; the source text is kept as written, or null when there
     * is no SQL.
     */
    fun fillView(info: SourceInfo, tbl: BasicModTableOrView) {
      val view = tbl as? SqliteModView ?: return
      view.sourceText = info.sql?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
    }

    /**
     * Children are filled even when the source can't be parsed: fillTableChildren then gets null
     * and only clears column sequence identities.
     */
    fun fillTable(info: SourceInfo, tbl: BasicModTableOrView) {
      val table = tbl as? SqliteModTable ?: return
      val stmt = getStatement(info.sql, SqlCreateTableStatement::class.java)
      if (stmt != null) {
        sqlHelper.builder.partialBuild(table, stmt)
      }
      fillTableChildren(table, stmt)
    }

    /**
     * Walks the direct children of CREATE TABLE. Column definitions carry their own inline
     * constraints, and other children are table-level constraints. Foreign keys are collected
     * rather than applied at once, so they can all be sorted and matched after every key and check
     * is in place.
     */
    private fun fillTableChildren(table: SqliteModTable, stmt: SqlCreateTableStatement?) {
      cleanupFamilies(table.keys, table.checks) {
        for (column in table.columns) {
          // Cleared on every column first; nothing in this walk sets it again.
          column.sequenceIdentity = null
        }

        val foreignKeys = newArrayList<SqlForeignKeyDefinition>()
        var def: PsiElement? = stmt?.firstChild
        while (def != null) {
          if (def is SqlColumnDefinition) {
            fillColumn(table, def, foreignKeys)
          }
          else {
            fillConstraints(table, def, foreignKeys)
          }
          def = def.nextSibling
        }

        fillForeignKeys(table, foreignKeys)
      }
    }

    private fun fillForeignKeys(table: SqliteModTable, foreignKeys: MutableList<SqlForeignKeyDefinition>) {
      // The sorted order decides which definition claims a model foreign key first, because each
      // claimed key goes into visited.
      foreignKeys.sortWith(SqliteIntrospectorSqliteSchemaRetrieverFillForeignKeysClosure)
      val visited = newHashSet<SqliteModForeignKey>()
      for (def in foreignKeys) {
        fillForeignKey(table, def, visited)
      }
    }

    /**
     * The generic CREATE statement is parsed, and the virtual table is built only when the parsed
     * statement is a DasObject.
     */
    fun fillVirtualTable(info: SourceInfo, tbl: BasicModTableOrView) {
      val table = tbl as? SqliteModVirtualTable ?: return
      val stmt = getStatement(info.sql, SqlCreateStatement::class.java)
      if (stmt is DasObject) {
        sqlHelper.builder.partialBuild(table, stmt)
      }
    }

    /**
     * Only CHECK constraints are handled here. A blank name becomes null, so an unnamed check is
     * found by its expression text or created with a surrogate name.
     */
    private fun fillConstraint(table: SqliteModTable, def: SqlConstraintDefinition) {
      if (def.constraintType != SqlConstraintDefinition.Type.CHECK) return
      val name = StringUtil.nullize(def.name)
      val expr = def.getConstraintParameter<SqlExpression>(SqlConstraintDefinition.EXPRESSION)
      val exprText = expr?.text

      val checks = table.checks
      val check = findOrCreateCheck(checks, name, exprText)
      check.predicate = exprText

      sqlHelper.builder.partialBuild(check, def)
    }

    /**
     * Column names are changed to the table's spelling before matching, so a key written as (ID)
     * matches a model key on (id).
     */
    private fun fillTableKey(table: SqliteModTable, def: SqlTableKeyDefinition) {
      val name = StringUtil.nullize(def.name)
      val cols = newArrayList(def.columnsRef.names())
      fixNames(cols, table.columns)

      val keys = table.keys
      val key = findOrCreateKey(keys, name, def.isPrimary, cols)
      key.colNames = cols
      key.isPrimary = def.isPrimary

      sqlHelper.builder.partialBuild(key, def)
    }

    /**
     * A named object is created or fetched by name. An unnamed one is looked up by the predicate,
     * and if none matches, a new one with a surrogate name is created.
     */
    private fun <T : BasicModNamedElement> findOrCreate(family: ModNamingFamily<out T>,
                                                        name: String?,
                                                        p: (T) -> Boolean) : T {
      if (name != null) return family.createOrGet(name)
      // an unnamed constraint's name is made up by SQLite (the scripts write none)
      val obj = family.find(SqliteIntrospectorSqliteSchemaRetrieverFindOrCreateObjClosure(p)) ?: return family.createNewOne().also { it.isNameSurrogate = true }
      obj.resetSyncPending()
      return obj
    }

    private fun findOrCreateCheck(checks: ModNamingFamily<out SqliteModCheck>,
                                  name: String?,
                                  expr: String?) = findOrCreate(checks, name, SqliteIntrospectorSqliteSchemaRetrieverFindOrCreateCheckClosure(expr))

    private fun findOrCreateKey(keys: ModNamingFamily<out SqliteModKey>,
                                name: String?,
                                primary: Boolean,
                                cols: MutableList<String>) = findOrCreate(keys, name, SqliteIntrospectorSqliteSchemaRetrieverFindOrCreateKeyClosure(this, cols, primary))

    /**
     * Matches a FOREIGN KEY definition from the source to a foreign key already read from the
     * database, then copies the deferrability and the written name onto it. A named definition is
     * tried by name first, unless that key is already in visited. Otherwise the table's foreign
     * keys are searched by referenced table and columns. If neither pass finds a match, a warning
     * is logged and nothing is changed.
     */
    private fun fillForeignKey(table: SqliteModTable, def: SqlForeignKeyDefinition, visited: MutableSet<SqliteModForeignKey>) {
      val name = StringUtil.nullize(def.name)
      val key: SqliteModForeignKey? = if (name != null) table.foreignKeys.get(name, false) else null
      val matchedByName: SqliteModForeignKey? = key?.takeIf { it !in visited }
      // The referenced table is looked up among the tables of the same schema; when it is missing,
      // the names as written are used below.
      val refTable = findObject<SqliteModTable>(def.refTableName, table.parentFamily)
      val refCols = newArrayList(def.refColumns.names())
      val cols = newArrayList(def.columnsRef.names())
      if (refTable != null) {
        fixNames(refCols, refTable.columns)
      }
      fixNames(cols, table.columns)
      val onUpdate: CascadeRule = toCascadeRule(def.updateRule)
      val onDelete: CascadeRule = toCascadeRule(def.deleteRule)
      val deferrability = def.deferrability

      var target: SqliteModForeignKey? = null

      // the first pass also requires the cascade rules to match, the second one does not
      for (i in 0..1) {
        if (target != null) break

        if (matchedByName != null && fkMatches(matchedByName, name, cols, refCols, onDelete, onUpdate, i == 0)) {
          target = matchedByName
        }
        else {
          val foreignKeys = table.foreignKeys
          val refTableName = refTable?.name ?: def.refTableName
          target = findFk(foreignKeys, refTableName, cols, refCols, onDelete, onUpdate, visited, i == 0) ?: target
        }
        // This runs only when pass 1 found the key, since a pass-0 match ends the loop before pass
        // 1.
        if (i == 1 && target != null) {
          log.warn("Partial match: " + def.nameElement + " sql: " + onUpdate + ", " + onDelete + " db: " + target.onUpdate + ", " + target.onDelete)
        }
      }
      if (target == null) {
        log.warn("Unmatched FK: " + def.name)
        return
      }

      // Only INITIALLY DEFERRED sets either flag; any other deferrability clears both.
      val deferred = deferrability == DasForeignKey.Deferrability.INITIALLY_DEFERRED
      target.isDeferrable = deferred
      target.isInitiallyDeferred = deferred
      visited.add(target)
      // A null is stored for an unnamed definition.
      target.realName = name
    }

    /**
     * The model column is looked up by the definition's name and built from it when found. Its
     * inline constraints then go through the same handling as table-level ones, so an inline
     * REFERENCES joins the shared foreign-key list.
     */
    private fun fillColumn(table: SqliteModTable,
                           columnDef: SqlColumnDefinition,
                           foreignKeys: MutableList<SqlForeignKeyDefinition>) {


      val name = columnDef.name
      table.columns.find(SqliteIntrospectorSqliteSchemaRetrieverFillColumnColumnClosure(name)).let {
        if (it != null) sqlHelper.builder.partialBuild(it, columnDef)
      }
      var def: PsiElement? = columnDef.firstChild
      while (def != null) {
        fillConstraints(table, def, foreignKeys)
        def = def.nextSibling
      }
    }

    /**
     * Children that are neither a foreign key, a table key nor a constraint (tokens, whitespace)
     * are ignored.
     */
    private fun fillConstraints(table: SqliteModTable, def: PsiElement, foreignKeys: MutableList<SqlForeignKeyDefinition>) {
      if (def is SqlForeignKeyDefinition) {
        foreignKeys.add(def)
      }
      else if (def is SqlTableKeyDefinition) {
        fillTableKey(table, def)
      }
      else if (def is SqlConstraintDefinition) {
        fillConstraint(table, def)
      }
    }

    /**
     * The index is created when missing, so an index found only in the sources still gets a model
     * object.
     */
    fun fillIndex(info: SourceInfo, tbl: BasicModTableOrView) {
      val table = tbl as? SqliteModTable ?: return
      val index = table.indices.createOrGet(info.name) as SqliteModIndex
      val stmt = getStatement(info.sql, SqlCreateIndexStatement::class.java)
      if (stmt != null) {
        sqlHelper.builder.partialBuild(index, stmt)
      }
    }

    /**
     * Works for any table-like object. The raw source text is stored even when parsing fails; the
     * PSI build is skipped in that case.
     */
    fun fillTrigger(info: SourceInfo, tbl: BasicModTableOrView) {
      val table = tbl as? SqliteModLikeTable ?: return
      val trigger = table.triggers.createOrGet(info.name) as SqliteModTrigger
      trigger.sourceText = info.sql?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)

      val stmt = getStatement(info.sql, SqlCreateTriggerStatement::class.java)
      if (stmt != null) {
        sqlHelper.builder.partialBuild(trigger, stmt)
      }
    }

    /**
     * Returns the first parsed statement of the given class, or null for null SQL or any exception
     * while parsing or taking the first statement. In unit-test mode the failure is also logged as
     * an error.
     */
    private fun <T : SqlStatement> getStatement(sql: String?, clazz: Class<T>): T? {
      if (sql == null) return null
      try {
        return sqlHelper.statements(sql, clazz).first()
      }
      catch (e: Exception) {
        val application = ApplicationManager.getApplication()
        if (application.isUnitTestMode) {
          log.error(e)
        }
        log.warn("Failed to parse sources", e)
      }

      return null
    }

    // auto-created indices are scanned first, so they win when the grade is equal
    private fun findAutoIndexByCols(t: SqliteModTable, cols: MutableList<String>): SqliteModIndex? {
      var res: SqliteModIndex? = null
      var grade = 0

      // Pass 0 looks only at sqlite_autoindex_ indices and pass 1 at the rest. A strict
      // greater-than keeps the earlier hit on a tie, and a grade of 0 is never chosen. Example:
      // for key (a,b), the autoindex on (a,b) and a user index on (a,b,c) both grade 2, so the
      // autoindex wins.
      for (i1 in 0..1) {
        for (index in t.indices) {
          val name = index.name
          if ((i1 == 0) == !name.startsWith("sqlite_autoindex_")) continue
          val colNames = index.colNames
          val g = indexGrade(cols, colNames)
          if (g > grade) {
            grade = g
            res = index
          }
        }
      }
      return res
    }

    /**
     * Searches the family through a closure that gets the ignore set, and returns the first
     * foreign key accepted, or null.
     */
    fun findFk(fks: Family<out SqliteModForeignKey>,
               refTable: String,
               cols: List<String>,
               refCols: List<String>,
               onDelete: CascadeRule,
               onUpdate: CascadeRule,
               ignore: Set<SqliteModForeignKey>,
               full: Boolean): SqliteModForeignKey? =
      fks.find(SqliteIntrospectorSqliteSchemaRetrieverFindFkClosure(this, ignore, refTable, cols, refCols, onDelete, onUpdate, full))

    /**
     * The referenced table name and both column lists are compared case-insensitively and in
     * order. When full is true, the delete and update rules must also be equal.
     */
    fun fkMatches(fk: SqliteModForeignKey,
                  refTable: String?,
                  cols: List<String>,
                  refCols: List<String>,
                  onDelete: CascadeRule,
                  onUpdate: CascadeRule,
                  full: Boolean): Boolean {
      if (!Comparing.strEqual(fk.refTableName, refTable, false)) return false
      val colNames = fk.colNames
      if (!equalInsensitive(colNames, cols)) return false
      val refColNames = fk.refColNames
      if (!equalInsensitive(refColNames, refCols)) return false

      if (full && !Comparing.equal(fk.onDelete, onDelete)) return false
      return !(full && !Comparing.equal(fk.onUpdate, onUpdate))
    }

    /**
     * The key matches when its columns equal cols case-insensitively in the same order and its
     * primary flag is the same.
     */
    fun keyMatches(key: SqliteModKey, cols: MutableList<String>, primary: Boolean): Boolean {
      val colNames = key.colNames
      if (!equalInsensitive(colNames, cols)) return false
      return primary == key.isPrimary
    }

    /**
     * Lists of different sizes never match; order counts, so (a,b) does not match (b,a).
     */
    private fun equalInsensitive(a: List<String>, b: List<String>): Boolean {
      if (a.size != b.size) return false
      for (i in a.indices) {
        if (!Comparing.strEqual(a[i], b[i], false)) return false
      }
      return true
    }

    /**
     * Counts how many leading key columns match the index, case-insensitively. A key longer than
     * the index gets 0. Examples: key (a,b) against index (a,c,d) gives 1, against (a,b,c) gives
     * 2, and key (a,b,c) against index (a,b) gives 0.
     */
    private fun indexGrade(keyCol: MutableList<String>, idxCol: MutableList<String>): Int {
      if (keyCol.size > idxCol.size) return 0
      for (i in keyCol.indices) {
        if (!Comparing.strEqual(keyCol[i], idxCol[i], false)) return i
      }
      return keyCol.size
    }

    /**
     * Matches the rule text case-insensitively; null or any unknown text gives no_action.
     */
    internal fun toCascadeRule(rule: String?): CascadeRule {
      if (rule == null || rule.equals("no action", ignoreCase = true)) {
        return CascadeRule.no_action
      }
      else if (rule.equals("restrict", ignoreCase = true)) {
        return CascadeRule.restrict
      }
      else if (rule.equals("set null", ignoreCase = true)) {
        return CascadeRule.set_null
      }
      else if (rule.equals("set default", ignoreCase = true)) {
        return CascadeRule.set_default
      }
      else if (rule.equals("cascade", ignoreCase = true)) {
        return CascadeRule.cascade
      }
      else return CascadeRule.no_action
    }

    /**
     * A null rule and any enum value not listed below give no_action.
     */
    private fun toCascadeRule(rule: DasForeignKey.RuleAction?): CascadeRule {
      return if (rule == null)
        CascadeRule.no_action
      else
        when (rule) {
          DasForeignKey.RuleAction.RESTRICT -> CascadeRule.restrict
          DasForeignKey.RuleAction.SET_NULL -> CascadeRule.set_null
          DasForeignKey.RuleAction.SET_DEFAULT -> CascadeRule.set_default
          DasForeignKey.RuleAction.CASCADE -> CascadeRule.cascade
          else -> CascadeRule.no_action
        }
    }
  }

  /**
   * A table row with rootpage 0 is a virtual table; a null or non-zero rootpage is an ordinary
   * table. Any type other than the four listed gives null.
   */
  internal fun getKind(type: String, rootpage: Int?): ObjectKind? {
    when (type) {
      "table" -> return if (rootpage == null || rootpage != 0) ObjectKind.TABLE else ObjectKind.VIRTUAL_TABLE

      "trigger" -> return ObjectKind.TRIGGER
      "view" -> return ObjectKind.VIEW
      "index" -> return ObjectKind.INDEX
    }

    return null
  }

  /**
   * Returns the family's spelling of a case-insensitive match, or the input unchanged. Example:
   * "ID" against a column named "id" gives "id".
   */
  internal fun fixName(name: String, src: Family<*>): String {
    return findObject<BasicElement>(name, src)?.name ?: name
  }

  /**
   * Replaces each entry in place, so the caller's list itself is changed.
   */
  private fun fixNames(names: MutableList<String>, src: Family<*>) {
    for (i in names.indices) {
      names[i] = fixName(names[i], src)
    }
  }

  /**
   * Returns the first element whose name equals the given name, ignoring case; a null name gives
   * null.
   */
  private fun <T : BasicElement> findObject(name: String?, src: Family<out T>): T? {
    if (name == null) return null

    for (element in src) {
      if (name.equals(element.name, ignoreCase = true)) return element
    }
    return null
  }

  /**
   * A missing key is detected by get returning null, so a key stored with a null value is treated
   * as absent and gets a new value.
   */
  internal fun <T> getOrPut(receiver: TIntObjectHashMap<T>, k: Int, c: () -> T): T {
    val o = receiver.get(k)
    if (o != null) return o
    val res = c()
    receiver.put(k, res)
    return res
  }
}
