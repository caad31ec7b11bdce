/*
 * Wraps one function's parsed statistics, keeping times in seconds and exposing them as whole
 * milliseconds, with the base total taken from the owning ProfileStatData.
 */
package com.jetbrains.python.profiler

open class CallStatData(val fileName: String,
                   val funcName: String,
                   val lineNumber: Int,
                   val callCnt: Int,
                   val totalTime: Double,
                   val ownTime: Double,
                   val profileStatData: ProfileStatData) : CallStat {


  override val file get() = fileName

  override val name get() = funcName

  override val line get() = lineNumber

  override fun getCallCount() = callCnt

  /**
   * Seconds become milliseconds truncated toward zero: 0.0257 s gives 25 ms.
   */
  override val totalTimeMs get() = (totalTime*1000).toInt()

  override val ownTimeMs get() = (ownTime*1000).toInt()

  override val baseTotalTime get() = profileStatData.getBaseTotalTimeMs()

  override fun toString() = name
}
