/*
 * Generates Greenplum partition DDL fragments: the chain of nested alter partition clauses, the
 * rename and drop statements, and the spec text for range and list partitions. Rename and drop
 * both start with an alter-table prefix for the local table. When the table has a partitions tree,
 * they then walk the parent partitions so the last clause reaches the right level. Finally they
 * append the action, with names passed through the naming scripter.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.greenplum.model.GPlumLocalTable
import com.intellij.database.dialects.greenplum.model.GPlumPartition
import com.intellij.database.model.properties.GPlumPartitionKind
import com.intellij.database.model.properties.GPlumPartitionTree

fun ScriptingContext.NewCodingAdapter.produceAlterPartitions(tree: GPlumPartitionTree, partition: GPlumPartition?) {
  partition ?: return
  // Recursing before emitting puts the outermost ancestor first: parent P with child C gives alter
  // partition P alter partition C.
  produceAlterPartitions(tree, partition.parentPartition)
  +"alter partition" + quote(partition)
}

fun ElementProducer<*>.produceRename(adapter: ScriptingContext.NewCodingAdapter, partition: GPlumPartition, fromName: String, toName: String) {
  val table = partition.localTable ?: return
  val partitionsTree = table.partitionsTree
  with(adapter) {
    alterTable(table, null)
    if (partitionsTree != null) {
      produceAlterPartitions(partitionsTree, partition.parentPartition)
    }
    +"rename partition" + this@produceRename.context.naming.nameToScript(fromName, false) + "to" + this@produceRename.context.naming.nameToScript(toName, false)
  }
}

fun ElementProducer<*>.produceDrop(adapter: ScriptingContext.NewCodingAdapter, table: GPlumLocalTable, parentPartition: GPlumPartition?, subpartition: String) {
  val tree = table.partitionsTree
  with(adapter) {
    alterTable(table, null)
    if (tree != null) {
      produceAlterPartitions(tree, parentPartition)
    }
    +"drop partition" + this@produceDrop.context.naming.nameToScript(subpartition, false)
  }
}

fun GPlumPartition.spec(): String {
  return when (partitionKind) {
    GPlumPartitionKind.RANGE -> {
      // Only a non-inclusive start or an inclusive end adds a keyword, e.g. start (1) exclusive
      // end (10) inclusive every (1).
      var res = "start ($startValue)"
      if (!isStartInclusive) {
        res += " exclusive"
      }
      res += " end ($endValue)"
      if (isEndInclusive) {
        res += " inclusive"
      }
      everyValue?.let {
        res += " every ($it)"
      }
      res
    }
    GPlumPartitionKind.LIST -> {
      "values ($values)"
    }
  }
}

fun ElementProducer<*>.definition(partition: GPlumPartition, word: String = "partition"): String {
  // An empty name yields the bare spec, and a default partition gets no spec at all.
  if (partition.name == "") {
    return partition.spec()
  }

  else if (partition.isDefaultPartition)
    return "default $word ${quote(partition)}"

  else
    return "$word ${quote(partition)} ${partition.spec()}"
}
