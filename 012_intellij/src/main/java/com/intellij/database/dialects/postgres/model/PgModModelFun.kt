/*
 * Provides extension helpers for the Postgres mod model. One records successor table ids without
 * duplicates. Another fills a foreign key's referenced schema, table, column and key names from
 * stored object ids and column positions. A third finds a table by object id, also searching
 * foreign tables when the schema is a PgModSchema.
 */
@file:JvmName("PgModModelFun")

package com.intellij.database.dialects.postgres.model

import com.intellij.database.dialects.postgresbase.model.PgBaseModDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseModForeignKey
import com.intellij.database.dialects.postgresbase.model.PgBaseModSchema
import com.intellij.database.dialects.postgresbase.model.PgBaseModTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModTable
import com.intellij.database.model.ModelFun

fun PgGPlumBaseModTable.addSuccessor(id: Long) {
  val ids = successorIds
  // A repeated id is ignored, and a new id is stored by assigning a new list built with +.
  if (!ids.contains(id)) successorIds = ids + id
}

fun PgBaseModForeignKey.resolveReference() {
  // Nothing is changed when the key has no owning table or that table has no schema.
  val schema = majorObject?.schema ?: return
  val database = schema.database as PgBaseModDatabase
  val refTable = database.findTableByObjectId(refTableId, schema)
  // A schema name is stored only when the referenced table is in a different schema. It stays null
  // for the same schema or a table that is not found.
  refSchemaName = refTable?.schema?.takeIf { it != schema }?.realName
  refTableName = refTable?.realName

  if (refTable != null) {
    // Positions with no matching column are skipped, so refColNames can be shorter than
    // refColPositions, and the key lookup uses those names.
    refColNames = refColPositions.mapNotNull { refTable.columns.getByNaturalPosition(it.toInt())?.name }
    refKeyName = ModelFun.findKey(refTable, refColNames)?.realName
  }
}

fun PgBaseModSchema.findModTableByObjectId(id: Long): PgBaseModTable? {
  return when (this) {
    is PgModSchema -> tables.getByObjectId(id) ?: foreignTables.getByObjectId(id)
    else -> tables.getByObjectId(id)
  }
}
