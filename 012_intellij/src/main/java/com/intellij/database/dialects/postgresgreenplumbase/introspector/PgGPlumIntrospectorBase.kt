/*
 * Builds the PostgreSQL and Greenplum database model from catalog query results. A lister orders
 * and applies the databases, a database retriever adds extensions, and a schema retriever fills
 * types, relations and their parts, routines, sequences, sources and comments. The schema
 * retriever's retrieveTables records the ids of the relations it reads in readRelations. The later
 * steps for columns, constraints, indices, rules and triggers update only those relations, so
 * retrieveTables has to run before them or they find nothing to update. Top-level helpers turn
 * catalog codes, such as trigger bit masks, cascade letters and type kinds, into model values.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.cleanupFamilies
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.postgresbase.introspector.IntroStep
import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries
import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntrospector
import com.intellij.database.dialects.postgresbase.introspector.removeDroppedChildren
import com.intellij.database.dialects.postgresbase.introspector.removeSuffix
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModDatabase
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeStoredTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLocalTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoot
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoutine
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSchema
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSequence
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModView
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema
import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import com.intellij.database.model.families.ModPositioningNamingFamily
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.PgDataTypeSubKind
import com.intellij.database.model.properties.PgVolatilityKind
import com.intellij.database.script.CompositeText
import com.intellij.openapi.project.Project
import gnu.trove.TLongHashSet
import org.jetbrains.dekaf.core.DBTransaction
import java.util.EnumSet

/**
 * Copies a sequence row's numbers into the model, storing each value that equals its default as
 * null. For example, min 1, next 5, inc 1 and max Long.MAX_VALUE give SequenceIdentity.of(null, 5,
 * null, null).
 */
internal fun assignSequenceParams(sequence: PgGPlumBaseModSequence, s: PgGPlumBaseIntroQueries.OneSequence) {
  // A row without a minimum leaves all of the sequence's parameters untouched, including cycle,
  // cache size and data type.
  if (s.min_value == null) return
  val next = s.next_value.orNullIf(1)
  val min = s.min_value.orNullIf(1)
  val max = s.max_value.orNullIf(Long.MAX_VALUE)
  val inc = s.inc_value.orNullIf(1)

  sequence.sequenceIdentity = SequenceIdentity.of(min, next, inc, max)
  sequence.isCycled = s.cycle_option
  // A missing cache size is stored as 1.
  sequence.cacheSize = s.cache_size ?: 1
  sequence.dataType = s.data_type
}

/**
 * Maps null, or a value equal to the given default, to null, so that only non-default values are
 * kept.
 */
private fun Long?.orNullIf(defaultVal: Long): Long? = if (this == null || this == defaultVal) null else this

/**
 * Reads the event bits of a trigger mask: 4 is INSERT, 8 is DELETE and 16 is UPDATE. For example,
 * 20 (4 + 16) gives INSERT and UPDATE, and 0 gives an empty set.
 */
internal fun makeTrigEvents(bits: Byte): Set<TrigEvent> {
  val events = EnumSet.noneOf(TrigEvent::class.java)

  if ((4 and bits.toInt()) != 0) {
    events.add(TrigEvent.INSERT)
  }
  if ((8 and bits.toInt()) != 0) {
    events.add(TrigEvent.DELETE)
  }
  if ((16 and bits.toInt()) != 0) {
    events.add(TrigEvent.UPDATE)
  }

  return events
}

/**
 * Maps a foreign key action letter to a cascade rule; any letter not listed, including an
 * unexpected one, becomes no_action.
 */
internal fun cascadeRule(c: Char): CascadeRule {
  when (c) {
    'c' -> return CascadeRule.cascade
    'd' -> return CascadeRule.set_default
    'n' -> return CascadeRule.set_null
    'r' -> return CascadeRule.restrict
    else -> return CascadeRule.no_action
  }
}

