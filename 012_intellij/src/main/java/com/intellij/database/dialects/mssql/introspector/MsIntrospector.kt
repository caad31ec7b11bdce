/*
 * Reads SQL Server catalogs into the database model. The lister lists the databases, with the
 * current one first. A database retriever binds the CATALOG parameter to that database and checks
 * its fingerprint before reading its schema list. A schema retriever then reads objects, columns,
 * checks, indices and triggers in that fixed order, applying each result inside inSchema. The
 * top-level helpers turn raw catalog values (type ids, expressions, trigger event bits, type
 * sizes, cascade codes) into model values and decide which elements support the outdated check.
 */
package com.intellij.database.dialects.mssql.introspector

import com.google.common.collect.ImmutableSet
import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseMultiDatabaseIntrospector
import com.intellij.database.dialects.mssql.model.MsDatabase
import com.intellij.database.dialects.mssql.model.MsModDatabase
import com.intellij.database.dialects.mssql.model.MsModIndex
import com.intellij.database.dialects.mssql.model.MsModLikeTable
import com.intellij.database.dialects.mssql.model.MsModRoot
import com.intellij.database.dialects.mssql.model.MsModSchema
import com.intellij.database.dialects.mssql.model.MsSchema
import com.intellij.database.introspection.CollectionAggregator
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.introspection.LongIdName
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import org.jetbrains.dekaf.core.DBTransaction
import com.intellij.database.dialects.mssql.generator.MsNamingService
import com.intellij.database.dialects.mssql.model.MsKey
import com.intellij.database.dialects.mssql.model.MsModCustomType
import com.intellij.database.dialects.mssql.model.MsModSchemaObject
import com.intellij.database.dialects.mssql.model.MsSchemaObject
import com.intellij.database.dialects.mssql.model.MsTable
import com.intellij.database.dialects.mssql.model.MsTableType
import com.intellij.database.model.DataType
import com.intellij.database.model.LengthUnit
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.DataTypeFactory
import java.util.Date
import java.util.EnumSet
import java.util.regex.Pattern

/**
 * Reuses a custom type in three steps: one whose typeId matches is renamed; otherwise one found by
 * name whose typeId is still 0 takes the new typeId; otherwise a new one is created with both
 * values. The first two cases clear the sync-pending mark; the created one is not touched here.
 */
internal fun <T: MsModCustomType> renewType(family: ModNamingFamily<out T>, typeId: Int, name: String): T {
  val byId: MsModCustomType? = family.find { t -> t.typeId == typeId }
  byId?.name = name
  if (byId != null) {
    byId.resetSyncPending()
    return byId as T
  }
  var byName: MsModCustomType? = family.get(name)
  if (byName != null && byName.typeId == 0) {
    byName.typeId = typeId
    byName.resetSyncPending()
    return byName as T
  }
  byName = family.createNewOne()
  byName.typeId = typeId
  byName.name = name
  return byName
}

/**
 * Returns the first key whose columns match names according to MsKey.areColNames, or null when no
 * key matches.
 */
internal fun MsTable.findKeyByColumns(names: List<String>): MsKey? = keys.firstOrNull { (it as MsKey).areColNames(names) }
internal fun normalizePredicateExpression(expression: String?) = normalizeExpression(expression)
/**
 * Matches a parenthesized unsigned integer or decimal, e.g. (42) or (0.5); a sign or a space
 * inside, as in (-1) or ( 1 ), gives no match.
 */
private val MUFFLED_WORDS: Pattern = Pattern.compile("\\(\\d+(\\.\\d+)?\\)", Pattern.CASE_INSENSITIVE)

// strips outer parentheses and unwraps parenthesized numbers like (1) or (1.5)
internal fun normalizeExpression(expression: String?): String? {
  // Null, empty and all-whitespace input give null.
  if (expression == null || expression.isEmpty()) return null
  var exp = expression.trim { it <= ' ' }
  if (exp.isEmpty()) return null
  val n = exp.length
  // Only one outer pair is removed, and the n > 2 check leaves "()" as it is.
  if (n > 2 && exp[0] == '(' && exp[n - 1] == ')') {
    exp = exp.substring(1, n - 1).trim { it <= ' ' }
  }
  var m = MUFFLED_WORDS.matcher(exp)
  // Each pass splices out the parentheses of the first match and re-scans the new string from the
  // start, so nested numbers lose one layer per pass: "a+((2))" becomes "a+(2)" and then "a+2".
  // The loop ends when no match is left or fewer than three characters remain.
  while (exp.length >= 3 && m.find()) {
    val p1 = m.start()
    val p2 = m.end()
    exp = (exp.substring(0, p1) + exp.substring(p1 + 1, p2 - 1) + exp.substring(p2)).trim { it <= ' ' }
    m = MUFFLED_WORDS.matcher(exp)
  }
  return exp
}

