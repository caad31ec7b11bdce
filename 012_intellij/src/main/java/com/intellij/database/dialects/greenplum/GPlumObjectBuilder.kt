/*
 * Fills Greenplum model objects (external tables, local tables and partitions) from parsed CREATE
 * TABLE syntax trees, and hands every other kind of model object to the base builder. Each
 * specific builder first calls buildBasicElement. It then walks the direct children of the source
 * statement, recognising a clause by the element type of its first child, and keeps the values in
 * locals until it assigns them to the model at the end. Partitions number themselves from their
 * local table's partition list and register in that table's shared partition tree. Column
 * references are resolved to column definitions and stored as 1-based positions.
 */
package com.intellij.database.dialects.greenplum

import com.intellij.database.dialects.greenplum.model.GPlumModExternalTable
import com.intellij.database.dialects.greenplum.model.GPlumModLocalTable
import com.intellij.database.dialects.greenplum.model.GPlumModPartition
import com.intellij.database.dialects.postgresgreenplumbase.PgGPlumBaseObjectBuilder
import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.GPlumExternalTableFormat
import com.intellij.database.model.properties.GPlumPartitionKind
import com.intellij.database.model.properties.GPlumPartitionTree
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.dialects.greenplum.GPlumElementTypes
import com.intellij.sql.dialects.greenplum.GPlumTypes
import com.intellij.sql.dialects.greenplum.psi.GPlumCreateTableStatement
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlDefinition
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlStringLiteralExpression
import com.intellij.sql.psi.impl.SqlImplUtil
import java.util.Locale

class GPlumObjectBuilder : PgGPlumBaseObjectBuilder() {
  override val lazyCodeBlockParent: IElementType get() = GPlumElementTypes.Misc.GPLUM_LAZY_CODE_BLOCK_PARENT
  override val lazyCodeBlock: IElementType get() = GPlumElementTypes.Misc.GPLUM_LAZY_CODE_BLOCK

  /**
   * The first matching branch wins, so the order of the is-checks decides which builder handles an
   * object that matches more than one of these types.
   */
  override fun build(obj: BasicModElement, source: DasObject) {
    when (obj) {
      is GPlumModExternalTable -> buildExternalTable(obj, source)
      is GPlumModPartition -> buildPartition(obj, source)
      is GPlumModLocalTable -> buildLocalTable(obj, source)
      else -> super.build(obj, source)
    }
  }

  private fun buildPartition(obj: GPlumModPartition, source: DasObject) {
    buildBasicElement(obj, source)
    // Only the basic element data is filled for sources that are not SqlDefinition; the partition
    // id, spec, kind and columns stay untouched.
    if (source !is SqlDefinition) return

    val localTable = obj.localTable
    val tree = localTable.getOrCreateTree()
    // The id is the partition's 1-based place in its table's list, so the third partition gets id
    // 3 and adds the edge 0→3 from the tree root; a partition missing from the list gets
    // Long.MIN_VALUE and no edge.
    obj.objectId = obj.calcPartitionId()
    if (obj.objectId != Long.MIN_VALUE) {
      tree.addEdge(0, obj.objectId)
    }

    buildPartitionSpec(obj, source)

    // Kind and columns come from the enclosing partition clause; if the parent is not a clause
    // they are left unset, although the spec has already been stored.
    val clause = source.parent as? SqlClause ?: return
    obj.partitionKind = findPartitionKind(clause)
    obj.columns = findColumns(clause, obj.localTable)
  }

