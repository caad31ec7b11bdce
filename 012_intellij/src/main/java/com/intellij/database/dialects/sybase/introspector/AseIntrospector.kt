/*
 * Reads a Sybase ASE server's catalog into the model. A lister picks the databases, a database
 * retriever reads each database's owners as schemas, and a schema retriever fills each schema in a
 * fixed sequence of query passes. Each pass runs one catalog query and applies its rows inside
 * inSchema, several of them through closure classes that receive the retriever itself. Queries
 * address a database through the CATALOG parameter, which is set from catalogPrefix before a
 * retriever queries. The top-level functions decode raw catalog values: type names and lengths,
 * bit fields, byte arrays of column numbers, and source text split into parts.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.base.introspector.BaseMultiDatabaseIntrospector
import com.intellij.database.dialects.sybase.generator.SybaseNamingService
import com.intellij.database.dialects.sybase.model.AseFunction
import com.intellij.database.dialects.sybase.model.AseModArgument
import com.intellij.database.dialects.sybase.model.AseModForeignKey
import com.intellij.database.dialects.sybase.model.AseModLikeTable
import com.intellij.database.dialects.sybase.model.AseModMajorObject
import com.intellij.database.dialects.sybase.model.AseModSchema
import com.intellij.database.dialects.sybase.model.AseModTable
import com.intellij.database.dialects.sybase.model.AseModTableColumn
import com.intellij.database.dialects.sybase.model.AseModTrigger
import com.intellij.database.dialects.sybase.model.AseProcedureGroup
import com.intellij.database.dialects.sybase.model.AseSchemaObject
import com.intellij.database.dialects.sybase.model.AseTrigger
import com.intellij.database.model.DataType
import com.intellij.database.model.LengthUnit
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.util.Version
import com.intellij.openapi.diagnostic.Logger
import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.sybase.model.AseDatabase
import com.intellij.database.dialects.sybase.model.AseModDatabase
import com.intellij.database.dialects.sybase.model.AseModIndex
import com.intellij.database.dialects.sybase.model.AseModRoot
import com.intellij.database.dialects.sybase.model.AseModRoutine
import com.intellij.database.dialects.sybase.model.AseModSourceAware
import com.intellij.database.dialects.sybase.model.AseSchema
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.introspection.LongIdName
import com.intellij.database.model.DasArgument
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import com.intellij.database.script.CompositeText
import com.intellij.openapi.project.Project
import gnu.trove.TIntHashSet
import org.jetbrains.dekaf.core.DBTransaction
import java.util.concurrent.atomic.AtomicReference

/**
 * Masks for the status fields of catalog rows. The INDEX_ ones are tested against index rows and
 * the COLUMN_ ones against column and argument rows, with BITS1 and BITS2 naming the field each
 * one applies to.
 */
private const val INDEX_BITS1_PRIMARY: Short = 0b100000000000

private const val INDEX_BITS1_CLUSTERED: Short = 0b10000

private const val INDEX_BITS1_UNIQUE: Short = 0b10

private const val INDEX_BITS2_NAME_SURROGATE: Short = 0b1000

private const val INDEX_BITS2_KEY: Short = 0b10

private const val COLUMN_BITS2_COMPUTED: Short = 0b1_0000

private const val COLUMN_BITS2_OUTPUT: Short = 0b10

private const val COLUMN_BITS1_IDENTITY: Short = 0b1000_0000

private const val COLUMN_BITS1_NULLABLE: Short = 0b1000

/**
 * The current database is addressed by its bare owner, dbo. Any other database gets its quoted
 * name as a prefix, so a database named x gives the quoted x followed by .dbo.
 */
private fun catalogPrefix(database: BasicDatabase): String =
  if (database.isCurrent) "dbo" else "${SybaseNamingService.enquoteName(database.name)}.dbo"

/**
 * These types keep their length from the catalog even when the variable flag is false. Any other
 * fixed type gets no length at all.
 */