/**
 * Bit 1 gives INSERT, bit 2 UPDATE and bit 4 DELETE; other bits are ignored, so 5 gives {INSERT,
 * DELETE} and 0 gives an empty set.
 */
internal fun unpackEvents(e: Byte): Set<TrigEvent> {
  val events = EnumSet.noneOf(TrigEvent::class.java)
  if (e.toInt() and 0b0001 != 0) events.add(TrigEvent.INSERT)
  if (e.toInt() and 0b0010 != 0) events.add(TrigEvent.UPDATE)
  if (e.toInt() and 0b0100 != 0) events.add(TrigEvent.DELETE)
  return events
}

/**
 * Both timestamps are copied as given, nulls included.
 */
internal fun MsModSchemaObject.setCreatedAndModifiedTimestamps(createdTimestamp: Date?, modifiedTimestamp: Date?) {
  this.createdTimestamp = createdTimestamp
  this.modifiedTimestamp = modifiedTimestamp
}

private const val ALIAS_TYPE_KIND: Byte = 1
private const val TABLE_TYPE_KIND: Byte = 2

/**
 * Builds the value bound to the CATALOG query parameter: the database name scripted by
 * MsNamingService, followed by .sys.
 */
internal fun catalogPrefix(database: BasicDatabase): String {
  return MsNamingService.nameToScript(database.name, false) + ".sys"
}

/**
 * Ignoring case and surrounding whitespace, the pattern matches the whole string: two word
 * characters, 2 to 18 non-space characters, a double underscore, then 8 to 16 hex digits.
 */
private val SURROGATE_NAME_PATTERN: Pattern = Pattern.compile("^\\s*\\w{2}\\S{2,18}__[\\dA-F]{8,16}\\s*$", Pattern.CASE_INSENSITIVE)

internal fun detectSurrogateName(name: String?): Boolean {
  return if (name == null) false else SURROGATE_NAME_PATTERN.matcher(name).matches()
}

/**
 * Picks the DataType by name. Null gives UNKNOWN and names outside VARIABLE_TYPES get no size.
 * time, datetime2 and datetimeoffset use scale as a digit count. Other sized types use precision
 * and scale when precision is positive, and a length otherwise.
 */
internal fun makeDataType(typeName: String?, maxLength: Int, precision: Int, scale: Byte): DataType {
  if (typeName == null) return DataType.UNKNOWN else if (!VARIABLE_TYPES.contains(typeName)) {
    return DataTypeFactory.of(typeName)
  } else if (typeName != "time" && typeName != "datetime2" && typeName != "datetimeoffset") {
    // For example, decimal with precision 18 and scale 2 gives a size of 18 with scale 2; a
    // precision of 0 falls through to the length cases.
    if (precision > 0) {
      return DataTypeFactory.of(null, typeName, precision, scale.toInt(), null, null, false, false)
    } else {
      return if (typeName != "char" && typeName != "nchar" && typeName != "varchar" && typeName != "nvarchar" && typeName != "varbinary") {
        // binary takes a positive maxLength, e.g. 16, as its length; 0 or less leaves only the
        // name.
        if (maxLength > 0) {
          DataTypeFactory.of(null, typeName, maxLength, scale.toInt(), null, null, false, false)
        } else DataTypeFactory.of(typeName)
      } else {
        val national = typeName[0] == 'n'
        // maxLength -1 maps to Int.MAX_VALUE; n-prefixed types halve the value, so nvarchar with
        // 200 gives 100 and varchar with 50 stays 50.
        val length = if (maxLength == -1) Int.MAX_VALUE else if (national) maxLength shr 1 else maxLength
        DataTypeFactory.of(null, typeName, length, 0, LengthUnit.CHAR, null, false, false)
      }
    }
  } else {
    // Scale 0 to 6 becomes a digit count, e.g. datetime2 with scale 3 gives 3 digits; any other
    // scale gives size -1 and no unit.
    val size = if (scale >= 0 && scale <= 6) scale.toInt() else -1
    val units = if (size >= 0) LengthUnit.DIGIT else null
    return DataTypeFactory.of(null, typeName, size, 0, units, null, false, false)
  }
}

private val VARIABLE_TYPES: ImmutableSet<String> = ImmutableSet.of("decimal", "numeric", "varbinary", "varchar", "binary", "char", "nvarchar", "nchar", "time", "datetime2", "datetimeoffset")

