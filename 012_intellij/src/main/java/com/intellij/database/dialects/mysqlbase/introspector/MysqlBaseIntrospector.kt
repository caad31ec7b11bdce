package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.TrigEvent

import java.util.regex.Pattern

private val ON_UPDATE: Pattern = Pattern.compile("(?i)on update (\\S+)")

/**
 * Anything but INSERT or DELETE, including an unknown value, is treated as UPDATE.
 */
internal fun getEvent(manipulation: String): TrigEvent {
  return if ("INSERT".equals(manipulation, ignoreCase = true)) TrigEvent.INSERT
  else if ("DELETE".equals(manipulation, ignoreCase = true)) TrigEvent.DELETE
  else TrigEvent.UPDATE
}

/**
 * Unrecognised routine types map to NONE rather than failing.
 */
internal fun getType(type: String): DasRoutine.Kind {
  return if ("FUNCTION".equals(type, ignoreCase = true)) DasRoutine.Kind.FUNCTION
  else if ("PROCEDURE".equals(type, ignoreCase = true)) DasRoutine.Kind.PROCEDURE
  else DasRoutine.Kind.NONE
}

/**
 * Unknown or empty modes default to IN.
 */
internal fun getDirection(mode: String): DasArgument.Direction {
  return if ("INOUT".equals(mode, ignoreCase = true)) DasArgument.Direction.INOUT
  else if ("OUT".equals(mode, ignoreCase = true)) DasArgument.Direction.OUT
  else DasArgument.Direction.IN
}

/**
 * Quotes as an SQL literal by doubling single quotes, so it's -> 'it''s'.
 */
internal fun String.getSqlString(): String {
  return "'${replace("'", "''")}'"
}

private val TRIM_ZEROES: Pattern = Pattern.compile("0*(\\d+)")