/**
 * The introspector of PostgreSQL and Greenplum: what both catalogs have (types, tables, columns, constraints,
 * indices, rules, triggers, routines, sequences, extensions).
 */
abstract class PgGPlumIntrospectorBase(dbms: Dbms, project: Project, modelFactory: ModelFactory)
  : PgBaseIntrospector<PgGPlumBaseModRoot, PgGPlumBaseDatabase, PgGPlumBaseSchema>(dbms, project, modelFactory) {

  /**
   * Each concrete dialect supplies its own query set, and every performQuery call below uses it.
   */
  abstract override val queries: PgGPlumBaseIntroQueries

  /**
   * Each introspection pass gets a fresh lister, so the current database name is read again every
   * time.
   */
  override fun createDatabaseLister(): DatabaseLister<*, *> = PgGPlumDatabaseLister()

  /**
   * Lists the databases, the connection's own first (it is the current one).
   */
  inner class PgGPlumDatabaseLister : DatabaseLister<PgBaseIntroQueries.IdNameCommentOwner, PgGPlumBaseModDatabase>() {
    // The name of the connection's database. listDatabases sets it and applyDatabase compares
    // against it, so listDatabases must be called first.
    private var current: String? = null

    override fun listDatabases(tran: DBTransaction): List<PgBaseIntroQueries.IdNameCommentOwner> {
      current = performQuery(tran, queries.sessionInfo)?.database_name
      // sortedBy is stable, so the current database moves to the front and the others keep the
      // query's order. For example, [a, cur, b] becomes [cur, a, b].
      return performQuery(tran, queries.listDatabases).sortedBy { if (it.name == current) 0 else 1 }
    }

    override fun applyDatabase(databases: ModNamingIdentifyingFamily<*>, db: PgBaseIntroQueries.IdNameCommentOwner): PgGPlumBaseModDatabase {
      // Checked before renew adds the database, so the flag is true only while the first database
      // of a fresh model is being applied.
      val wasEmpty = databases.isEmpty
      val database = renew(databases, db.id, db.name)
      database.comment = db.comment
      database.owner = db.ownerName
      database.stateNumber = db.state_number
      val isCurrent = db.name == current
      database.setCurrent(isCurrent)
      // The current database is sorted first, so in a fresh model it is the first one applied and
      // becomes visible; databases applied later keep their visibility.
      if (wasEmpty && isCurrent) database.setVisible(true)
      return database
    }
  }

  /**
   * Reads a database's schemas and extensions.
   */
  open inner class PgGPlumBaseDatabaseRetriever<MD : PgGPlumBaseModDatabase>(transaction: DBTransaction, database: PgGPlumBaseDatabase)
    : PgBaseDatabaseRetriever<PgGPlumBaseDatabase, MD>(transaction, database) {

    override fun retrieveObjects() {
      // The base retriever reads the schemas first; the extensions are read after them.
      super.retrieveObjects()
      retrieveExtensions()
    }

    private fun retrieveExtensions() {
      val extensions = performQuery(queries.retrieveExtensions)
      inDatabase { db ->
        cleanupFamilies(db.extensions) {
          for (e in extensions) {
            val extension = db.extensions.renew(e.id, e.name)
            extension.stateNumber = e.state_number
            extension.version = e.version
            extension.schemaId = e.schema_id
            extension.schemaName = e.schema_name
            extension.availableUpdates = e.available_updates.toList()
          }
        }
        // Sorted after the renewals, because renew may add new extensions in query order.
        db.extensions.sort()
      }
    }
  }

  /**
   * Reads a schema of PostgreSQL or Greenplum.
   */
  open inner class PgGPlumBaseSchemaRetriever<MS : PgGPlumBaseModSchema>(transaction: DBTransaction, schema: PgGPlumBaseSchema)
    : PgBaseSchemaRetriever<MS>(transaction, schema) {

    /**
     * The ids of the relations read in this pass (all of the schema's, or the changed ones in an incremental pass):
     * their columns, constraints, indices, rules and triggers are read again.
     */
    private val readRelations = TLongHashSet()

    /**
     * Appends this dialect's six steps to the base retriever's steps. Each step carries its own
     * priority value.
     */
    override fun steps(): List<IntroStep> = super.steps() + listOf(
      PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure(this),
      PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure2(this),
      PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure3(this),
      PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure4(this),
      PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure5(this),
      PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure6(this),
    )

    override fun removeDroppedObjects(schema: MS, ids: TLongHashSet) {
      super.removeDroppedObjects(schema, ids)
      // Sequence ids are checked as well, since sequences are a family of the schema that the base
      // retriever does not list.
      removeDroppedChildren(ids, schema.sequences)
    }

    /**
     * The schema's table, view (or another relation of the kind letter; 0 for any kind) of the id.
     */
    open fun getTableOrView(schema: MS, kind: Char, id: Long): PgGPlumBaseModLikeStoredTable? {
      // The letters 'r' and 'p' look only in tables, 'v' only in views, and 0 looks in tables
      // first, then in views. Any other letter gives null.
      if (kind == '\u0000' || kind == 'r' || kind == 'p') schema.tables.getByObjectId(id)?.let { return it }
      if (kind == '\u0000' || kind == 'v') schema.views.getByObjectId(id)?.let { return it }
      return null
    }

    /**
     * The families of the schema's relations.
     */
    protected open fun relationFamilies(schema: MS): List<ModNamingIdentifyingFamily<out PgGPlumBaseModLikeStoredTable>> =
      listOf(schema.tables, schema.views)

    /**
     * Formats the ids as an array literal. For example, ids 16384 and 16390 give "{16384,16390}",
     * and no ids give "{}".
     */
    private fun readRelationIds(): String = readRelations.toArray().joinToString(",", "{", "}")

    /**
     * Puts the relations read in this pass among the query parameters (`:table_ids`) of the queries of their parts.
     */
    private fun prepareRelationParameters() {
      // Takes a snapshot of readRelations at the time of the call, so it has to run after
      // retrieveTables has filled the set.
      queryParameters["table_ids"] = readRelationIds()
    }

    override fun retrieveTypes() {
      updateDetails("types")
      val types = performQuery(queries.retrieveTypes)
      val attributes = performQuery(queries.retrieveTypeAttributes).groupBy { it.type_id }
      inSchema { s ->
        val families = if (incremental) emptyArray() else arrayOf(s.defTypes)
        cleanupFamilies(*families) {
          for (t in types) {
            val type = s.defTypes.renew(t.type_id, t.type_name)
            type.stateNumber = t.state_number
            type.owner = t.ownerName
            type.subKind = typeSubKind(t.type_kind)
            // Only domains ('d') keep a definition, which is their base type; every other kind
            // gets null.
            type.definition = if (t.type_kind == 'd') t.base_type else null
            type.isNotNull = t.not_null
            type.defaultExpression = t.default_expression
            // The attribute family is always cleaned, in full and incremental passes alike, so
            // each type's attributes are rebuilt from the current rows.
            cleanupFamilies(type.attributes) {
              for (a in attributes[t.type_id].orEmpty()) {
                val attribute = type.attributes.renewAt(a.position, a.name)
                // A null attribute type becomes an empty type text rather than being skipped.
                attribute.dataType = DataTypeFactory.of(a.data_type ?: "")
              }
            }
          }
        }
        s.defTypes.sort()
      }
    }

    override fun retrieveTables() {
      updateDetails("tables and views")
      val all = performQuery(queries.retrieveTables)
      inSchema { s ->
        // an incremental pass reads again the relations changed since the previous one, and those whose parts are
        // not the ones the model has (a dropped constraint leaves no changed row behind)
        val tables = if (incremental) all.filter { t -> t.state_number >= schema.introspectionStateNumber || partsChanged(s, t) } else all
        // Every relation in the chosen list is recorded, including relations that are new to the
        // model; the part steps later read only these ids.
        tables.forEach { readRelations.add(it.table_id) }
        if (incremental) updateStatus("introspecting schema ${schema.name}: ${tables.size} of ${all.size} relations changed", null)
        // In an incremental pass no relation family is cleaned, so relations that are absent from
        // the filtered list stay in the model.
        val families = if (incremental) emptyArray() else relationFamilies(s).toTypedArray()
        cleanupFamilies(*families) {
          for (t in tables) applyRelation(s, t)
        }
        // Both families are sorted even in an incremental pass, because renew may have added new
        // relations.
        relationFamilies(s).forEach { it.sort() }
      }
      // Runs outside inSchema and after the loop above, so the parameter holds every relation id
      // recorded in this pass.
      prepareRelationParameters()
    }

    private fun partsChanged(schema: MS, t: PgBaseIntroQueries.OneTable): Boolean {
      // A relation the model does not have yet counts as changed, so it is read.
      val relation = getTableOrView(schema, t.table_kind, t.table_id) ?: return true
      // Compares the number of parts the model holds with the catalog's count. For example, 3
      // columns, 1 key and 1 index give 5; a catalog count of 4 means something was dropped, so
      // the relation is read again.
      return PARTS.sumOf { relation.familyOf(it)?.size() ?: 0 } != t.children
    }

    /**
     * Puts a relation row into the schema's family of its kind (tables and partitioned tables, views).
     */
    protected open fun applyRelation(schema: MS, t: PgBaseIntroQueries.OneTable) {
      // Rows of any kind other than 'r', 'p' or 'v' are left out of the model, although
      // retrieveTables still records their ids in readRelations.
      when (t.table_kind) {
        'r', 'p' -> {
          val table = schema.tables.renew(t.table_id, t.table_name)
          table.stateNumber = t.state_number
          table.owner = t.ownerName
          // Only persistence 't' marks a table as temporary; any other value clears the flag.
          table.isTemporary = t.persistence == 't'
          table.setAncestorIds(*t.ancestors)
          table.successorIds = t.successors.toSet()
          applyTable(table, t)
        }
        'v' -> {
          val view = schema.views.renew(t.table_id, t.table_name)
          view.stateNumber = t.state_number
          view.owner = t.ownerName
          applyView(view, t)
        }
      }
    }

    /**
     * Does nothing here. A dialect overrides it to fill the table fields of its own.
     */
    protected open fun applyTable(table: PgGPlumBaseModLocalTable, t: PgBaseIntroQueries.OneTable) {
    }

    /**
     * Does nothing here. A dialect overrides it to fill the view fields of its own.
     */
    protected open fun applyView(view: PgGPlumBaseModView, t: PgBaseIntroQueries.OneTable) {
    }

    override fun retrieveColumns() {
      updateDetails("columns")
      // The columns are grouped by relation id, so each relation looks up only its own rows.
      val columns = performQuery(queries.retrieveColumns).groupBy { it.table_id }
      inSchema { s ->
        for (family in relationFamilies(s)) {
          for (table in family) {
            // Relations not read in this pass keep the columns they already have.
            if (!readRelations.contains(table.objectId)) continue
            val rows = columns[table.objectId].orEmpty()
            val tableColumns = table.columns
            cleanupFamilies(tableColumns) {
              for (c in rows) {
                // Columns are renewed by position, which is why the family is cast to its
                // positioning form. A renamed column at the same position therefore updates in
                // place.
                val column = (tableColumns as ModPositioningNamingFamily<*>).renewAt(c.column_position, c.column_name) as PgGPlumBaseModLikeColumn
                column.stateNumber = c.state_number
                // A null type text becomes an empty type.
                column.dataType = DataTypeFactory.of(c.type_text ?: "")
                column.isNotNull = c.not_null
                applyColumn(column, c)
              }
            }
            tableColumns.sort()
          }
        }
      }
    }

    /**
     * Fills what a column of the kind has beyond its type and nullability.
     */
    protected open fun applyColumn(column: PgGPlumBaseModLikeColumn, c: PgBaseIntroQueries.OneColumn) {
      // Type id, default and inheritance are filled only for columns of this kind; other columns
      // keep only the common fields set above.
      if (column is PgGPlumBaseModTableColumn) {
        column.typeId = c.type_id
        column.defaultExpression = c.default_expression
        column.isInherited = c.inherited
      }
      if (column is PgGPlumBaseModLocalTableColumn) {
        column.belongingSequenceName = c.sequence_name
      }
    }

    override fun retrieveConstraints() {
      updateDetails("keys, foreign keys and checks")
      val constraints = performQuery(queries.retrieveConstraints).groupBy { it.table_id }
      inSchema { s ->
        for (table in s.tables) {
          if (!readRelations.contains(table.objectId)) continue
          // The three constraint families are cleaned together, so a table that is reread and has
          // no constraint rows ends up with all three empty.
          cleanupFamilies(table.keys, table.foreignKeys, table.checks) {
            for (c in constraints[table.objectId].orEmpty()) applyConstraint(table, c)
          }
          table.keys.sort()
          table.foreignKeys.sort()
          table.checks.sort()
        }
      }
    }

    private fun applyConstraint(table: PgGPlumBaseModLocalTable, c: PgBaseIntroQueries.OneConstraint) {
      // 'p' and 'u' become keys, 'f' a foreign key and 'c' a check; rows with any other letter are
      // skipped.
      when (c.con_kind) {
        'p', 'u' -> {
          val key = table.keys.renew(c.con_id, c.con_name)
          key.stateNumber = c.state_number
          // Primary and unique keys share one family and differ only in this flag.
          key.isPrimary = c.con_kind == 'p'
          key.colNames = c.col_names.toList()
          key.underlyingIndexName = c.index_name
          key.isDeferrable = c.is_deferrable
          key.isInitiallyDeferred = c.is_init_deferred
        }
        'f' -> {
          val fk = table.foreignKeys.renew(c.con_id, c.con_name)
          fk.stateNumber = c.state_number
          fk.colNames = c.col_names.toList()
          fk.refTableId = c.ref_table_id
          fk.refSchemaName = c.ref_schema_name
          fk.refTableName = c.ref_table_name
          fk.refColPositions = c.ref_col_positions.toList()
          fk.refColNames = c.ref_col_names.toList()
          fk.onUpdate = cascadeRule(c.on_update)
          fk.onDelete = cascadeRule(c.on_delete)
          fk.isDeferrable = c.is_deferrable
          fk.isInitiallyDeferred = c.is_init_deferred
        }
        'c' -> {
          val check = table.checks.renew(c.con_id, c.con_name)
          check.stateNumber = c.state_number
          check.colNames = c.col_names.toList()
          check.predicate = c.predicate
        }
      }
    }

    override fun retrieveRoutines() {
      updateDetails("routines")
      val routines = performQuery(queries.retrieveRoutines)
      inSchema { s ->
        val families = if (incremental) emptyArray() else arrayOf(s.routines)
        cleanupFamilies(*families) {
          for (r in routines) applyRoutine(s.routines.renew(r.id, r.name), r)
        }
        s.routines.sort()
      }
    }

    private fun applyRoutine(routine: PgGPlumBaseModRoutine, r: PgBaseIntroQueries.OneRoutine) {
      routine.stateNumber = r.state_number
      routine.owner = r.ownerName
      // Only kind 'p' is a procedure; every other kind is stored as a function.
      routine.routineKind = if (r.kind == 'p') DasRoutine.Kind.PROCEDURE else DasRoutine.Kind.FUNCTION
      routine.languageName = r.language
      routine.isReturnsSet = r.returns_set
      routine.argumentsDefinition = r.arguments_definition
      routine.resultsDefinition = r.result_definition
      // Any letter other than 'i' or 's', including an unexpected one, is stored as VOLATILE.
      routine.volatilityKind = when (r.volatility) {
        'i' -> PgVolatilityKind.IMMUTABLE
        's' -> PgVolatilityKind.STABLE
        else -> PgVolatilityKind.VOLATILE
      }
      routine.isStrict = r.is_strict
      routine.isSecurityDefiner = r.is_security_definer
      routine.isLeakproof = r.is_leakproof
      routine.cost = r.cost.toFloat()
      routine.configurationParameters = r.config.toList()
      cleanupFamilies(routine.arguments) {
        for (i in r.arg_types.indices) {
          // When there are fewer modes than argument types, or none at all, the missing ones
          // default to "i", which is IN.
          val mode = r.arg_modes.getOrNull(i) ?: "i"
          // a table function's result columns are its results, not arguments to pass
          val direction = when (mode) {
            "o" -> DasArgument.Direction.OUT
            "b" -> DasArgument.Direction.INOUT
            "t" -> DasArgument.Direction.RESULT
            else -> DasArgument.Direction.IN
          }
          // Arguments take positions starting at 1, and position 0 is kept for the return value.
          // An empty argument name is stored as null.
          val argument = routine.arguments.renewAt((i + 1).toShort(), r.arg_names.getOrNull(i)?.ifEmpty { null })
          argument.argumentDirection = direction
          argument.dataType = DataTypeFactory.of(r.arg_types[i])
        }
        // A return entry is added only for a non-procedure that has a return type and no "t"
        // argument. For example, f(a int) returns int gives an IN int at position 1 and a RETURN
        // int at position 0; a function with "t" arguments gets none.
        if (r.kind != 'p' && r.return_type != null && !r.arg_modes.contains("t")) {
          val result = routine.arguments.renewAt(0.toShort(), null)
          result.argumentDirection = DasArgument.Direction.RETURN
          result.dataType = DataTypeFactory.of(r.return_type!!)
        }
      }
      routine.arguments.sort()
    }

    /**
     * The query of the schema's sequences: the server's catalog has them from version 10 on (pg_sequence).
     */
    protected open fun sequencesQuery() = queries.retrieveSequences

    /**
     * Works like the other schema families: only a full pass hands the sequences to
     * cleanupFamilies, and the closure renews each row and then sorts the family.
     */
    fun retrieveSequences() {
      updateDetails("sequences")
      val sequences = performQuery(sequencesQuery())
      inSchema { s ->
        val families = if (incremental) emptyArray() else arrayOf(s.sequences)
        cleanupFamilies(*families) {
          PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveSequencesClosure(sequences).invoke(s)
        }
      }
    }

    fun retrieveEnumLabels() {
      updateDetails("enum labels")
      val labels = performQuery(queries.retrieveEnumLabels)
      inSchema { s ->
        for (type in s.defTypes) {
          // Types without an entry in the label result keep the labels they already have.
          val typeLabels = labels[type.objectId] ?: continue
          type.setLabels(*typeLabels)
        }
      }
    }

    fun retrieveIndices() {
      updateDetails("indices")
      // Grouped by table id; only tables read in this pass are visited, and views get no indices.
      val indices = performQuery(queries.retrieveIndices).groupBy { it.table_id }
      inSchema { s ->
        for (table in s.tables) {
          if (!readRelations.contains(table.objectId)) continue
          cleanupFamilies(table.indices) {
            for (i in indices[table.objectId].orEmpty()) applyIndex(table, i)
          }
          table.indices.sort()
        }
      }
    }

    private fun applyIndex(table: PgGPlumBaseModLocalTable, i: PgGPlumBaseIntroQueries.OneIndex) {
      val index = table.indices.renew(i.index_id, i.index_name)
      index.stateNumber = i.state_number
      index.isUnique = i.is_unique
      index.isPrimary = i.is_primary
      index.condition = i.condition
      // Parses a space-separated list of column positions. For example, " 2 0 1 " gives [2, 0, 1],
      // and a null list gives an empty one.
      val positions = i.column_positions?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }?.map { it.toInt() }.orEmpty()
      val options = i.column_options?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }?.map { it.toInt() }.orEmpty()
      val expressions = splitExpressions(i.expressions)
      var expression = 0
      // Position 0 takes the next expression in order, and any other position takes the name of
      // the table column at that position. For example, positions [2, 0] with the expression
      // "lower(name)" give [name of column 2, "lower(name)"]. A missing expression becomes "" and
      // a missing column becomes "#2".
      val names = positions.map { p ->
        if (p == 0) expressions.getOrElse(expression++) { "" }
        else table.columns.firstOrNull { it.position.toInt() == p }?.name ?: "#$p"
      }
      index.isFunctionBased = positions.contains(0)
      index.colNames = names
      // bit 1 of a column's option: descending
      index.reverseColNames = names.filterIndexed { n, _ -> i.can_order && (options.getOrElse(n) { 0 } and 1) != 0 }.toSet()
    }

    fun retrieveRules() {
      updateDetails("rules")
      val rules = performQuery(queries.retrieveRules)
      inSchema { s ->
        for (family in relationFamilies(s)) {
          for (table in family) {
            // Only the rules of relations read in this pass are marked, so relations that were not
            // read are left with nothing pending.
            if (readRelations.contains(table.objectId)) table.rules.markChildrenAsSyncPending()
          }
        }
        PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveRulesClosure(this, rules).invoke(s)
        for (family in relationFamilies(s)) {
          // Removes the rules that are still pending after the closure has renewed the ones in the
          // result, across every relation in the families.
          for (table in family) table.rules.removeSyncPendingChildren()
        }
      }
    }

    fun retrieveRulesSources() {
      // Does nothing when sources are not being read.
      if (!withSources) return
      updateDetails("rule sources")
      val sources = performQuery(queries.retrieveRuleSources)
      // The closure finds rules by id and skips any it cannot find, so it only fills rules that
      // retrieveRules has put into the model.
      model.writeSources(PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveRulesSourcesInlinedWriteSourcesClosure(this, sources))
    }

    fun retrieveTriggers() {
      updateDetails("triggers")
      val triggers = performQuery(queries.retrieveTriggers)
      inSchema { s ->
        for (family in relationFamilies(s)) {
          for (table in family) {
            if (readRelations.contains(table.objectId)) table.triggers.markChildrenAsSyncPending()
          }
        }
        PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveTriggersClosure(this, triggers).invoke(s)
        for (family in relationFamilies(s)) {
          for (table in family) table.triggers.removeSyncPendingChildren()
        }
      }
    }

    override fun retrieveSources() {
      updateDetails("sources")
      val views = performQuery(queries.retrieveViewSources)
      val routines = performQuery(queries.retrieveRoutineSources)
      val triggers = performQuery(queries.retrieveTriggerSources)
      // All three queries run before writeSources, and the writes happen inside the schema.
      model.writeSources(Runnable {
        inSchema { s ->
          for (v in views) applyViewSource(s, v)
          for (r in routines) {
            // Routines unknown to the model are skipped, and a null source clears the text.
            s.routines.getByObjectId(r.id)?.sourceText = r.source_text?.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT)
          }
          for (t in triggers) {
            // Kind 0 searches tables and then views. A trigger whose relation or id is unknown is
            // skipped.
            val trigger = getTableOrView(s, '\u0000', t.table_id)?.triggers?.getByObjectId(t.trigger_id) ?: continue
            trigger.sourceText = t.source_text?.toCompositeText(CompositeText.Kind.DECOMPILED_TEXT)
          }
        }
      })
    }

    protected open fun applyViewSource(schema: MS, v: PgBaseIntroQueries.OneSource) {
      val view = schema.views.getByObjectId(v.id) ?: return
      // Trims the view text and drops one trailing semicolon before storing it. For example,
      // "SELECT 1;\n" becomes "SELECT 1".
      view.sourceText = v.source_text?.trim()?.removeSuffix(';')?.toCompositeText(CompositeText.Kind.DECOMPILED_TEXT)
    }

    override fun retrieveComments() {
      updateDetails("comments")
      val comments = performQuery(queries.retrieveSchemaComments)
      // The key joins kind, id and sub id. For example, 'r', 16384 and 2 give "r:16384:2", which
      // is column 2 of relation 16384. When two rows share a key, the later one wins.
      val byKey = comments.associateBy({ "${it.kind}:${it.id}:${it.sub_id}" }, { it.comment })
      // A sub id of 0 refers to the object itself. A missing key gives null, so an object whose
      // comment was removed is cleared.
      fun comment(kind: Char, id: Long, subId: Int = 0) = byKey["$kind:$id:$subId"]
      inSchema { s ->
        for (family in relationFamilies(s)) {
          for (table in family) {
            table.comment = comment('r', table.objectId)
            // Column comments are looked up by the relation's id with the column position as the
            // sub id.
            for (column in table.columns) column.comment = comment('r', table.objectId, column.position.toInt())
            for (trigger in table.triggers) trigger.comment = comment('g', trigger.objectId)
            for (rule in table.rules) rule.comment = comment('u', rule.objectId)
          }
        }
        for (table in s.tables) {
          for (key in table.keys) key.comment = comment('c', key.objectId)
          for (fk in table.foreignKeys) fk.comment = comment('c', fk.objectId)
          for (check in table.checks) check.comment = comment('c', check.objectId)
          // Indices and sequences are looked up under kind 'r', the same kind as relations.
          for (index in table.indices) index.comment = comment('r', index.objectId)
        }
        for (sequence in s.sequences) sequence.comment = comment('r', sequence.objectId)
        for (routine in s.routines) routine.comment = comment('f', routine.objectId)
        for (type in s.defTypes) type.comment = comment('t', type.objectId)
      }
    }
  }
}

