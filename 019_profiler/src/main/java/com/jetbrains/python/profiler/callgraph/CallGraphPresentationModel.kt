/*
 * Supplies the graph's per-node presentation: a custom renderer, a source-navigation action and a
 * tooltip. Every node gets a realizer backed by CallGraphNodeRenderer. The renderer resolves nodes
 * through the graph builder, so that builder must be a CallGraphBuilder.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.graph.base.Graph
import com.intellij.openapi.graph.builder.components.BasicGraphPresentationModel
import com.intellij.openapi.graph.builder.util.GraphViewUtil
import com.intellij.openapi.graph.view.NodeRealizer
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats

class CallGraphPresentationModel(val project: Project,
                                 graph: Graph,
                                 val profileStats: ProfileStats) : BasicGraphPresentationModel<DiagramNode<FunctionStat>,
    DiagramEdge<FunctionStat>>(graph) {

  override fun getNodeRealizer(node: DiagramNode<FunctionStat>?): NodeRealizer {
    return GraphViewUtil.createNodeRealizer("CallGraphRenderer", renderer)
  }

  /**
   * Each read builds a new renderer. The cast fails unless the graph builder is a
   * CallGraphBuilder.
   */
  val renderer: CallGraphNodeRenderer
    get() {
      return CallGraphNodeRenderer(project, graphBuilder as CallGraphBuilder)
    }

  /**
   * A null node gets an empty group rather than null.
   */
  override fun getNodeActionGroup(n: DiagramNode<FunctionStat>?): DefaultActionGroup? {
    val actions = DefaultActionGroup()
    if (n != null) {
      actions.add(
        NavigateFromNodeToSourceAction(project, n.identifyingElement, profileStats))
    }
    return actions
  }

  /**
   * The tooltip is the file of the node's FunctionStat, or null when there is no node.
   */
  override fun getNodeTooltip(n: DiagramNode<FunctionStat>?): String? {
    return n?.identifyingElement?.file
  }
}
