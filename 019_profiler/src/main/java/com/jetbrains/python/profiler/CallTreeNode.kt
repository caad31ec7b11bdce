/*
 * A call tree node: its statistics plus children, sample hits, percentages, per-line hits and
 * visibility.
 */
package com.jetbrains.python.profiler

interface CallTreeNode : CallStat {

  fun getChildren(): List<CallTreeNode>

  val hits: Int

  val percent: Double

  val percentOfParent: Double

  fun getTime(): Int

  val lineHits: Map<Int, Int>

  val isVisible: Boolean
}
