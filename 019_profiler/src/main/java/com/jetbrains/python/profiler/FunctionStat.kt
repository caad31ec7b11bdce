/*
 * A CallStat that also lists the FunctionStats calling it.
 */
package com.jetbrains.python.profiler

interface FunctionStat : CallStat {
    val callers: List<FunctionStat>
}
