package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.cassandra.model.CassAggregate
import com.intellij.database.dialects.cassandra.model.CassDefType
import com.intellij.database.dialects.cassandra.model.CassKey
import com.intellij.database.dialects.cassandra.model.CassLikeTable
import com.intellij.database.dialects.cassandra.model.CassRoutine
import com.intellij.database.dialects.cassandra.model.CassSchema
import com.intellij.database.model.DasArgument
import com.intellij.database.model.basic.BasicElement

/**
 * A "with" option of a keyspace or a table: its CQL name, its value when not set, and how it is read.
 */
class CassElementOption<in T>(val name: String, val default: Any?, val value: (T) -> Any?) {
  /**
   * The value is written through toString and is not quoted. For example, a gc_grace_seconds of
   * 864000 writes "864000".
   */
  fun text(element: T): String = value(element).toString()

  /**
   * Uses equals, so each default must have the same boxed type as the value read: 0.01 as a Double
   * matches only a Double. With a null default, any non-null value counts as set.
   */
  fun isSet(element: T): Boolean = value(element) != default
}

/**
 * These defaults decide which options a create script writes, so changing one changes which
 * options appear.
 */
private val schemaOptions: List<CassElementOption<CassSchema>> = listOf(
  CassElementOption("replication", null) { it.replication },
  CassElementOption("durable_writes", true) { it.isDurableWrites },
)

private val tableOptions: List<CassElementOption<CassLikeTable>> = listOf(
  CassElementOption("bloom_filter_fp_chance", 0.01) { it.bloomFilterFpChance },
  CassElementOption("caching", null) { it.caching },
  CassElementOption("cdc", false) { it.isCdc },
  CassElementOption("compaction", null) { it.compaction },
  CassElementOption("compression", null) { it.compression },
  CassElementOption("crc_check_chance", 1.0) { it.crcCheckChance },
  CassElementOption("dclocal_read_repair_chance", -1.0) { it.dclocalReadRepairChance },
  CassElementOption("default_time_to_live", 0) { it.defaultTimeToLive },
  CassElementOption("gc_grace_seconds", 864000) { it.gcGraceSeconds },
  CassElementOption("max_index_interval", 2048) { it.maxIndexInterval },
  CassElementOption("memtable_flush_period_in_ms", 0) { it.memtableFlushPeriodInMs },
  CassElementOption("min_index_interval", 128) { it.minIndexInterval },
  CassElementOption("read_repair_chance", 0.0) { it.readRepairChance },
)

/**
 * The casts are unchecked. Each list matches the element kind tested in its branch, and other
 * elements have no options.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : BasicElement> optionsOf(element: T): List<CassElementOption<T>> = when (element) {
  is CassSchema -> schemaOptions as List<CassElementOption<T>>
  is CassLikeTable -> tableOptions as List<CassElementOption<T>>
  else -> emptyList()
}

/**
 * The options whose values differ between the two versions of a keyspace or a table.
 */
fun <T : BasicElement> getChangedOptions(from: T, to: T): List<CassElementOption<T>> =
  optionsOf(to).filter { it.value(from) != it.value(to) }

/**
 * The options set to other than their defaults.
 */
fun <T : BasicElement> getSetOptions(element: T): List<CassElementOption<T>> = optionsOf(element).filter { it.isSet(element) }

/**
 * Writes "with a = x and b = y", each on a line of its own.
 */
fun ElementProducer<*>.withClauses(clauses: List<String>) = sqlClause {
  // The first clause gets "with" and each later one "and", each on a new line. An empty list
  // writes nothing. For example, [a = 1, b = 2] gives "with a = 1" then "and b = 2".
  clauses.forEachIndexed { i, clause ->
    newLine()
    +(if (i == 0) "with" else "and") + clause
  }
}

fun <T> ElementProducer<*>.cassOptions(options: List<CassElementOption<T>>, element: T) =
  withClauses(options.map { it.name + " = " + it.text(element) })

/**
 * "primary key ((partition columns), clustering columns)"; a single partition column goes without parentheses.
 */
fun ElementProducer<*>.primaryKeyText(key: CassKey): String {
  // Key columns without a clustering order form the partition key. Those with one are clustering
  // columns, kept in key order.
  val partition = key.columns.filter { it.clusteringOrder == null }.map { it.name.scr }
  val clustering = key.columns.filter { it.clusteringOrder != null }.map { it.name.scr }
  // For example, partition [a] with clustering [c] gives "primary key (a, c)", and partition [a,
  // b] gives "primary key ((a, b), c)".
  val first = if (partition.size == 1) partition[0] else partition.joinToString(", ", "(", ")")
  return "primary key (" + (listOf(first) + clustering).joinToString(", ") + ")"
}

/**
 * What follows the columns of a table or the query of a materialized view: the key (when given), then the clustering
 * order, the comment and the options that are set.
 */
fun ElementProducer<*>.produceLikeTableFooter(table: CassLikeTable, key: CassKey?) {
  // The key comes first, and only when the caller passes one. Tables pass null because their key
  // is among the columns.
  sqlClause {
    if (key != null) +primaryKeyText(key)
  }
  val clauses = ArrayList<String>()
  // Only the first key's clustering columns are used. Each order is written as its enum name in
  // lower case.
  val clustering = table.keys.firstOrNull()?.columns?.filter { it.clusteringOrder != null }.orEmpty()
  if (clustering.isNotEmpty()) {
    clauses += "clustering order by (" + clustering.joinToString { it.name.scr + " " + it.clusteringOrder!!.name.lowercase() } + ")"
  }
  // The comment is written as one of the with clauses, alongside the options.
  table.comment?.let { clauses += "comment = " + commentStr(it) }
  getSetOptions(table).mapTo(clauses) { it.name + " = " + it.text(table) }
  withClauses(clauses)
}

/**
 * Any routine that is not an aggregate is written as a function.
 */
fun routineKindName(routine: CassRoutine): String = if (routine is CassAggregate) "aggregate" else "function"

/**
 * The argument list of a routine: the input arguments' types, with their names when asked.
 */
fun ElementProducer<*>.appendSig(routine: CassRoutine, outputNames: Boolean = false) {
  sqlClause {
    // Return arguments are left out, so only inputs make up the signature.
    val args = routine.arguments.filter { it.argumentDirection != DasArgument.Direction.RETURN }
    -"(" - args.joinToString(", ") { (if (outputNames) it.name.scr + " " else "") + script(it.dataType) } - ")"
  }
}

/**
 * "alter type" with the type's name.
 */
fun ElementProducer<*>.alterType(defType: CassDefType?) {
  // A null defType becomes an orError marker instead of a name.
  sqlClause {
    +"alter type" + orError(defType?.let { currentScopeName(it) })
  }
}