private val EXACT_LENGTH_TYPES = setOf("char", "nchar", "unichar", "varchar", "nvarchar", "univarchar", "binary",
                                       "float", "numeric", "decimal")

/**
 * The length of a character type is divided by this number to give characters. For example, an
 * nchar of byte length 30 gives 10.
 */
private val CHARACTER_TYPES = mapOf(
  "char" to 1, "varchar" to 1,
  "unichar" to 2, "univarchar" to 2,
  "nchar" to 3, "nvarchar" to 3,
  "sysname" to 1, "longsysname" to 1
)

/**
 * From version 16 on, only unichar and univarchar are divided, here by 2. char, varchar, nchar and
 * nvarchar then take the byte branch of makeDataType and keep their length in bytes.
 */
private val CHARACTER_TYPES_16 = mapOf("unichar" to 2, "univarchar" to 2)

private val TYPE_SUBSTITUTION = mapOf(
  "usmallint" to "unsigned smallint",
  "uint" to "unsigned int",
  "ubigint" to "unsigned bigint"
)

/**
 * True only when the name ends in an underscore plus the id and has more before it. For id 42,
 * "fk_42" gives true, but "_42", "fk42" and a null name give false.
 */
internal fun detectSurrogateName(name: String?, id: Long) = name?.endsWith("_$id")?.and(name.length > "_$id".length) ?: false

/**
 * Only float is remapped: a length of 8 becomes 22, a length of 4 becomes 15, and any other length
 * passes through.
 */
private fun fixFloatPrecision(typeName: String?, length: Int): Int {
  if ("float" == typeName) {
    if (length == 8) return 22
    if (length == 4) return 15
  }
  return length
}

internal fun makeDataType(typeName: String?, length: Int, precision: Short, scale: Short, variable: Boolean, ver: Version): DataType {
  typeName ?: return DataType.UNKNOWN

  val exactLength = EXACT_LENGTH_TYPES.contains(typeName)

  // The first matching branch wins. An empty size, or a fixed type outside EXACT_LENGTH_TYPES,
  // gets no length. A positive precision gives digits with scale. A listed type gives characters
  // when CHARACTER_TYPES maps it and bytes otherwise. For example, varchar of length 20 before
  // version 16 gives 20 CHAR, and float of length 8 gives 22 BYTE.
  var (p, s, u) = when {
    (length == 0 && precision.toInt() == 0) || (!variable && !exactLength) -> {
      Triple(-1, 0, LengthUnit.NONE)
    }
    precision > 0 -> {
      Triple(precision.toInt(), scale.toInt(), LengthUnit.DIGIT)
    }
    exactLength -> {
      val fixes = if (ver.isOrGreater(16)) CHARACTER_TYPES_16  else CHARACTER_TYPES
      val textLength = fixes[typeName]
      if (textLength != null) {
        Triple(length / textLength, 0, LengthUnit.CHAR)
      }
      else {
        Triple(fixFloatPrecision(typeName, length), 0, if (length > 0) LengthUnit.BYTE else LengthUnit.NONE)
      }
    }
    else -> {
      Triple(-1, 0, LengthUnit.NONE)
    }
  }

  // Substitution happens after the size is chosen, so uint is sized as uint and then named
  // unsigned int. Whatever the factory throws is logged and turned into UNKNOWN rather than passed
  // on.
  try {
    val typeText = TYPE_SUBSTITUTION[typeName] ?: typeName
    return DataTypeFactory.of(null, typeText, p, s, u, null, false, false)
  }
  catch (e: Exception) {
    LOG.warn("Failed to handle data type $typeName with length $length precision $precision scale $scale: ${e.message ?: e.javaClass.name}")
    return DataType.UNKNOWN
  }
}

// Reads a little-endian 16-bit value starting at offset.
fun peek16(array: ByteArray, offset: Int) = ((array[offset].toInt() and 0xff) or ((array[offset + 1].toInt() and 0xff) shl 8)).toShort()

