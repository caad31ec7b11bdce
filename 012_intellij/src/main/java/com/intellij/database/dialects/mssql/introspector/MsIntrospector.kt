package com.intellij.database.dialects.mssql.introspector

import com.google.common.collect.ImmutableSet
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
 * Matches by type id first, then by name only if that entry has no id yet (zero), otherwise
 * creates a new element.
 */
internal fun <T: MsModCustomType> renewType(family: ModNamingFamily<out T>, typeId: Int, name: String): T {
  val byId: MsModCustomType? = family.find { t -> t.typeId == typeId }
  byId?.name = name
  if (byId != null) {
    byId.resetSyncPending()
    return byId as T
  }
  var byName: MsModCustomType? = family.get(name)
  // A nonzero id on the name match means it is a different type that reuses the name, so it is not
  // taken over.
  if (byName != null && byName.typeId == 0) {
    byName.typeId = typeId
    byName.resetSyncPending()
    return byName as T
  }
  byName = family.createNewOne()
  byName.typeId = typeId
  byName.name = name
  return byName as T
}

internal fun MsTable.findKeyByColumns(names: List<String>): MsKey? = keys.firstOrNull { (it as MsKey).areColNames(names) } as MsKey?
internal fun normalizePredicateExpression(expression: String?) = normalizeExpression(expression)
private val MUFFLED_WORDS: Pattern = Pattern.compile("\\(\\d+(\\.\\d+)?\\)", Pattern.CASE_INSENSITIVE)

// strips outer parentheses and unwraps parenthesized numbers like (1) or (1.5)
internal fun normalizeExpression(expression: String?): String? {
  if (expression == null || expression.isEmpty()) return null
  var exp = expression.trim { it <= ' ' }
  if (exp.isEmpty()) return null
  val n = exp.length
  // Requiring length over 2 leaves "()" as is; only one outer pair is removed, e.g. "((1))"
  // becomes "(1)", then "1".
  if (n > 2 && exp[0] == '(' && exp[n - 1] == ')') {
    exp = exp.substring(1, n - 1).trim { it <= ' ' }
  }
  var m = MUFFLED_WORDS.matcher(exp)
  // The pattern is rebuilt after each rewrite because the string changes; e.g. "(2) + (1.5)"
  // becomes "2 + 1.5".
  while (exp.length >= 3 && m.find()) {
    val p1 = m.start()
    val p2 = m.end()
    exp = (exp.substring(0, p1) + exp.substring(p1 + 1, p2 - 1) + exp.substring(p2)).trim { it <= ' ' }
    m = MUFFLED_WORDS.matcher(exp)
  }
  return exp
}

/**
 * Bit 0 is insert, bit 1 update, bit 2 delete; e.g. 5 gives INSERT and DELETE, 0 gives an empty
 * set.
 */
internal fun unpackEvents(e: Byte): Set<TrigEvent> {
  val events = EnumSet.noneOf(TrigEvent::class.java)
  if (e.toInt() and 0b0001 != 0) events.add(TrigEvent.INSERT)
  if (e.toInt() and 0b0010 != 0) events.add(TrigEvent.UPDATE)
  if (e.toInt() and 0b0100 != 0) events.add(TrigEvent.DELETE)
  return events
}

internal fun MsModSchemaObject.setCreatedAndModifiedTimestamps(createdTimestamp: Date?, modifiedTimestamp: Date?) {
  this.createdTimestamp = createdTimestamp
  this.modifiedTimestamp = modifiedTimestamp
}

private const val ALIAS_TYPE_KIND: Byte = 1
private const val TABLE_TYPE_KIND: Byte = 2

internal fun catalogPrefix(database: BasicDatabase): String {
  return MsNamingService.nameToScript(database.name, false) + ".sys"
}

private val SURROGATE_NAME_PATTERN: Pattern = Pattern.compile("^\\s*\\w{2}\\S{2,18}__[\\dA-F]{8,16}\\s*$", Pattern.CASE_INSENSITIVE)

internal fun detectSurrogateName(name: String?): Boolean {
  return if (name == null) false else SURROGATE_NAME_PATTERN.matcher(name).matches()
}

internal fun makeDataType(typeName: String?, maxLength: Int, precision: Int, scale: Byte): DataType {
  if (typeName == null) return DataType.UNKNOWN else if (!VARIABLE_TYPES.contains(typeName)) {
    return DataTypeFactory.of(typeName)
  } else if (typeName != "time" && typeName != "datetime2" && typeName != "datetimeoffset") {
    // A positive precision wins over the byte length, so numeric types take precision and scale.
    if (precision > 0) {
      return DataTypeFactory.of(null, typeName, precision, scale.toInt(), null, null, false, false)
    } else {
      return if (typeName != "char" && typeName != "nchar" && typeName != "varchar" && typeName != "nvarchar" && typeName != "varbinary") {
        if (maxLength > 0) {
          DataTypeFactory.of(null, typeName, maxLength, scale.toInt(), null, null, false, false)
        } else DataTypeFactory.of(typeName)
      } else {
        val national = typeName[0] == 'n'
        // A max length of -1 means the max form, mapped to Int.MAX_VALUE; national types store two
        // bytes per char, so 100 becomes 50.
        val length = if (maxLength == -1) Int.MAX_VALUE else if (national) maxLength shr 1 else maxLength
        DataTypeFactory.of(null, typeName, length, 0, LengthUnit.CHAR, null, false, false)
      }
    }
  } else {
    // For time types the scale is the fractional digits; only 0 to 6 is kept, other values give
    // size -1 with no unit.
    val size = if (scale >= 0 && scale <= 6) scale.toInt() else -1
    val units = if (size >= 0) LengthUnit.DIGIT else null
    return DataTypeFactory.of(null, typeName, size, 0, units, null, false, false)
  }
}

private val VARIABLE_TYPES: ImmutableSet<String> = ImmutableSet.of("decimal", "numeric", "varbinary", "varchar", "binary", "char", "nvarchar", "nchar", "time", "datetime2", "datetimeoffset")

/**
 * Codes other than 1, 2 or 3, including 0, map to no action.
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
 * Only schema objects with a known modify date can be compared for staleness; table types are
 * excluded.
 */
internal fun canCheckOutdated(e: BasicElement): Boolean = e is MsSchemaObject && e !is MsTableType && e.modifiedTimestamp != null
