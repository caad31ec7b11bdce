/*
 * Builds one call tree node from a CallTreeStat, taking the function's identity from its parsed
 * sample name and its time from hit count and sampling interval. Children are added through
 * addChild and returned sorted by time, largest first.
 */
package com.jetbrains.python.profiler

import com.google.common.collect.Maps

import java.util.ArrayList
import java.util.HashMap

class CallTreeNodeData(treeStats: CallTreeStat, percent: Double, percentOfParent: Double, samplingInterval: Double) : CallTreeNode {
  private val parsedSample: Sample = parseVmProfSampleName(treeStats.name)
  override val hits = treeStats.count
  private val ownTime = hitsToOwnTimeMs(samplingInterval, treeStats.count)
  private val childNodes = ArrayList<CallTreeNode>()
  /**
   * Copies the stat's line counts, so later changes to either map leave the other unchanged.
   */
  override val lineHits: HashMap<Int, Int> = Maps.newHashMap(treeStats.line_count)
  override val percent = percent
  override val percentOfParent = percentOfParent
  fun addChild(node: CallTreeNodeData) {
    childNodes.add(node)
  }

  override val isVisible: Boolean
    get() = parsedSample.isVisible()

  /**
   * Parts missing from the parsed sample fall back to "" for name and file and to -1 for line.
   */
  override val name get() = parsedSample.getName() ?: ""


  override fun getChildren(): List<CallTreeNode> {
    // Sorts into a new list on every call; childNodes itself keeps insertion order.
    return childNodes.sortedByDescending { it.getTime() }
  }

  override fun getTime() = ownTime

  override val file get() = parsedSample.getFile() ?: ""

  override val line get() = parsedSample.getLine() ?: -1

  override fun getCallCount() = hits

  /**
   * All three time views return the same hit-based time; nothing is subtracted for children here.
   */
  override val totalTimeMs get() = ownTime

  override val ownTimeMs get() = ownTime

  override val baseTotalTime get() = ownTime
}