/**
 * Positions are looked up by natural position, in the order given. A position with no column, or a
 * column without a real name, is skipped, so the list can come out shorter than the array.
 */
internal fun assignForeignKeyColumns(foreignKey: AseModForeignKey, columnPositions: ShortArray) {
  val table = foreignKey.table

  val names = ArrayList<String>(columnPositions.size)
  for (colIndex in columnPositions.indices) {
    val column = table.columns.getByNaturalPosition(columnPositions[colIndex].toInt()) ?: continue
    val realName = column.realName ?: continue
    names += realName
  }

  foreignKey.colNames = names
}

/**
 * The families are searched in order: tables, then views, functions and procedure groups. The
 * first match wins.
 */
internal fun AseModSchema.findObjectById(objectId: Int): AseModMajorObject? =
  tables.getByObjectId(objectId) ?: views.getByObjectId(objectId)
  ?: functions.getByObjectId(objectId)
  ?: procedureGroups.getByObjectId(objectId)

/**
 * Scans every foreign key of every table, because foreign keys are owned by tables and not kept in
 * a schema-wide index.
 */
private fun AseModSchema.findForeignKeyById(objectId: Int): AseModForeignKey? {
  for (table in tables) {
    for (fk in table.foreignKeys) {
      if (fk.objectId == objectId.toLong()) {
        return fk
      }
    }
  }

  return null
}

/**
 * An existing argument has its sync-pending mark cleared, so a later finish keeps it. Otherwise a
 * new argument is created under the name.
 */
private fun ModFamily<out AseModArgument>.createOrGetByName(name: String): AseModArgument {
  val arg = firstOrNull { it.name == name }
  if (arg != null) {
    arg.resetSyncPending()
  }
  else {
    createNewOne().let {
      it.name = name
      return it
    }
  }
  return arg
}

/**
 * Removes the children still marked sync pending, meaning those no pass renewed, and then sorts
 * the rest. Callers mark the children before a pass and call this after it.
 */
internal fun ModFamily<out BasicModElement>.finish() {
  removeSyncPendingChildren()
  sort()
}

/**
 * A null event is ignored and a duplicate leaves the set unchanged. Otherwise a new set is
 * assigned instead of changing the old one.
 */
private fun AseModTrigger.addEvent(event: TrigEvent?) {
  if (event == null) return
  val oldEvents = events
  if (oldEvents.isEmpty()) {
    events = setOf(event)
  }
  else {
    if (!oldEvents.contains(event)) {
      events = oldEvents + event
    }
  }
}

/**
 * Any kind code other than 'T' or 'V' gives null, and the caller then skips the row.
 */
private fun AseModSchema.findTableOrView(code: Char, id: Int): AseModLikeTable? = when (code) {
    'T' -> tables.getByObjectId(id)
    'V' -> views.getByObjectId(id)
    else -> null
}

private val SYBASE_INTERNAL_REMARK_PATTERN = "^/\\*[^/]+?\\*/\\s*$".toRegex()

private fun joinSourceTextParts(text1: String?, text2: String?) = when {
  text1 == null -> text2
  text2 == null -> text1
  SYBASE_INTERNAL_REMARK_PATTERN.matches(text1) && text2.startsWith("CREATE") -> "$text1\n$text2"
  else -> text1 + text2
}

private val LOG = Logger.getInstance(BaseMultiDatabaseIntrospector::class.java)

/**
 * Excludes functions, procedure groups and triggers, and any schema object whose state number is
 * -1.
 */
private fun canCheckOutdated(e: BasicElement) =
  e is AseSchemaObject && e !is AseFunction && e !is AseProcedureGroup && e !is AseTrigger && e.stateNumber != -1

/**
 * The introspector of Sybase ASE: the server's databases, each database's owners (its schemas), and each schema's
 * tables, views, functions and procedure groups with their columns and arguments, defaults, indices and keys, foreign
 * keys, check constraints, triggers and (as the options ask) sources. A database's catalog is read as `${CATALOG}`.
 */
