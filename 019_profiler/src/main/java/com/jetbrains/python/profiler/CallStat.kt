package com.jetbrains.python.profiler

interface CallStat : CallFunc {
  fun getCallCount(): Int

  /**
   * Implementations here report whole milliseconds, dropping any fraction.
   */
  fun getTotalTimeMs(): Int

  fun getOwnTimeMs(): Int

  fun getBaseTotalTime(): Int
}