  /**
   * A VALUES clause is read directly, while a clause whose first child is itself a clause is
   * scanned for START, END and EVERY subclauses.
   */
  private fun buildPartitionSpec(obj: GPlumModPartition, source: SqlDefinition) {
    var values: String? = null
    var start: String? = null
    var end: String? = null
    var every: String? = null
    var inclusiveStart = false
    var inclusiveEnd = false
    var child = source.firstChild
    while (child != null) {
      val element = child
      val typeHolder = element.firstChild
      if (element is SqlClause) {
        when {
          (typeHolder.node.elementType == GPlumTypes.GPLUM_VALUES) -> {
            values = element.joinExpressions()
          }
          typeHolder is SqlClause -> {
            var rangeChild = element.firstChild
            while (rangeChild != null) {
              val rangeSubclause = rangeChild
              val keyword = rangeSubclause.firstChild?.node?.elementType
              when (keyword) {
                GPlumTypes.GPLUM_START -> {
                  start = rangeSubclause.joinExpressions()
                  // The defaults differ: START is inclusive unless EXCLUSIVE appears, and END is
                  // exclusive unless INCLUSIVE appears, so START (1) END (10) describes [1, 10).
                  inclusiveStart = SqlImplUtil.getChildOfType(rangeSubclause, GPlumTypes.GPLUM_EXCLUSIVE) == null
                }
                GPlumTypes.GPLUM_END -> {
                  end = rangeSubclause.joinExpressions()
                  inclusiveEnd = SqlImplUtil.getChildOfType(rangeSubclause, GPlumTypes.GPLUM_INCLUSIVE) != null
                }
                GPlumTypes.GPLUM_EVERY -> {
                  every = rangeSubclause.joinExpressions()
                }
              }
              rangeChild = rangeSubclause.nextSibling
            }
          }
        }
      }
      child = element.nextSibling
    }
    // Parts that were not found are written as null, and both inclusive flags are written as
    // false, so earlier values on the model are always replaced.
    obj.values = values
    obj.startValue = start
    obj.endValue = end
    obj.everyValue = every
    obj.isStartInclusive = inclusiveStart
    obj.isEndInclusive = inclusiveEnd
    obj.isDefaultPartition = SqlImplUtil.getChildOfType(source, GPlumTypes.GPLUM_DEFAULT) != null
  }

  /**
   * Only a RANGE keyword among the clause's direct children gives RANGE; anything else, including
   * no keyword at all, gives LIST.
   */
  private fun findPartitionKind(clause: SqlClause): GPlumPartitionKind {
    if (SqlImplUtil.getChildOfType(clause, GPlumTypes.GPLUM_RANGE) != null) {
      return GPlumPartitionKind.RANGE
    }
    return GPlumPartitionKind.LIST
  }

  private fun GPlumModLocalTable.getOrCreateTree(): GPlumPartitionTree {
    // The tree is created once and stored on the table, so all later partitions of the same table
    // add their edges to this one tree.
    return partitionsTree ?: GPlumPartitionTree().also { partitionsTree = it }
  }

  /**
   * Each reference is mapped through the model table's columns by name; unresolved references and
   * unknown names are dropped, and a null child array gives an empty list.
   */
  private fun findColumns(clause: SqlClause, table: GPlumModLocalTable): List<Int> {
    return PsiTreeUtil.getChildrenOfType(clause, SqlReferenceExpression::class.java)?.mapNotNull { el ->
      val colDef = el.resolve() as? SqlColumnDefinition
      colDef?.let { table.columns[it.name]?.position?.toInt() }
    } ?: emptyList()
  }

  // 1-based index of this partition within its table, or Long.MIN_VALUE if absent
  private fun GPlumModPartition.calcPartitionId(): Long {
    // Compares with == in a linear scan, so numbering all partitions of a table costs time
    // quadratic in their count.
    var id = 1L
    for (part in localTable.partitions) {
      if (part == this) return id
      id++
    }
    return Long.MIN_VALUE
  }