class SybaseIntrospector(project: Project, modelFactory: ModelFactory)
  : BaseMultiDatabaseIntrospector<AseModRoot, AseDatabase, AseSchema>(Dbms.SYBASE, project, modelFactory) {

  override fun createDatabaseLister(): DatabaseLister<*, *> = AseDatabaseLister()

  /**
   * Lists the server's databases, the session's first (it is the current one).
   */
  private inner class AseDatabaseLister : DatabaseLister<LongIdName, AseModDatabase>() {
    // Set by listDatabases and read by applyDatabase, so listing has to come first.
    private var current: String? = null

    override fun listDatabases(tran: DBTransaction): List<LongIdName> {
      current = performQuery(tran, AseIntroQueries.QUERIES.retrieveCurrentDatabase)
      // sortedBy is stable, so the current database moves to the front and the others keep the
      // query's order.
      return performQuery(tran, AseIntroQueries.QUERIES.retrieveDatabases).sortedBy { if (it.name == current) 0 else 1 }
    }

    override fun applyDatabase(databases: ModNamingIdentifyingFamily<*>, db: LongIdName): AseModDatabase {
      // Read before renew, which adds to the family, so that an empty family marks the first load.
      val wasEmpty = databases.isEmpty
      val database = renew(databases, db.id, db.name)
      val isCurrent = db.name == current
      database.setCurrent(isCurrent)
      // on the first load the current database is made visible
      if (wasEmpty && isCurrent) database.setVisible(true)
      return database
    }
  }

  override fun DBTransaction.createDatabaseRetriever(database: AseDatabase) = AseDatabaseRetriever(this, database)

  override fun DBTransaction.createSchemaRetriever(schema: AseSchema): AbstractSchemaRetriever<out AseSchema, out BasicModSchema> =
    AseSchemaRetriever(this, schema)

  inner class AseDatabaseRetriever(transaction: DBTransaction, database: AseDatabase)
    : BaseDatabaseRetriever<AseDatabase, AseModDatabase>(transaction, database) {

    init {
      // Set at construction, before retrieveSchemas or any other query of this retriever runs.
      setQueryParameter("CATALOG", catalogPrefix(database))
    }

    override fun retrieveSchemas() {
      super.retrieveSchemas()
      // The owners query runs after the base retrieval, and applyNameIds matches its rows into the
      // database's schema family.
      val scs = performQuery(AseIntroQueries.QUERIES.retrieveSchemas)
      inDatabase { applyNameIds(it.schemas, scs) }
    }
  }

  inner class AseSchemaRetriever(transaction: DBTransaction, schema: AseSchema) : AbstractSchemaRetriever<AseSchema, AseModSchema>(transaction, schema) {
    val introspector: SybaseIntrospector
      get() = this@SybaseIntrospector

    /**
     * Whether the schema has procedure groups (their numbered procedures are read then).
     */
    var wasProcedures = false

    /**
     * The order matters. Columns, defaults, indices and keys need the tables that the major-names
     * pass renews, and sources look up triggers, so triggers come before sources.
     */
    override fun process() {
      prepareParameters()
      // Each schema retriever sets CATALOG from its own schema's database before its first query.
      setQueryParameter("CATALOG", catalogPrefix(schema.database!!))
      updateStatus("Introspecting schema ${schema.name} (completely)", "objects")
      inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveMajorNamesClosure(this, performQuery(AseIntroQueries.QUERIES.retrieveMajorNames)))
      // Read right after the major-names pass, whose closure receives this retriever.
      if (wasProcedures) {
        inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveProceduresClosure(performQuery(AseIntroQueries.QUERIES.retrieveProcedures)))
      }
      updateDetails("columns and arguments")
      inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveColumnsAndArgumentsClosure(this, performQuery(AseIntroQueries.QUERIES.retrieveColumnsAndArguments)))
      updateDetails("defaults")
      inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveDefaultsClosure(this, performQuery(AseIntroQueries.QUERIES.retrieveDefaults)))
      updateDetails("indices and keys")
      inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveIndicesAndKeysClosure(this, performQuery(AseIntroQueries.QUERIES.retrieveIndices)))
      updateDetails("foreign keys")
      retrieveForeignKeys()
      updateDetails("check constraints")
      inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveCheckConstraintsClosure(performQuery(AseIntroQueries.QUERIES.retrieveCheckConstraints)))
      updateDetails("triggers")
      retrieveTriggers()
      if (withSources) {
        updateDetails("sources")
        retrieveSources()
      }
    }

    /**
     * The foreign keys; the columns of those wider than a row carries are read by their own query; then the keys no row
     * renewed are dropped.
     */
    private fun retrieveForeignKeys() {
      // Starts false and is handed to the foreign-key closure. The extra column query runs only
      // when it holds true afterwards, and a null counts as false.
      val wides = AtomicReference<Boolean?>(false)
      inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveForeignKeysClosure(performQuery(AseIntroQueries.QUERIES.retrieveForeignKeys), wides))
      if (wides.get() == true) {
        // Rows are grouped by constraint id, and each group keeps its query order, which becomes
        // the key's column order.
        val columns = performQuery(AseIntroQueries.QUERIES.retrieveWideForeignKeyColumns).groupBy { it.constraint_id }
        inSchema { s ->
          for ((id, cs) in columns) {
            // A constraint id with no foreign key in this schema is skipped.
            val fk = s.findForeignKeyById(id) ?: continue
            assignForeignKeyColumns(fk, ShortArray(cs.size) { cs[it].column_position })
          }
        }
      }
      inSchema(SybaseIntrospectorAseSchemaRetrieverRetrieveForeignKeysClosure3)
    }

    private fun retrieveTriggers() {
      val triggers = performQuery(AseIntroQueries.QUERIES.retrieveTriggers)
      inSchema { s ->
        val owners = s.tables + s.views
        // Every trigger of every table and view is marked first. Any trigger not renewed below,
        // including one whose owner is not found, is removed by finish.
        owners.forEach { it.triggers.markChildrenAsSyncPending() }
        for (t in triggers) {
          val owner = s.findTableOrView(t.table_kind, t.table_id) ?: continue
          val trigger = owner.triggers.renew(t.id, t.name)
          trigger.stateNumber = t.state_nr
          trigger.turn = if (t.instead_of) TrigTurn.INSTEAD_OF else TrigTurn.AFTER_STMT
          // Cleared before the flags are applied, so events the server no longer reports do not
          // survive a refresh.
          trigger.events = emptySet()
          if (t.on_insert) trigger.addEvent(TrigEvent.INSERT)
          if (t.on_update) trigger.addEvent(TrigEvent.UPDATE)
          if (t.on_delete) trigger.addEvent(TrigEvent.DELETE)
        }
        owners.forEach { it.triggers.finish() }
      }
    }

    /**
     * The sources of views, routines and triggers: the parts of each object joined in their order.
     */
    private fun retrieveSources() {
      // Insertion order follows each id's first part, and each later part is appended through
      // joinSourceTextParts in row order.
      val texts = LinkedHashMap<Long, String?>()
      for (part in performQuery(AseIntroQueries.QUERIES.retrieveSources)) {
        texts[part.id] = joinSourceTextParts(texts[part.id], part.text)
      }
      inSchema { s ->
        val triggers = (s.tables + s.views).flatMap { it.triggers }
        for ((id, text) in texts) {
          // Major objects are found first. Only when none matches are the triggers searched, by
          // object id.
          val obj = s.findObjectById(id.toInt()) ?: triggers.firstOrNull { it.objectId == id }
          // Ids whose object cannot hold source text, and ids whose joined text is null, are
          // skipped.
          if (obj !is AseModSourceAware || text == null) continue
          obj.setSourceText(text.toCompositeText(CompositeText.Kind.ORIGINAL_TEXT))
          // The length is taken from the joined text, counted in characters.
          obj.setSourceTextLength(text.length)
        }
      }
    }

    /**
     * An argument of the routine from its row: the row's name (none for the result), position, type and direction.
     */
    fun addRoutineArgument(routine: BasicModRoutine, ca: AseIntroQueries.OneColumnOrArgument, dataType: DataType) {
      // The cast throws when the routine is not an AseModRoutine.
      val arguments = (routine as AseModRoutine).arguments
      // A null name is stored as the empty name, so the result argument is found again on the next
      // pass.
      val argument = arguments.createOrGetByName(ca.name ?: "")
      argument.position = ca.colid
      argument.dataType = dataType
      // A null or empty name means the result. Otherwise the output bit decides: set gives OUT,
      // clear gives IN.
      argument.argumentDirection = when {
        ca.name.isNullOrEmpty() -> DasArgument.Direction.RETURN
        (ca.bits2.toInt() and COLUMN_BITS2_OUTPUT.toInt()) != 0 -> DasArgument.Direction.OUT
        else -> DasArgument.Direction.IN
      }
    }

    /**
     * Clears the defaults of the table's columns whose positions the set does not hold (of all of them without a set).
     */
    fun cleanupTableDefaults(table: AseModTable, columns: TIntHashSet?) {
      // With a null set, every column loses its default. With a set, only columns whose position
      // it lacks lose theirs.
      for (column in table.columns) {
        if (columns == null || !columns.contains(column.position.toInt())) column.defaultExpression = null
      }
    }

    /**
     * A default's text as the catalog keeps it ("DEFAULT value", or a bound default's CREATE DEFAULT name AS value):
     * the value.
     */
    fun adjustDef(text: String?): String? {
      // The uppercase copy is used only to match keywords; the substring is cut from the trimmed
      // original, so the case of the value is kept.
      var def = text?.trim() ?: return null
      val upper = def.uppercase()
      // For example, "create default d1 as 0" gives "0". A CREATE DEFAULT text without " AS " is
      // kept whole.
      if (upper.startsWith("CREATE DEFAULT")) {
        val asIndex = upper.indexOf(" AS ")
        if (asIndex >= 0) def = def.substring(asIndex + 4)
      }
      else if (upper.startsWith("DEFAULT")) {
        // For example, "DEFAULT 'x'" gives "'x'". A text left empty after trimming becomes null.
        def = def.substring("DEFAULT".length)
      }
      return def.trim().ifEmpty { null }
    }

    /**
     * The index's columns from its key descriptors: the 16-bit column numbers one after another, up to the first zero.
     */
    fun peekIndexColumns(index: AseModIndex, keys: ByteArray) {
      val columns = index.table.columns
      val names = ArrayList<String>()
      var offset = 0
      // The loop reads only while two bytes remain, so a trailing odd byte is ignored. The bytes
      // 02 00 01 00 00 00 give columns 2 and 1, and a number with no column is skipped.
      while (offset + 1 < keys.size) {
        val colid = peek16(keys, offset).toInt()
        if (colid == 0) break
        columns.getByNaturalPosition(colid)?.name?.let { names += it }
        offset += 2
      }
      // Unlike foreign keys, indices take each column's name, not its real name.
      index.colNames = names
    }
  }

  class Factory : DBIntrospector.Factory {
    /**
     * Holds one version number for each object kind, which getVersion reads.
     */
    object VERSION : PerObjectVersion()

    override fun getVersion(kind: ObjectKind): Int = VERSION[kind]

    /**
     * Every server version is accepted.
     */
    override fun isSupported(version: Version): Boolean = true

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector =
      SybaseIntrospector(project, modelFactory)

    /**
     * Uses the same rule as canCheckOutdated.
     */
    override fun isOutdatedCheckSupported(e: BasicElement): Boolean = canCheckOutdated(e)
  }
}
