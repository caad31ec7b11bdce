/*
 * Plugs the default diagram extras into the call graph for FunctionStat elements.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.extras.DiagramExtras
import com.jetbrains.python.profiler.FunctionStat

class CallGraphExtras : DiagramExtras<FunctionStat?>()
