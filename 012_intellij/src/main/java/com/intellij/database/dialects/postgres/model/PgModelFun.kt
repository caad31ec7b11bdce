/*
 * Resolves object ids in the Postgres/Greenplum model to tables, ancestor and successor tables,
 * and trigger routines. It also decides whether routine cost, routine rows, and sequence settings
 * differ from their defaults. Id lookups start in the object's own schema and, for triggers and
 * the database-level table search, fall back to the database's other schemas. Cost and row values
 * share one private formatter.
 */
package com.intellij.database.dialects.postgres.model

import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseSchema
import com.intellij.database.dialects.postgresbase.model.PgBaseTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoutine
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTrigger
import com.intellij.database.util.DasUtil

/**
 * Ids that no table in the owning schema matches are dropped, and a table without a schema gets an
 * empty list.
 */
fun PgGPlumBaseTable.getAncestors(): List<PgGPlumBaseTable> {
  val ids = ancestorIds
  if (ids.isEmpty()) return emptyList()
  val schema: PgGPlumBaseSchema = schema ?: return emptyList()
  return ids.map { schema.findTableByObjectId(it) }.filterIsInstance<PgGPlumBaseTable>()
}

fun PgTable.getAncestors(): List<PgTable> {
  // Narrows the shared result, so ancestors that are not PgTable are left out.
  return (this as PgGPlumBaseTable).getAncestors().filterIsInstance<PgTable>()
}

fun PgGPlumBaseTable.getSuccessors(): Set<PgGPlumBaseTable> {
  val ids = successorIds
  if (ids.isEmpty()) return emptySet()
  val schema: PgGPlumBaseSchema = schema ?: return emptySet()
  // Collecting into a set drops repeated tables.
  return ids.map { schema.findTableByObjectId(it) }.filterIsInstance<PgGPlumBaseTable>().toSet()
}

fun PgGPlumBaseTrigger.getCallRoutine(): PgGPlumBaseRoutine? {
  val id = callRoutineId
  // An id of zero means the trigger names no routine.
  if (id == 0L) return null
  val schema: PgGPlumBaseSchema = schema ?: return null
  var routine: PgGPlumBaseRoutine? = schema.routines.getByObjectId(id)
  if (routine == null) {
    val db: PgGPlumBaseDatabase = schema.database ?: return routine
    // The owning schema was already searched, so it is skipped, and the loop stops at the first
    // other schema holding the id.
    for (s in db.schemas) {
      if (s === schema) continue
      routine = s.routines.getByObjectId(id) ?: continue
      break
    }
  }
  return routine
}

fun PgGPlumBaseTrigger.getCallRoutineName(): String? {
  return getCallRoutine()?.name
}

fun PgBaseDatabase.findTableByObjectId(id: Long, preferredSchema: PgBaseSchema? = null): PgBaseTable? {
  // When a preferred schema is given, it is searched first, and the other schemas are tried only
  // if it yields nothing.
  var table: PgBaseTable? = preferredSchema?.findTableByObjectId(id)

  if (table == null) {
    table = schemas.jbi()
      .filter { it != preferredSchema }
      .transform { it!!.findTableByObjectId(id) }
      .filter(PgModelFunFindTableByObjectIdClosure3)
      .first()
  }
  return table
}


fun PgSchema.findTableByObjectId(id: Long): PgTable? {
  val table = tables.getByObjectId(id)
  if (table != null) return table
  // A regular table is returned before a foreign table with the same id.
  return foreignTables.getByObjectId(id)
}

fun PgBaseSchema.findTableByObjectId(id: Long): PgBaseTable? = when (this) {
  is PgSchema -> findTableByObjectId(id)
  else -> tables.getByObjectId(id)
}

// The default cost is 1 for C-language routines and 100 for all others
fun PgGPlumBaseRoutine.isCostDefined(): Boolean = cost != 0f && if (languageName.equals("c", true)) cost != 1f else cost != 100f

fun PgGPlumBaseRoutine.costAsString(): String = floatToString(cost)

/**
 * Whole finite values are written without a fractional part; other finite values keep it.
 */
private fun floatToString(f: Float): String = when {
  f.isInfinite() -> if (f > 0) "infinity" else "-infinity"
  // NaN converts to 0, and a whole value such as 2.0 prints as 2, while 2.5 keeps its fraction.
  f.isNaN() || f == f.toLong().toFloat() -> f.toLong().toString()
  else -> f.toString()
}

/**
 * Both 0 and 1000 count as not defined, so only other values report true.
 */
fun PgRoutine.isRowsDefined(): Boolean = rows != 0f && rows != 1000f

fun PgRoutine.rowsAsString(): String = floatToString(rows)

fun PgGPlumBaseSequence.hasDefaultType(): Boolean = dataType == null || dataType.equals("bigint", ignoreCase = true)

/**
 * Cache sizes of 0 and 1 count as default, while 20 does not.
 */
fun PgGPlumBaseSequence.hasDefaultCacheSize(): Boolean = cacheSize in 0..1

fun PgGPlumBaseTableColumn.getSchemaOfDataType(): PgGPlumBaseSchema? =
  (if (dataType.schemaName == null) schema
   else {
     val name = dataType.schemaName
     // Names are compared under the column's casing provider, or under DasUtil.NO_CASING_PROVIDER
     // when it has none.
     val casingProvider = casingProvider ?: DasUtil.NO_CASING_PROVIDER
     val nameCondition = DasUtil.byName(name, casingProvider)
     val db = database
     val schemas = db?.schemas
     // A matched schema that is not a PgGPlumBaseSchema also yields null after the cast.
     if (db != null && schemas != null) schemas.find(nameCondition::value) else null
   }) as? PgGPlumBaseSchema