  private fun PsiElement.joinExpressions(): String {
    // Only direct SqlExpression children are used; they are joined with joinToString's default ",
    // " separator, and each is rendered by GPlumObjectBuilderJoinExpressionsClosure.
    val childrenOfTypeAsList = PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression::class.java)
    val expressions = childrenOfTypeAsList
      .joinToString(transform = GPlumObjectBuilderJoinExpressionsClosure)
    return expressions
  }

  private fun buildLocalTable(obj: GPlumModLocalTable, source: DasObject) {
    buildBasicElement(obj, source)

    var distributionKeys = emptyList<Int>()

    // Only the DISTRIBUTED clause is read here; if several appear, the last one wins, and a source
    // of any other type leaves the keys empty.
    if (source is GPlumCreateTableStatement) {
      var child = source.firstChild
      while (child != null) {
        val element = child
        if (element is SqlClause) {
          val type = element.firstChild?.getElementType()
          when (type) {
            GPlumTypes.GPLUM_DISTRIBUTED -> distributionKeys = findDistributedKeys(element)
          }
        }
        child = element.nextSibling
      }
    }

    with(obj) {
      this.distributionKeys = distributionKeys
    }
  }

  private fun buildExternalTable(obj: GPlumModExternalTable, source: DasObject) {
    buildBasicElement(obj, source)
    var writable = false
    var location = emptyList<String>()
    var command: String? = null
    var execLocation: String? = null
    var format: GPlumExternalTableFormat? = null
    var formatOptions: String? = null
    var encoding: String? = null
    var distributionKeys = emptyList<Int>()
    var distRandomly = false
    var rejectLimit = 0

    if (source is GPlumCreateTableStatement) {
      var child = source.firstChild
      while (child != null) {
        val element = child

        // WRITABLE and the error-handling element are checked on every child, not only on clauses.
        if (element.getElementType() == GPlumTypes.GPLUM_WRITABLE) {
          writable = true
        }

        if (element.getElementType() == GPlumTypes.GPLUM_EXTERNAL_TABLE_ERROR_HANDLING) {
          // rejectLimit stays 0 when the error-handling element holds no number.
          findNumber(element)?.let { rejectLimit = it.toInt() }
        }

        if (element is SqlClause) {
          val type = element.firstChild?.getElementType()

          when (type) {
            GPlumTypes.GPLUM_LOCATION -> {
              location = findStrings(element)
              // Both LOCATION and EXECUTE set execLocation, so whichever clause comes later
              // decides the value.
              execLocation = findExecLocation(element)
            }
            GPlumTypes.GPLUM_EXECUTE -> {
              command = findString(element.firstChild)
              execLocation = findExecLocation(element)
            }
            GPlumTypes.GPLUM_FORMAT -> {
              findString(element.firstChild)?.let { text ->
                val s = text.lowercase(Locale.getDefault())
                format = GPlumExternalTableFormat.values().find { f -> f.getName() == s }
                formatOptions = findFormatOptions(element)
              }
            }
            GPlumTypes.GPLUM_ENCODING -> {
              encoding = findString(element.firstChild)
              // When the encoding is not a string literal, the text of a numeric encoding is used
              // instead.
              if (encoding == null) {
                encoding = findNumber(element)?.toString()
              }
            }
            GPlumTypes.GPLUM_DISTRIBUTED -> {
              // DISTRIBUTED RANDOMLY sets only the flag and leaves the key list empty.
              if (SqlImplUtil.getChildOfType(element, GPlumTypes.GPLUM_RANDOMLY) != null) {
                distRandomly = true
              }
              else {
                distributionKeys = findDistributedKeys(element)
              }
            }
          }
        }
        child = element.nextSibling
      }
    }

    with(obj) {
      setWritable(writable)
      locations = location
      this.command = command
      this.execLocation = execLocation
      // Format is written only when it matched, so an unknown format keeps the model's earlier
      // value; every other field is overwritten, even with null.
      format?.let { this.format = it }
      this.formatOptions = formatOptions
      this.encoding = encoding
      this.rejectLimit = rejectLimit
      this.distributionKeys = distributionKeys
      this.isDistributedRandomly = distRandomly
    }
  }

  /**
   * Positions come from the order of column definitions in the syntax tree, not from the model
   * columns used by findColumns; unresolved references and definitions without a position are
   * skipped.
   */
  private fun findDistributedKeys(clause: SqlClause): MutableList<Int> {
    val distributionKeys = mutableListOf<Int>()

    val distributionColumns = PsiTreeUtil.getChildrenOfTypeAsList(clause, SqlReferenceExpression::class.java)
    distributionColumns.forEach { columnRef ->
      val colDef = columnRef.resolve() as? SqlColumnDefinition
      colDef?.let { def ->
        val pos = def.calcPosition()
        pos?.let { distributionKeys.add(it) }
      }
    }

    return distributionKeys
  }

  // 1-based position among sibling column definitions, or null if not found
  private fun SqlColumnDefinition.calcPosition(): Int? {
    // Looks among the definitions under the column's SQL parent; for the second one, indexOfFirst
    // gives 1, so the result is 2, and -1 becomes null.
    val columns = PsiTreeUtil.getChildrenOfType(SqlImplUtil.sqlParent(this), SqlColumnDefinition::class.java)
    return columns?.indexOfFirst { it == this }?.takeIf { it >= 0 }?.let { it + 1 }
  }

  /**
   * Joins the text of each generic settings clause found among the direct children with single
   * spaces, and returns an empty string when there is none or el is null.
   */
  private fun findFormatOptions(el: PsiElement?): String {
    val formatOptions = mutableListOf<String>()
    var child = el?.firstChild
    while (child != null) {
      val c = child
      if (SqlUtilFun.getType(c) == SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE) {
        val text = c.text
        formatOptions.add(text)
      }
      child = c.nextSibling
    }
    return formatOptions.joinToString(separator = " ") { it }
  }

  /**
   * Only the first child that starts with ON is examined, and it always returns, even null, so the
   * scan stops there. ALL wins over MASTER, MASTER over HOST, HOST over SEGMENT, and a bare number
   * comes last: ON HOST 'h1' gives "HOST:h1", ON HOST alone gives "PER_HOST", and ON 4 gives
   * "TOTAL_SEGS:4".
   */
  private fun findExecLocation(el: PsiElement?): String? {
    var child = el?.firstChild
    while (child != null) {
      val element = child
      if (element.firstChild?.let { SqlUtilFun.getType(it) } == GPlumTypes.GPLUM_ON) {
        if (SqlImplUtil.getChildOfType(element, GPlumTypes.GPLUM_ALL) != null)
          return "ALL_SEGMENTS"

        if (SqlImplUtil.getChildOfType(element, GPlumTypes.GPLUM_MASTER) != null)
          return "MASTER_ONLY"

        if (SqlImplUtil.getChildOfType(element, GPlumTypes.GPLUM_HOST) != null) {
          return findString(element.firstChild)?.let { host ->
            "HOST:$host" } ?: "PER_HOST"
        }

        // SEGMENT without a number yields null rather than falling through to the total-segments
        // case.
        if (SqlImplUtil.getChildOfType(element, GPlumTypes.GPLUM_SEGMENT) != null) {
          return findNumber(element)?.let { segment ->
            "SEGMENT_ID:$segment"
          }
        }

        return findNumber(element)?.let { totalSegments ->
          "TOTAL_SEGS:$totalSegments"
        }
      }
      child = element.nextSibling
    }
    return null
  }

  private fun findStrings(clause: SqlClause): MutableList<String> {
    // Only direct string-literal children are read, in source order, and literals whose value is
    // null are skipped.
    val childrenOfTypeAsList: List<SqlStringLiteralExpression> = PsiTreeUtil.getChildrenOfTypeAsList(clause, SqlStringLiteralExpression::class.java)
    val destination = mutableListOf<String>()
    for (expr in childrenOfTypeAsList) {
      expr.value?.let {
        destination.add(it) }
    }
    return destination
  }
}
