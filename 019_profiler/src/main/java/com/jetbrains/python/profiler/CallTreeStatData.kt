/*
 * Holds one function's sampled statistics, where time is hit count times sampling interval, along
 * with caller and callee lists. Equality and hashing go through callId, so entries with the same
 * call id count as one, which also drives the duplicate checks when callers and children are
 * added.
 */
package com.jetbrains.python.profiler

import com.google.common.collect.Lists

import java.util.ArrayList

class CallTreeStatData(val fileName: String,
                       val funcName: String,
                       val lineNumber: Int,
                       var hits: Int,
                       val samplingInterval: Double,
                       val profileStatData: ProfileStatData) : FunctionStat {
  private val callersList = ArrayList<FunctionStat>()
  private val childrenList = ArrayList<FunctionStat>()
  fun addCaller(func: FunctionStat) {
    // contains uses equals, so a function with an already listed callId is not added again.
    if (!callersList.contains(func)) {
      callersList.add(func)
    }
  }

  fun addChild(func: FunctionStat) {
    if (!childrenList.contains(func)) {
      childrenList.add(func)
    }
  }

  override val callers: List<FunctionStat>
    get() = Lists.newCopyOnWriteArrayList(callersList)

  override val file get() = fileName

  override val name get() = funcName

  override val line get() = lineNumber

  override fun getCallCount() = hits

  /**
   * Example: 3 hits at a 0.5 s interval gives 3 * 0.5 * 1000 = 1500 ms, truncated toward zero.
   */
  override val totalTimeMs get() = (hits * samplingInterval * 1000).toInt()

  // Total time minus the time spent in callees, never negative
  override val ownTimeMs: Int get() {
    var calleesTotal = 0
    for (s in childrenList) {
      calleesTotal += s.totalTimeMs
    }
    // Example: a total of 1500 ms with callees totaling 1800 ms gives -300, reported as 0.
    val own = totalTimeMs - calleesTotal
    return if (own > 0) own else 0
  }

  override val baseTotalTime get() = profileStatData.getBaseTotalTimeMs()

  override fun equals(other: Any?): Boolean {
    return if (other is CallTreeStatData) {
      callId(this) == callId(other)
    }
    else {
      // Objects of other types fall back to identity comparison.
      super.equals(other)
    }
  }

  override fun hashCode(): Int {
    return callId(this).hashCode()
  }

}
