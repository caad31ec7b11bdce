/*
 * Exposes profiling results as function stats, a call tree and a base time, plus user data.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.UserDataHolder

interface ProfileStats : UserDataHolder {
  val functionStats: List<FunctionStat>?
  fun getBaseTotalTimeMs(): Int
  val callTree: CallTreeNode?

  val isEmpty: Boolean
}
