/*
 * Builds the distribution clause for a Greenplum create-table script. A randomly distributed table
 * gets distributed randomly. Otherwise the columns whose positions appear in distributionKeys are
 * listed in key order, and null is returned if none match.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.producers.CreateLikeTable
import com.intellij.database.dialects.greenplum.model.GPlumLocalOrExternalTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLikeColumn

fun CreateLikeTable<*>.getDistribution(table: GPlumLocalOrExternalTable): String? {
  if (table.isDistributedRandomly) return "distributed randomly"

  // columns that take part in the distribution key, in key order
  val distributionColumns: List<PgGPlumBaseLikeColumn> = table.columns
    .mapNotNull { column -> table.distributionKeys.indexOf(column.position.toInt()).takeUnless { it == -1 }?.to(column) }
    .sortedBy { (idx, _) -> idx }
    .map { (_, col) -> col }
  // With keys [3, 1] and columns at positions 1, 2 and 3, the clause is distributed by (c3, c1). A
  // column that quote cannot name appears as ???.
  return if (distributionColumns.isNotEmpty()) "distributed by (${distributionColumns.joinToString {
    quote(it) ?: "???"
  }})" else null
}
