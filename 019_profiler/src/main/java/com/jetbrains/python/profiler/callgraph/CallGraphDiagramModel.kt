/*
 * Builds a fixed call graph from profile statistics. Nodes are the 50 functions with the highest
 * `totalTimeMs` to `baseTotalTime` ratio. Edges link each caller to the function it calls, where
 * both are among those nodes. The graph is built entirely in `init`: refreshing does nothing and
 * adding elements throws.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats
import com.jetbrains.python.profiler.callId

class CallGraphDiagramModel(project: Project, val profileStats: ProfileStats, val functionsStats: List<FunctionStat>) : DiagramDataModel<FunctionStat>(project, CallGraphDiagramProvider) {
  override val nodes = HashSet<CallGraphNode>()

  override val edges = HashSet<CallGraphEdge>()

  init {
    // Sorts by descending ratio, so 300 of 1000 (0.3) comes before 100 of 1000 (0.1). Fewer than
    // 50 functions gives fewer nodes.
    for (call in functionsStats
        .sortedBy { -it.totalTimeMs.toDouble() / it.baseTotalTime }
        .take(50)) {
      nodes.add(CallGraphNode(call))
    }
    // If two nodes share a call id, the map keeps the last one.
    val idToNodes = nodes.associateBy { callId(it.identifyingElement) }

    for (call in functionsStats) {
      for (caller in call.callers) {
        val source = idToNodes[callId(caller)]
        val target = idToNodes[callId(call)]
        // A call whose caller or callee fell outside the top 50 gets no edge. The hash set drops
        // repeated caller/callee pairs only if `CallGraphEdge` defines equality.
        if ((source != null) && (target != null)) {
          edges.add(CallGraphEdge(source, target))
        }
      }
    }
  }
  
  override fun getNodeName(n: DiagramNode<FunctionStat>?): String {
    // Assumes every node passed in was created by this model as a `CallGraphNode`.
    return (n as CallGraphNode).callStat.name
  }

  override fun addElement(element: FunctionStat?): DiagramNode<FunctionStat>? {
    throw UnsupportedOperationException()
  }

  override fun refreshDataModel() {
  }

  override fun getModificationTracker(): PsiModificationTracker {
    // Ties diagram refresh checks to PSI changes in the project, not to the profile data.
    return PsiManager.getInstance(getProject()).modificationTracker
  }

  override fun dispose() {
  }
}