/**
 * The kinds of a relation's parts, which the catalog query counts.
 */
private val PARTS = listOf(ObjectKind.COLUMN, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.INDEX, ObjectKind.RULE, ObjectKind.TRIGGER)

/**
 * Maps a type kind letter to its sub kind; any letter not listed becomes NONE.
 */
private fun typeSubKind(kind: Char): PgDataTypeSubKind = when (kind) {
  'b' -> PgDataTypeSubKind.BASE
  'c' -> PgDataTypeSubKind.COMPOSITE
  'd' -> PgDataTypeSubKind.DOMAIN
  'e' -> PgDataTypeSubKind.ENUM
  'p' -> PgDataTypeSubKind.PSEUDO
  'r' -> PgDataTypeSubKind.RANGE
  'm' -> PgDataTypeSubKind.MULTIRANGE
  else -> PgDataTypeSubKind.NONE
}

/**
 * The expressions of a function-based index's expression list (as the server prints it), split at its top-level
 * commas.
 */
internal fun splitExpressions(text: String?): List<String> {
  // Null, empty or blank text gives an empty list.
  if (text.isNullOrBlank()) return emptyList()
  val result = ArrayList<String>()
  var depth = 0
  var quoted = false
  var start = 0
  for ((i, c) in text.withIndex()) {
    when {
      // A quote toggles the quoted state, and while it is set every other character is ignored, so
      // commas and parentheses inside literals do not split the text.
      c == '\'' -> quoted = !quoted
      quoted -> {}
      c == '(' -> depth++
      c == ')' -> depth--
      c == ',' && depth == 0 -> {
        result.add(text.substring(start, i).trim())
        start = i + 1
      }
    }
  }
  // The text after the last top-level comma is always added, so non-blank text gives at least one
  // entry.
  result.add(text.substring(start).trim())
  return result
}
