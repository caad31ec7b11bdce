/*
 * Builds a Hive create table statement on top of the generic table producer. Partitioning columns
 * are dropped from the column list and re-emitted through their own column operations inside a
 * partitioned by clause. The footer then appends clustering, skew, row format, storage format,
 * location and table properties in that fixed order. Table comments are written by a separate
 * comment statement keyed by tblproperties.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.hive.model.HiveTable
import com.intellij.database.dialects.hivebase.model.HiveBaseKey
import com.intellij.database.dialects.hivebase.model.HiveBaseTable
import com.intellij.database.dialects.hivebase.model.HiveBaseTableColumn
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicTableOrViewColumn
import com.intellij.database.model.properties.HiveTableColumnSortingOrder
import com.intellij.database.model.properties.HiveTableColumnType
import com.intellij.database.script.generator.ScriptLocus

class HiveCreateTable(context: ScriptingContext, element: HiveBaseTable) : CreateTable<HiveBaseTable>(context, element) {

  /**
   * Prepares the column under the root and then prepares each of its single-column elements,
   * except keys, under the column's own operation; if the column isn't prepared, null comes back
   * and no dependents are prepared.
   */
  override fun registerColumn(generator: BaseCreateGenerator, column: BasicTableOrViewColumn, root: Operation): Operation? {
    val registered = generator.prepareElement(column, root)
    if (registered != null) {
      context.helper
        .getSingleColumnElements(context, column)
        .forEach {
          if (it is HiveBaseKey) return@forEach
          generator.prepareElement(it, registered)
        }
      return registered
    }

    return registered
  }

  override fun shouldProduceInColumnList(columnOperation: Operation): Boolean {
    // Operations whose element isn't a Hive table column stay in the list; only partitioning
    // columns are removed here, since the footer writes them.
    val column = ScenarioOperations.element(columnOperation) as? HiveBaseTableColumn ?: return true
    return column.type != HiveTableColumnType.PARTITIONING
  }

  override fun NewCodingAdapter.produceFooter() {
    // Partitioning columns come from nested operations so that each column's own producer writes
    // its definition, whereas clustering and sort columns below are plain elements written by name
    // only.
    val partCols = getColumnOperations(HiveTableColumnType.PARTITIONING)
    if (partCols.isNotEmpty()) {
      producePartitionedByClause(partCols)
    }

    val buckCols = element.columns.filter { it.type == HiveTableColumnType.CLUSTERING }

    if (buckCols.isNotEmpty()) {
      // Sort columns are all columns with a sorting order, not just the clustered ones, and they
      // are written only when at least one clustering column exists.
      val sortCols = element.columns.filter { it.sorting != HiveTableColumnSortingOrder.NONE }
      produceClusteredByClause(buckCols, sortCols)
    }

    produceSkewedBy()

    produceRowFormat()

    produceTableFileFormat()

    element.location?.let {
      +"location" + it.hiveSqlString
      newLine()
    }

    properties(element.nonIgnoredProperties, "tblproperties")
  }

  private fun NewCodingAdapter.produceSkewedBy() {
    (element as? HiveTable)?.run {
      // With no skewed-by columns nothing is written, not even the on values or the directories
      // flag.
      if (skewedByColumns.isEmpty()) return
      +"skewed by"
      +skewedByColumns.joinToString(prefix = "(", postfix = ")") {
        context.naming.nameToScript(it, false)
      }
      // Skew values are appended as they are stored, without quoting.
      skewedByValues?.let { +"on" + it }
      if (isStoredAsDirictories) {
        +"stored as directories"
      }
      newLine()
    }
  }

  private fun NewCodingAdapter.produceTableFileFormat() {
    //"[STORED AS file_format]"
    if (element.inputFormat != null || element.outputFormat != null || element.inputDriver != null || element.outputDriver != null) {
      +"stored as"
      val prevOnNewLine = onNewLine
      // Output length is recorded so that, if nothing is written after the indent, the earlier
      // new-line state can be restored.
      val lengthBeforeIndent = builder.length
      newLine()
      indent()

      //"INPUTFORMAT file_format_class"
      element.inputFormat?.let {
        +"inputformat" + it.hiveSqlString
        newLine()
      }
      //"OUTPUTFORMAT file_format_class"
      element.outputFormat?.let {
        +"outputformat" + it.hiveSqlString
        newLine()
      }
      //"INPUTDRIVER file_format_class"
      element.inputDriver?.let {
        +"inputdriver" + it.hiveSqlString
        newLine()
      }
      //"OUTPUTDRIVER file_format_class"
      element.outputDriver?.let {
        +"outputdriver" + it.hiveSqlString
        newLine()
      }
      unindent()
      if (lengthBeforeIndent == builder.length) onNewLine = prevOnNewLine
    }
  }

  private fun NewCodingAdapter.produceRowFormat() {
    // ROW FORMAT "[ROW FORMAT row_format]"
    if (element.rowFormatSerde != null || element.serdeProperties.isNotEmpty()) {
      +"row format serde"
      element.rowFormatSerde?.let {
        +it.hiveSqlString
      }
      // With serde properties they follow on an indented with line; without them the clause just
      // ends with a line break.
      if (element.serdeProperties.isNotEmpty()) {
        val prevOnNewLine = onNewLine
        val lengthBeforeIndent = builder.length
        newLine()
        indent()
        +"with"
        properties(element.serdeProperties, "serdeproperties")
        unindent()
        if (lengthBeforeIndent == builder.length) onNewLine = prevOnNewLine
      }
      else {
        newLine()
      }
    }
  }

  private fun NewCodingAdapter.produceClusteredByClause(buckCols: List<HiveBaseTableColumn>,
                                                        sortCols: List<HiveBaseTableColumn>) {
    // Writes clustered by (a, b), then sorted by (...) when sort columns exist, then the bucket
    // count; for example, bucketsNum 8 gives into 8 buckets.
    produceColList("clustered by", buckCols)
    if (sortCols.isNotEmpty()) {
      produceColList("sorted by", sortCols)
    }
    +"into" + element.bucketsNum.toString() + "buckets"
  }

  private fun NewCodingAdapter.produceColList(key: String, cols: List<HiveBaseTableColumn>) {
    +key + "(" - cols.joinToString {
      quote(it)!!
    } - ")"
  }

  private fun NewCodingAdapter.producePartitionedByClause(partitioningColumns: List<Operation>) {
    +"partitioned by ("
    // Column producers run in the in-table locus, so each partitioning column is written the way
    // it would be inside a table body.
    coding(ScriptLocus.IN_TABLE, true) {
      // Each definition is followed by a comma, and the comma after the last one is then stripped
      // from the final line.
      for (op in partitioningColumns) {
        op.producer.produce()
        -","
      }
      builder.removeSuffixFromTheLastLine(',')
    }
    -")"
  }

  private fun getColumnOperations(type: HiveTableColumnType): List<Operation> {
    // Keeps nested operations whose element is a column of the requested type; operations without
    // an element, or of another kind, are dropped.
    return nestedOperations.filter {
      val nestedElement = ScenarioOperations.element(it)
      return@filter when {
        nestedElement?.kind == ObjectKind.COLUMN -> (nestedElement as? HiveBaseTableColumn)?.type == type
        else -> false
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) {
    hiveCommentStatement("table", "tblproperties", comment)
  }
}
