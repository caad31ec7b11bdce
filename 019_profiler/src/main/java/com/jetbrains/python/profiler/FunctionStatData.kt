/*
 * Holds one function's profiling figures on top of CallStatData and collects its callers, which
 * are added one at a time through addCaller.
 */
package com.jetbrains.python.profiler

import com.google.common.collect.Lists

open class FunctionStatData(fileName: String,
                            funcName: String,
                            lineNumber: Int,
                            callCnt: Int,
                            totalTimes: Double,
                            ownTimes: Double,
                            profileStatData: ProfileStatData) :
        CallStatData(fileName, funcName, lineNumber, callCnt, totalTimes, ownTimes, profileStatData),
        FunctionStat {
    private val callersList = ArrayList<FunctionStat>()

    /**
     * There is no duplicate check, so adding the same caller twice lists it twice.
     */
    fun addCaller(func: FunctionStat) {
        callersList.add(func)
    }

    /**
     * Each read returns a fresh copy, so a holder does not see later additions and cannot change
     * the internal list.
     */
    override val callers: List<FunctionStat>
        get() = Lists.newCopyOnWriteArrayList<FunctionStat>(callersList)

    constructor(stats: FuncStat, profileStatData: ProfileStatData)
            : this(stats.file, stats.func_name, stats.line, stats.calls_count, stats.total_time, stats.own_time, profileStatData)
}
