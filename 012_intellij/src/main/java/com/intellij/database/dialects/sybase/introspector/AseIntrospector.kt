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

private const val INDEX_BITS1_PRIMARY: Short = 0b100000000000

private const val INDEX_BITS1_CLUSTERED: Short = 0b10000

private const val INDEX_BITS1_UNIQUE: Short = 0b10

private const val INDEX_BITS2_NAME_SURROGATE: Short = 0b1000

private const val INDEX_BITS2_KEY: Short = 0b10

private const val COLUMN_BITS2_COMPUTED: Short = 0b1_0000

private const val COLUMN_BITS2_OUTPUT: Short = 0b10

private const val COLUMN_BITS1_IDENTITY: Short = 0b1000_0000

private const val COLUMN_BITS1_NULLABLE: Short = 0b1000

private fun catalogPrefix(database: BasicDatabase): String =
  if (database.isCurrent) "dbo" else "${SybaseNamingService.enquoteName(database.name)}.dbo"

private val EXACT_LENGTH_TYPES = setOf("char", "nchar", "unichar", "varchar", "nvarchar", "univarchar", "binary",
                                       "float", "numeric", "decimal")

private val CHARACTER_TYPES = mapOf(
  "char" to 1, "varchar" to 1,
  "unichar" to 2, "univarchar" to 2,
  "nchar" to 3, "nvarchar" to 3,
  "sysname" to 1, "longsysname" to 1
)

private val CHARACTER_TYPES_16 = mapOf("unichar" to 2, "univarchar" to 2)

private val TYPE_SUBSTITUTION = mapOf(
  "usmallint" to "unsigned smallint",
  "uint" to "unsigned int",
  "ubigint" to "unsigned bigint"
)

/**
 * True only when the name ends with "_<id>" and has something before it, so "_5" alone with id 5
 * is false, "pk_5" is true, and a null name is false.
 */
private fun detectSurrogateName(name: String?, id: Int) = name?.endsWith("_$id")?.and(name.length > "_$id".length) ?: false

/**
 * Float byte length becomes digit precision: 8 bytes gives 22 and 4 bytes gives 15. Any other type
 * or length passes through unchanged.
 */
private fun fixFloatPrecision(typeName: String?, length: Int): Int {
  if ("float" == typeName) {
    if (length == 8) return 22
    if (length == 4) return 15
  }
  return length
}

private fun makeDataType(typeName: String?, length: Int, precision: Short, scale: Short, variable: Boolean, ver: Version): DataType {
  typeName ?: return DataType.UNKNOWN

  val exactLength = EXACT_LENGTH_TYPES.contains(typeName)

  var (p, s, u) = when {
    (length == 0 && precision.toInt() == 0) || (!variable && !exactLength) -> {
      Triple(-1, 0, LengthUnit.NONE)
    }
    precision > 0 -> {
      Triple(precision.toInt(), scale.toInt(), LengthUnit.DIGIT)
    }
    exactLength -> {
      // From version 16 on, only the unicode types divide their byte length, so char and nchar
      // lengths are taken as-is there.
      val fixes = if (ver.isOrGreater(16)) CHARACTER_TYPES_16  else CHARACTER_TYPES
      val textLength = fixes[typeName]
      if (textLength != null) {
        // Byte length divided by bytes per character, for example univarchar of 20 bytes gives 10
        // characters.
        Triple(length / textLength, 0, LengthUnit.CHAR)
      }
      else {
        // Non-character exact types keep byte units, except that a zero length drops the unit.
        Triple(fixFloatPrecision(typeName, length), 0, if (length > 0) LengthUnit.BYTE else LengthUnit.NONE)
      }
    }
    else -> {
      Triple(-1, 0, LengthUnit.NONE)
    }
  }

  try {
    // The short unsigned names are written out as "unsigned ..." before the type is built.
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

private fun assignForeignKeyColumns(foreignKey: AseModForeignKey, columnPositions: ShortArray) {
  val table = foreignKey.table

  val names = ArrayList<String>(columnPositions.size)
  for (colIndex in columnPositions.indices) {
    // Positions with no matching column or no real name are skipped, so the resulting list can be
    // shorter than the positions array.
    val column = table.columns.getByNaturalPosition(columnPositions[colIndex].toInt()) ?: continue
    val realName = column.realName ?: continue
    names += realName
  }

  foreignKey.colNames = names
}

private fun AseModSchema.findObjectById(objectId: Int): AseModMajorObject? =
  tables.getByObjectId(objectId) ?: views.getByObjectId(objectId)
  ?: functions.getByObjectId(objectId)
  ?: procedureGroups.getByObjectId(objectId)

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

private fun ModFamily<out AseModArgument>.createOrGetByName(name: String?): AseModArgument {
  // An existing argument with the same name is reused and unmarked as pending. Otherwise a new one
  // is created with that name.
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

private fun ModFamily<out BasicModElement>.finish() {
  // Children still marked pending were not seen in this pass and are removed before sorting.
  removeSyncPendingChildren()
  sort()
}

private fun AseModTrigger.addEvent(event: TrigEvent?) {
  if (event == null) return
  val events0 = events
  // Events are replaced as a new set rather than mutated. Duplicates and null events are ignored.
  if (events0.isEmpty()) {
    events = setOf(event)
  }
  else {
    if (!events0.contains(event)) {
      events = events0 + event
    }
  }
}

/**
 * 'T' selects tables and 'V' selects views. Any other code finds nothing.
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
  // A lone leading block comment followed by a CREATE statement is kept on its own line. Other
  // parts are concatenated directly.
  SYBASE_INTERNAL_REMARK_PATTERN.matches(text1) && text2.startsWith("CREATE") -> "$text1\n$text2"
  else -> text1 + text2
}

private val LOG = Logger.getInstance(BaseMultiDatabaseIntrospector::class.java)

private fun canCheckOutdated(e: BasicElement) =
  e is AseSchemaObject && e !is AseFunction && e !is AseProcedureGroup && e !is AseTrigger && e.stateNumber != -1
