package com.jetbrains.python.profiler

class CallStatData(val fileName: String,
                   val funcName: String,
                   val lineNumber: Int,
                   val callCnt: Int,
                   val totalTime: Double,
                   val ownTime: Double,
                   val profileStatData: ProfileStatData) : CallStat {


  override fun getFile() = fileName

  override fun getName() = funcName

  override fun getLine() = lineNumber

  override fun getCallCount() = callCnt

  /**
   * Seconds to whole milliseconds, truncated: 0.0127 gives 12.
   */
  override fun getTotalTimeMs() = (totalTime*1000).toInt()

  override fun getOwnTimeMs() = (ownTime*1000).toInt()

  /**
   * The same profile-wide value for every call.
   */
  override fun getBaseTotalTime() = profileStatData.getBaseTotalTimeMs()

  override fun toString() = getName()
}
