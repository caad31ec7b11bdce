/*
 * Wraps one FunctionStat as a diagram node of CallGraphDiagramProvider. The stat is the node's
 * identifying element, which CallGraphView.select matches and the presentation model passes to
 * actions. The node shows the function name as its tooltip and has no icon.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNodeBase
import com.jetbrains.python.profiler.FunctionStat
import javax.swing.Icon

class CallGraphNode(val callStat: FunctionStat) : DiagramNodeBase<FunctionStat>(
    CallGraphDiagramProvider
) {
  override fun getTooltip(): String {
    return callStat.name
  }

  override fun getIcon(): Icon? {
    return null
  }

  override fun getIdentifyingElement(): FunctionStat {
    return callStat
  }
}
