/*
 * Turns the stats and tree responses into a function-stats list and an optional call tree, and
 * serves them through ProfileStats.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

class ProfileStatData(stats: Stats?, tree: TreeStats?, roots: Array<VirtualFile>) : UserDataHolderBase(), ProfileStats {
  val callStatsList = createCallStatsList(stats, tree, this, roots)
  /**
   * This is null when there is no list and also when the list is empty, because maxOrNull returns
   * null for an empty list.
   */
  val baseTotalTime: Int? = callStatsList?.map { func -> func.totalTimeMs }?.maxOrNull()
  val callTreeRoot = if (tree != null && tree.call_tree != null) {
    createCallTree(tree.call_tree, tree.call_tree.count, null, tree.sampling_interval)
  } else {
    null
  }
  /**
   * The data counts as empty only when tree stats arrived without a call tree. A null tree gives
   * false.
   */
  val empty = tree != null && tree.call_tree == null

  override val isEmpty get() = empty

  override val functionStats get() = callStatsList

  override val callTree get() = callTreeRoot

  /**
   * Falls back to 1 when no maximum exists or the maximum is 0, so the result is never 0.
   */
  override fun getBaseTotalTimeMs() = if (baseTotalTime == null || baseTotalTime == 0) 1 else baseTotalTime
}
