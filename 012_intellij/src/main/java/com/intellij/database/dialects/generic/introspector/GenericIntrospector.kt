package com.intellij.database.dialects.generic.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseIntrospector
import com.intellij.database.dialects.base.introspector.cleanupFamilies
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.derby.model.DerbyModRoutine
import com.intellij.database.dialects.generic.introspector.jdbcMetadataWrappers.DatabaseMetaDataWrapper
import com.intellij.database.dialects.generic.introspector.jdbcMetadataWrappers.TableColumnIt
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ModelConsts
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModArgument
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModForeignKey
import com.intellij.database.model.basic.BasicModIndex
import com.intellij.database.model.basic.BasicModKey
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModNamespace
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModTableColumn
import com.intellij.database.model.basic.BasicModTableOrViewColumn
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.script.CompositeText
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import org.jetbrains.dekaf.core.DBTransaction
import java.sql.DatabaseMetaData

/**
 * The introspector that reads a database through its driver's metadata (JDBC `DatabaseMetaData`): the one for a DBMS
 * without an introspector of its own, or for a data source that asks for it. The model's databases (where it has them)
 * stand for the connection's catalog. Where it knows the DBMS's catalog (H2, HSQLDB, Derby) it reads there what the
 * metadata does not tell: sequences, triggers, sources, unique keys and the indices that hold keys.
 */
class GenericIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory)
  : BaseIntrospector<BasicModRoot, BasicElement, BasicSchema>(dbms, project, modelFactory) {

  private val queries = GenericIntroQueries.forDbms(dbms)

  class Factory(private val dbms: Dbms) : DBIntrospector.Factory {
    object VERSION : PerObjectVersion()

    override fun getVersion(kind: ObjectKind): Int = VERSION[kind]

    /**
     * Any version: the driver tells what it knows.
     */
    override fun isSupported(version: Version): Boolean = true

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector =
      GenericIntrospector(this.dbms, project, modelFactory)

    override fun isOutdatedCheckSupported(e: BasicElement): Boolean = false
  }

  /**
   * The element of the connection's catalog: a database of the root, or the root itself where the model has no databases.
   */
  private fun database(root: BasicModRoot): BasicModElement? {
    val databases = root.familyOf(ObjectKind.DATABASE) as? ModNamingFamily<*> ?: return root
    return databases.firstOrNull { (it as? BasicNamespace)?.isCurrent == true }
  }

  override fun introspectNamespacesInTran(tran: DBTransaction) {
    val connection = tran.connection
    val catalog = connection.catalog
    val current = connection.schema
    val schemaNames = DatabaseMetaDataWrapper(connection.metaData).schemas(catalog)
    inModel { root ->
      var database: BasicModElement = root
      val databases = root.familyOf(ObjectKind.DATABASE) as? ModNamingFamily<*>
      if (databases != null) {
        val wasEmpty = databases.isEmpty
        cleanupFamilies(databases) {
          database = databases.createOrGet(catalog ?: "")
        }
        (database as BasicModNamespace).setCurrent(true)
        if (wasEmpty) (database as BasicModNamespace).setVisible(true)
      }
      val schemas = database.familyOf(ObjectKind.SCHEMA) as ModNamingFamily<*>
      val wasEmpty = schemas.isEmpty
      cleanupFamilies(schemas) {
        for (name in schemaNames) {
          val schema = schemas.createOrGet(name) as BasicModNamespace
          schema.setCurrent(name == current)
          if (wasEmpty && name == current) schema.setVisible(true)
        }
      }
      schemas.sort()
    }
  }

  override fun introspectAutoInTran(tran: DBTransaction, namespaces: Collection<BasicNamespace>?) {
    val schemas = if (namespaces.isNullOrEmpty()) {
      introspectNamespacesInTran(tran)
      val database = database(model.root as BasicModRoot)
      (database?.familyOf(ObjectKind.SCHEMA)?.toList().orEmpty()).filterIsInstance<BasicSchema>().filter { it.isVisible }
    }
    else {
      namespaces.filterIsInstance<BasicSchema>()
    }
    for (schema in schemas) {
      val operationName = "Introspect schema ${schema.name}"
      try {
        GenericSchemaRetriever(tran, schema).process()
      }
      catch (ie: InterruptedException) {
        throw ie
      }
      catch (e: Exception) {
        errorSink.consume("Error encountered when performing $operationName: ${e.message}", e)
      }
    }
  }

  override fun introspectNativeDefinitions(elements: Iterable<BasicElement>,
                                          withNestedElements: Boolean,
                                          result: MutableMap<BasicElement, Array<String>>) {
  }

  /**
   * Reads one schema: its tables and views with their columns, keys, indices and foreign keys, its routines, and
   * (from the DBMS's catalog) its sequences, triggers and sources.
   */
  inner class GenericSchemaRetriever(transaction: DBTransaction, schema: BasicSchema)
    : AbstractSchemaRetriever<BasicSchema, BasicModSchema>(transaction, schema) {

    private val metaData = DatabaseMetaDataWrapper(transaction.connection.metaData)
    private val sc = DatabaseMetaDataWrapper.Schema(schema.name, transaction.connection.catalog)

    override fun process() {
      updateStatus("introspecting schema ${schema.name}", "through the driver's metadata")
      prepareParameters()
      inSchema { s ->
        retrieveTables(s)
        retrieveColumns(s)
        retrieveTableDetails(s)
        retrieveRoutines(s)
        if (queries != null) {
          retrieveSequences(s)
          retrieveTriggers(s)
          if (withSources) model.writeSources(Runnable { retrieveSources(s) })
        }
      }
    }

    private fun family(element: BasicElement, kind: ObjectKind) = element.familyOf(kind) as? ModNamingFamily<*>

    private fun retrieveTables(s: BasicModSchema) {
      updateDetails("tables and views")
      val tables = family(s, ObjectKind.TABLE)
      val views = family(s, ObjectKind.VIEW)
      cleanupFamilies(*listOfNotNull(tables, views).toTypedArray()) {
        for (t in metaData.tables(sc)) {
          val family = (if (t.type.contains("VIEW")) views else if (t.type.contains("TABLE")) tables else null) ?: continue
          family.createOrGet(t.name).setComment(t.remarks)
        }
      }
      tables?.sort()
      views?.sort()
    }

    private fun tableOrView(s: BasicModSchema, name: String): BasicModElement? =
      family(s, ObjectKind.TABLE)?.get(name) ?: family(s, ObjectKind.VIEW)?.get(name)

    private fun retrieveColumns(s: BasicModSchema) {
      updateDetails("columns")
      val read = HashSet<BasicModElement>()
      TableColumnIt.Grouping(metaData.columns(sc)).use { groups ->
        groups.forEach { table ->
          val element = tableOrView(s, table.name) ?: return@forEach
          val columns = family(element, ObjectKind.COLUMN) ?: return@forEach
          read.add(element)
          cleanupFamilies(columns) {
            for (col in groups.groupIt()) {
              val column = columns.createOrGet(col.name ?: "") as BasicModTableOrViewColumn
              column.position = col.position.toShort()
              column.dataType = GenericIntrospectorHelper.makeDataType(col.typeName ?: "", col.length, col.scale, null, col.type)
              column.isNotNull = !col.nullable
              // the driver gives an identity's settings as its default (Derby's "AUTOINCREMENT: start 1 increment 1")
              column.defaultExpression = col.def.takeUnless { col.autoInc }
              (column as? BasicModTableColumn)?.setSequenceIdentity(if (col.autoInc) SequenceIdentity.UNKNOWN else null)
              column.comment = col.comment
            }
          }
        }
      }
      // a table whose columns the metadata does not give keeps none
      for (kind in listOf(ObjectKind.TABLE, ObjectKind.VIEW)) {
        for (element in family(s, kind)?.toList().orEmpty()) {
          if (element !in read) family(element, ObjectKind.COLUMN)?.clear()
        }
      }
    }

    private fun retrieveTableDetails(s: BasicModSchema) {
      updateDetails("keys, indices and foreign keys")
      // the index that holds each key, where the DBMS's catalog tells it (the driver's metadata does not)
      val keyIndices = if (queries?.retrieveKeyIndices?.sourceText == null) emptyMap()
                       else performQuery(queries.retrieveKeyIndices).associate { Pair(it.table_name, it.key_name) to it.index_name }
      for (table in family(s, ObjectKind.TABLE)?.toList().orEmpty()) {
        val keys = family(table, ObjectKind.KEY)
        val indices = family(table, ObjectKind.INDEX)
        val foreignKeys = family(table, ObjectKind.FOREIGN_KEY)
        cleanupFamilies(*listOfNotNull(keys, indices, foreignKeys).toTypedArray()) {
          val pk = metaData.primaryKey(sc, table.name)
          if (pk != null && keys != null) {
            val key = keys.createOrGet(pk.name ?: "") as BasicModKey
            key.isPrimary = true
            key.colNames = pk.columns
            key.underlyingIndexName = keyIndices[Pair(table.name, key.name)]
          }
          val fks = metaData.foreignKeys(sc, table.name)
          val tableIndices = metaData.indices(sc, table.name)
          // the catalog's other keys are unique constraints, each held by an index of its columns (on nullable columns Derby's
          // allows duplicate nulls, which the driver lists as not unique)
          for ((k, indexName) in keyIndices) {
            if (k.first != table.name || k.second == pk?.name || fks.any { it.name == k.second }) continue
            val i = tableIndices.firstOrNull { it.name == indexName } ?: continue
            val key = (keys ?: break).createOrGet(k.second ?: "") as BasicModKey
            key.colNames = i.columns
            key.underlyingIndexName = indexName
          }
          // the index that holds a key or a foreign key comes with it (the DBMS makes it): one of its own only as the index a
          // key names (a model whose keys name none, Derby's, has none)
          val linked = keys?.toList().orEmpty().mapNotNull { (it as BasicModKey).underlyingIndexName }
          val held = keyIndices.filterKeys { it.first == table.name }.values
          for (i in tableIndices) {
            if (i.name in held && i.name !in linked) continue
            val index = (indices ?: break).createOrGet(i.name) as BasicModIndex
            index.isUnique = i.unique
            index.colNames = i.columns
            index.reverseColNames = i.descending
          }
          for (f in fks) {
            // a key without a name is an element of its own, not one that all such keys of the table share
            val fk = (if (f.name != null) (foreignKeys ?: break).createOrGet(f.name)
                      else (foreignKeys ?: break).createNewOne().apply { (this as? BasicModNamedElement)?.setName("") }) as BasicModForeignKey
            fk.colNames = f.columns
            fk.refSchemaName = f.refSchema
            fk.refTableName = f.refTable
            fk.refColNames = f.refColumns
            fk.onUpdate = cascadeRule(f.updateRule)
            fk.onDelete = cascadeRule(f.deleteRule)
            fk.isDeferrable = f.deferrability != DatabaseMetaData.importedKeyNotDeferrable
            fk.isInitiallyDeferred = f.deferrability == DatabaseMetaData.importedKeyInitiallyDeferred
          }
        }
        keys?.sort()
        indices?.sort()
        foreignKeys?.sort()
      }
    }

    private fun retrieveRoutines(s: BasicModSchema) {
      val routines = family(s, ObjectKind.ROUTINE) ?: return
      updateDetails("routines")
      val columns = metaData.routineColumns(sc).groupBy { it.routine }
      cleanupFamilies(routines) {
        for (r in metaData.routines(sc)) {
          val routine = routines.createOrGet(r.name) as BasicModRoutine
          routine.routineKind = if (r.function) DasRoutine.Kind.FUNCTION else DasRoutine.Kind.PROCEDURE
          // Derby's driver gives a routine's Java method as its remarks: the routine's external name
          routine.comment = r.remarks.takeUnless { routine is DerbyModRoutine }
          (routine as? DerbyModRoutine)?.externalName = r.remarks
          val arguments = family(routine, ObjectKind.ARGUMENT) ?: continue
          cleanupFamilies(arguments) {
            for (c in columns[r.name].orEmpty()) {
              val direction = direction(c.kind, c.function) ?: continue
              val argument = arguments.createOrGet(c.name?.ifEmpty { null } ?: ModelConsts.NO_NAME) as BasicModArgument
              argument.argumentDirection = direction
              argument.position = if (direction == DasArgument.Direction.RETURN) 0 else c.position.toShort()
              argument.dataType = GenericIntrospectorHelper.makeDataType(c.typeName ?: "", c.length, c.scale, null, c.type)
            }
          }
          arguments.sort()
        }
      }
      routines.sort()
    }

    private fun retrieveSequences(s: BasicModSchema) {
      val sequences = family(s, ObjectKind.SEQUENCE) ?: return
      updateDetails("sequences")
      val rows = performQuery(queries!!.retrieveSequences)
      cleanupFamilies(sequences) {
        for (q in rows) {
          val sequence = sequences.createOrGet(q.sequence_name ?: "")
          // a model names the property SequenceIdentity (a basic sequence's) or Identity
          val identity = sequence.metaObject.properties.firstOrNull { it.name == "SequenceIdentity" || it.name == "Identity" }
          identity?.setter?.invokeWithArguments(sequence, SequenceIdentity.of(q.min_value, q.start_value, q.inc_value, q.max_value))
        }
      }
      sequences.sort()
    }

    private fun retrieveTriggers(s: BasicModSchema) {
      updateDetails("triggers")
      val rows = performQuery(queries!!.retrieveTriggers)
      val tables = family(s, ObjectKind.TABLE)?.toList().orEmpty()
      cleanupFamilies({ f: (ModFamily<*>) -> Unit -> tables.forEach { t -> family(t, ObjectKind.TRIGGER)?.let(f) } }) {
        // a catalog that gives a row per event gives a trigger's rows one after another; one that gives a row per column an
        // update fires on gives each with its piece of the statement
        for ((key, events) in rows.groupBy { Pair(it.table_name, it.trigger_name) }) {
          val table = family(s, ObjectKind.TABLE)?.get(key.first ?: "") ?: continue
          val trigger = (family(table, ObjectKind.TRIGGER) ?: continue).createOrGet(key.second ?: "") as BasicModTrigger
          val first = events[0]
          trigger.turn = turn(first.timing, first.orientation)
          trigger.events = events.flatMap { e -> e.events.orEmpty().split(',').mapNotNull { event(it.trim()) } }.toSet()
          if (withSources) {
            val text = events.mapNotNull { it.source_text }.ifEmpty { null }?.joinToString("")
            (trigger as? BasicModSourceAware)?.sourceText = text?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
          }
        }
      }
    }

    private fun retrieveSources(s: BasicModSchema) {
      updateDetails("sources")
      for (v in performQuery(queries!!.retrieveViewSources)) {
        val view = family(s, ObjectKind.VIEW)?.get(v.name ?: "") as? BasicModSourceAware ?: continue
        view.sourceText = v.source_text?.trim()?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
      }
      // a DBMS whose routines' sources its catalog does not keep has no such query
      if (queries.retrieveRoutineSources.sourceText == null) return
      for (r in performQuery(queries.retrieveRoutineSources)) {
        val routine = family(s, ObjectKind.ROUTINE)?.get(r.name ?: "") as? BasicModSourceAware ?: continue
        routine.sourceText = r.source_text?.trim()?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
      }
    }
  }

  companion object {
    @JvmStatic
    fun cascadeRule(rule: Int): CascadeRule = when (rule) {
      DatabaseMetaData.importedKeyCascade -> CascadeRule.cascade
      DatabaseMetaData.importedKeySetNull -> CascadeRule.set_null
      DatabaseMetaData.importedKeySetDefault -> CascadeRule.set_default
      DatabaseMetaData.importedKeyRestrict -> CascadeRule.restrict
      else -> CascadeRule.no_action
    }

    /**
     * The direction of a routine's column by its metadata kind; null for a result set's column (not an argument).
     */
    @JvmStatic
    fun direction(kind: Int, function: Boolean): DasArgument.Direction? = if (function) {
      when (kind) {
        DatabaseMetaData.functionColumnIn -> DasArgument.Direction.IN
        DatabaseMetaData.functionColumnInOut -> DasArgument.Direction.INOUT
        DatabaseMetaData.functionColumnOut -> DasArgument.Direction.OUT
        DatabaseMetaData.functionReturn -> DasArgument.Direction.RETURN
        else -> null
      }
    }
    else {
      when (kind) {
        DatabaseMetaData.procedureColumnIn -> DasArgument.Direction.IN
        DatabaseMetaData.procedureColumnInOut -> DasArgument.Direction.INOUT
        DatabaseMetaData.procedureColumnOut -> DasArgument.Direction.OUT
        DatabaseMetaData.procedureColumnReturn -> DasArgument.Direction.RETURN
        else -> null
      }
    }

    @JvmStatic
    fun turn(timing: String?, orientation: String?): TrigTurn? {
      val row = orientation == null || orientation.startsWith("R", ignoreCase = true)
      return when {
        timing == null -> null
        timing.startsWith("I", ignoreCase = true) -> TrigTurn.INSTEAD_OF
        timing.startsWith("B", ignoreCase = true) -> if (row) TrigTurn.BEFORE_ROW else TrigTurn.BEFORE_STMT
        else -> if (row) TrigTurn.AFTER_ROW else TrigTurn.AFTER_STMT
      }
    }

    /**
     * The event by its name or letter (INSERT or I, ...).
     */
    @JvmStatic
    fun event(text: String): TrigEvent? = if (text.isEmpty()) null else TrigEvent.of(text[0])
  }
}
