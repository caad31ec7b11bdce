/*
 * Adds a call count and millisecond timings to a function's identity.
 */
package com.jetbrains.python.profiler

interface CallStat : CallFunc {
  fun getCallCount(): Int

  val totalTimeMs: Int

  val ownTimeMs: Int

  val baseTotalTime: Int
}
