package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.oracle.model.OraMatLog

/**
 * "with primary key, rowid, object id, sequence" for what the log records; null when it records none of them.
 */
fun OraMatLog.withOptions(): String? {
  // For example, only rowid and sequence set gives "with rowid, sequence". Options always appear
  // in the order listed here.
  val options = listOfNotNull(
    "primary key".takeIf { isWithPrimaryKey },
    "rowid".takeIf { isWithRowId },
    "object id".takeIf { isWithObjectId },
    "sequence".takeIf { isWithSequence },
  )
  return if (options.isEmpty()) null else options.joinToString(", ", "with ")
}