/**
 * Codes 1, 2 and 3 map to cascade, set null and set default; 0 and every other code give
 * no_action.
 */
internal fun makeCascadeRule(code: Byte): CascadeRule {
  return when(code) {
    1.toByte() -> CascadeRule.cascade
    2.toByte() -> CascadeRule.set_null
    3.toByte() -> CascadeRule.set_default
    else -> CascadeRule.no_action
  }
}

/**
 * Only schema objects that are not table types and have a modified timestamp qualify;
 * Factory.isOutdatedCheckSupported delegates here.
 */
internal fun canCheckOutdated(e: BasicElement): Boolean = e is MsSchemaObject && e !is MsTableType && e.modifiedTimestamp != null

/**
 * The introspector of SQL Server: the server's databases, each database's schemas (read again in full when the database was
 * made anew: its fingerprint changed), and each schema's tables, views and routines with the columns, check constraints,
 * indices and triggers of its tables and views. A database's catalog is read as `${CATALOG}`.
 */
class MsIntrospector(project: Project, modelFactory: ModelFactory)
  : BaseMultiDatabaseIntrospector<MsModRoot, MsDatabase, MsSchema>(Dbms.MSSQL, project, modelFactory) {

  override fun createDatabaseLister(): DatabaseLister<*, *> = MsDatabaseLister()

  /**
   * Lists the server's databases, the session's first (it is the current one).
   */
  private inner class MsDatabaseLister : DatabaseLister<LongIdName, MsModDatabase>() {
    // Set by listDatabases and read by applyDatabase, so listing must run first; while it is null,
    // no database counts as current.
    private var current: String? = null

    override fun listDatabases(tran: DBTransaction): List<LongIdName> {
      current = performQuery(tran, MsIntroQueries.QUERIES.retrieveCurrentDatabase)
      // sortedBy is stable: the current database moves to the front and the rest keep the order
      // the query returned.
      return performQuery(tran, MsIntroQueries.QUERIES.retrieveDatabases).sortedBy { if (it.name == current) 0 else 1 }
    }

    override fun applyDatabase(databases: ModNamingIdentifyingFamily<*>, db: LongIdName): MsModDatabase {
      // Read before renew, which may add the database, so the flag reflects the family as it was
      // before this call.
      val wasEmpty = databases.isEmpty
      val database = renew(databases, db.id, db.name)
      val isCurrent = db.name == current
      database.setCurrent(isCurrent)
      // on the first load the current database is made visible
      if (wasEmpty && isCurrent) database.setVisible(true)
      return database
    }
  }

  override fun DBTransaction.createDatabaseRetriever(database: MsDatabase) = MsDatabaseRetriever(this, database)

  override fun DBTransaction.createSchemaRetriever(schema: MsSchema): AbstractSchemaRetriever<out MsSchema, out BasicModSchema> =
    MsSchemaRetriever(this, schema)

  inner class MsDatabaseRetriever(transaction: DBTransaction, database: MsDatabase)
    : BaseDatabaseRetriever<MsDatabase, MsModDatabase>(transaction, database) {

    init {
      // Binds CATALOG when the retriever is built, before any of its queries run.
      setQueryParameter("CATALOG", catalogPrefix(database))
    }

    /**
     * A database met first takes its fingerprint; one whose fingerprint changed (made anew under the same name) has its
     * schemas' states reset, so each is read again in full.
     */
    override fun checkFingerprint() {
      // A null fingerprint from the query leaves the database unchanged, and so does an equal one.
      val newFingerprint = performQuery(MsIntroQueries.QUERIES.retrieveFingerprint) ?: return
      val old = (database as MsModDatabase).fingerprint
      if (old == newFingerprint) return
      // A first fingerprint and a changed one go to different closures, and each is given the new
      // value.
      inDatabase(if (old == null) MsIntrospectorMsDatabaseRetrieverCheckFingerprintClosure(newFingerprint)
                 else MsIntrospectorMsDatabaseRetrieverCheckFingerprintClosure2(newFingerprint))
    }

    override fun retrieveSchemas() {
      // The base class handles schemas first; after that, the queried schema list is applied
      // inside the database.
      super.retrieveSchemas()
      val scs = performQuery(MsIntroQueries.QUERIES.retrieveSchemas)
      inDatabase(MsIntrospectorMsDatabaseRetrieverRetrieveSchemasClosure(this, scs))
    }
  }

  inner class MsSchemaRetriever(transaction: DBTransaction, schema: MsSchema) : AbstractSchemaRetriever<MsSchema, MsModSchema>(transaction, schema) {
    /**
     * The schema's objects first, then the columns, checks, indices and triggers of its tables and views.
     */
    override fun process() {
      // database!! throws when the schema has no database. Objects are applied before the other
      // steps because later steps work on the tables and views renewed there; the trigger step,
      // for instance, looks tables up by id.
      prepareParameters()
      setQueryParameter("CATALOG", catalogPrefix(schema.database!!))
      updateStatus("Introspecting schema ${schema.name} (completely)", "objects")
      val objects = performQuery(MsIntroQueries.QUERIES.retrieveObjects)
      inSchema { s -> applyObjects(s, objects) }
      updateDetails("columns")
      val cols = performQuery(MsIntroQueries.QUERIES.retrieveColumns)
      inSchema(MsIntrospectorMsSchemaRetrieverProcessColumnsClosure(cols, HashSet<MsModLikeTable>()))
      updateDetails("check constraints")
      val checks = performQuery(MsIntroQueries.QUERIES.retrieveCheckConstraints)
      inSchema(MsIntrospectorMsSchemaRetrieverProcessCheckConstraintsClosure(checks))
      updateDetails("indices")
      processIndices()
      updateDetails("triggers")
      val triggers = performQuery(MsIntroQueries.QUERIES.retrieveTriggers)
      inSchema(MsIntrospectorMsSchemaRetrieverRetrieveTriggersClosure(triggers))
    }

    /**
     * Tables and views (types U, V) and routines (P, FN, IF, TF); others of the schema's objects are not read here.
     */
    private fun applyObjects(s: MsModSchema, objects: List<MsIntroQueries.OneObject>) {
      // Every table, view and routine is marked pending before the loop, and whatever is still
      // pending afterwards is removed, so objects missing from the query result leave the model.
      s.tables.markChildrenAsSyncPending()
      s.views.markChildrenAsSyncPending()
      s.routines.markChildrenAsSyncPending()
      for (o in objects) {
        // The type code is trimmed before matching, so padded codes still match; a null or
        // unlisted type skips the object and its timestamps.
        val obj = when (o.type?.trim()) {
          "U" -> s.tables.renew(o.object_id, o.name)
          "V" -> s.views.renew(o.object_id, o.name)
          "P" -> s.routines.renew(o.object_id, o.name).also { it.setRoutineKind(DasRoutine.Kind.PROCEDURE) }
          "FN", "IF", "TF" -> s.routines.renew(o.object_id, o.name).also { it.setRoutineKind(DasRoutine.Kind.FUNCTION) }
          else -> continue
        }
        obj.setCreatedAndModifiedTimestamps(o.create_date, o.modify_date)
      }
      s.tables.removeSyncPendingChildren()
      s.views.removeSyncPendingChildren()
      s.routines.removeSyncPendingChildren()
    }

    private fun processIndices() {
      val inds = performQuery(MsIntroQueries.QUERIES.retrieveIndices)
      // Shared by both closures and keyed by MsMinorIdentity, the same key the column rows below
      // are grouped under.
      val indices = HashMap<MsMinorIdentity, MsModIndex>()
      inSchema(MsIntrospectorMsSchemaRetrieverProcessIndicesClosure(inds, indices))
      // the key columns in their order, the included ones, and the descending ones
      val colsA = CollectionAggregator { ArrayList() }
      val colsI = CollectionAggregator { ArrayList() }
      val colsR = CollectionAggregator { LinkedHashSet() }
      // Example: for object 7, index 1, rows with key column a, descending key column b and
      // included column c give colsA [a, b], colsR {b} and colsI [c]. List order follows row
      // order, and a descending column also appears in colsA or colsI.
      for (c in performQuery(MsIntroQueries.QUERIES.retrieveIndexColumns)) {
        val key = MsMinorIdentity(c.object_id, c.index_position)
        if (c.is_included) colsI.add(key, c.column_name) else colsA.add(key, c.column_name)
        if (c.is_descending) colsR.add(key, c.column_name)
      }
      inSchema(MsIntrospectorMsSchemaRetrieverProcessIndicesClosure2(colsA, indices, colsI, colsR))
    }
  }

  class Factory : DBIntrospector.Factory {
    /**
     * Holds the per-kind version numbers that getVersion reports.
     */
    object VERSION : PerObjectVersion()

    override fun getVersion(kind: ObjectKind): Int = VERSION[kind]

    /**
     * Every server version is accepted.
     */
    override fun isSupported(version: Version): Boolean = true

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector =
      MsIntrospector(project, modelFactory)

    override fun isOutdatedCheckSupported(e: BasicElement): Boolean = canCheckOutdated(e)
  }
}
