/*
 * Works out column order for table scripts: the predecessor of a column by position, whether a
 * column that exists in the source sits after a given one, and which source columns must move to
 * match target order. getUnsortedColumns collects the altered columns of a source table, sorts
 * them by source position and passes them to nullizeSorted. The columns it leaves non-null form
 * the out-of-place set, which is cached per table in the context's shared data.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.families.PositioningNamingFamily
import com.intellij.openapi.util.Key
import com.intellij.util.containers.ContainerUtil
import java.util.Collections

private val UNSORTED_COLUMNS: Key<MutableMap<BasicLikeTable, Set<BasicLikeColumn>>> = Key.create("UNSORTED_COLUMNS")

/**
 * Picks the column with the largest position below col's, so gaps are tolerated: with positions 1,
 * 2 and 4 and col at 4, the column at 2 is returned. Returns null at position 1, with no table, or
 * with no smaller position.
 */
fun getPrevColumn(col: BasicLikeColumn): BasicLikeColumn? {
  val pos = col.position
  if (pos == 1.toShort()) return null
  val likeTable = col.likeTable
  val columns: PositioningNamingFamily<out BasicLikeColumn> = likeTable?.columns ?: return null
  var maxPos = 0.toShort()
  var maxCol: BasicLikeColumn? = null
  for (cur: BasicLikeColumn in columns) {
    val curPos = cur.position
    if (curPos < pos && curPos > maxPos) {
      maxPos = curPos
      maxCol = cur
    }
  }
  return maxCol
}

fun hasExistingColumnAfter(col: BasicLikeColumn, context: ScriptingContext): Boolean {
  if (context.byTarget.isEmpty()) return false
  val pos = col.position
  val likeTable = col.likeTable
  val columns: PositioningNamingFamily<out BasicLikeColumn> = likeTable?.columns ?: return false
  for (cur: BasicLikeColumn in columns) {
    if (cur.position > pos) {
      val delta = context.byTarget[cur]

      // A column counts as existing when its alteration by target has a source element; columns
      // with no delta or no source are ignored.
      if (delta?.sourceElement != null) return true
    }
  }
  return false
}

// Source columns that are out of order in the target; cached per table in the context's shared data
internal fun getUnsortedColumns(srcTable: BasicLikeTable, context: ScriptingContext): Set<BasicLikeColumn> {
  val map = getUnsortedHolder(context)
  val value = map.get(srcTable)
  if (value == null) {
    // An empty result is cached too, so each table is computed once per shared data.
    val set: Set<BasicLikeColumn> = computeUnsorted(srcTable, context) ?: Collections.emptySet()
    map.put(srcTable, set)
    return set
  }
  return value
}

private fun getUnsortedHolder(context: ScriptingContext): MutableMap<BasicLikeTable, Set<BasicLikeColumn>> {
  val map = UNSORTED_COLUMNS.get(context.sharedData)
  if (map != null) return map
  val newMap = ContainerUtil.newHashMap<BasicLikeTable, Set<BasicLikeColumn>>()
  UNSORTED_COLUMNS.set(context.sharedData, newMap)
  return newMap

}

private fun computeUnsorted(srcTable: BasicLikeTable, context: ScriptingContext): Set<BasicLikeColumn>? {
  val columns = ContainerUtil.newArrayList<ElementAlteration<BasicLikeColumn>?>()
  for (srcCol in srcTable.columns) {
    val alteration: ElementAlteration<BasicLikeColumn> = (context.bySource[srcCol] as? ElementAlteration<BasicLikeColumn>) ?: continue
    if (alteration.targetElement === srcCol) continue
    columns.add(alteration)
  }
  if (columns.isEmpty()) return null
  if (columns.size > 1) columns.sortWith { a, b -> compareValues(a!!.sourceElement.position, b!!.sourceElement.position) }

  // False here means the target order already matches, so no column needs moving.
  if (!nullizeSorted(columns)) return null
  return columns.mapNotNullTo(ContainerUtil.newHashSet()) { it?.sourceElement }
}

// Nulls out the longest subsequence ordered by target position; returns false if the whole list is already ordered
fun nullizeSorted(columns: MutableList<ElementAlteration<BasicLikeColumn>?>): Boolean {
  // lens[i] is the length of the longest chain ending at i with strictly rising target positions,
  // and backRefs[i] is the previous index in that chain. For example, target positions [1, 3, 2]
  // give lens [1, 2, 2]. The first maximum is at index 1, so indexes 1 and 0 are nulled and only
  // the column at target 2 stays as unsorted.
  val lens = Array(columns.size) { 0 }
  val backRefs = Array(columns.size) { -1 }

  for (i in columns.indices) {
    val maxi = findSortedPrefix(columns, lens, i)
    backRefs[i] = maxi
    lens[i] = if (maxi == -1) 1 else lens[maxi] + 1
  }

  var idx = indexOfMax(lens)
  if (lens[idx] == columns.size) return false

  while (idx != -1) {
    columns[idx] = null
    idx = backRefs[idx]
  }

  return true
}

private fun findSortedPrefix(columns: List<ElementAlteration<out BasicLikeColumn>?>,
                             lens: Array<Int>,
                             end: Int): Int {
  val pos = columns[end]!!.targetElement.position
  var max = 0
  var maxi = -1
  var k = end - 1
  while (k >= 0)  {
    val prev : ElementAlteration<out BasicLikeColumn>? = columns[k--]
    val cur = lens[k + 1] + 1
    if (cur > max) {
      if (pos <= prev!!.targetElement.position) continue
      max = cur
      maxi = k + 1
      // Stopping early is sound because an earlier index j has lens[j] <= j + 1, so it gives at
      // most j + 2 <= maxi + 1 = max and can never beat the current best.
      if (max == k + 2) return maxi
    }
  }

  return maxi
}

/**
 * Returns the first index of the largest value. arr must be non-empty, which holds because
 * computeUnsorted returns before an empty list gets here.
 */
private fun indexOfMax(arr: Array<Int>): Int {
  var maxi = 0
  var max = arr[0]
  for (i in 0 until arr.size) {
    val v = arr[i]
    if (max < v) {
      max = v
      maxi = i
    }
  }
  return maxi
}
