/*
 * Shows the call graph in a panel, with a toolbar above and the graph view in the centre. The
 * builder is created at construction, and select uses it to find and highlight one function's
 * node. Before selecting, select calls the showMe callback so the caller can bring the view
 * forward.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramNode
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.graph.builder.util.GraphViewUtil
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats
import java.awt.BorderLayout
import javax.swing.JPanel

class CallGraphView(project: Project,
                    profileStats: ProfileStats,
                    functionsStats: List<FunctionStat>,
                    val showMe: () -> Unit) : JPanel(BorderLayout()) {

  /**
   * Declared before the init block, so the builder already exists when init reads its view.
   */
  val builder =
    createCallGraphBuilder(project, profileStats, functionsStats)

  fun createToolbarPanel(actionsGroup: DefaultActionGroup): ActionToolbar {
    val actions = DefaultActionGroup()
    actions.add(actionsGroup)
    return ActionManager.getInstance().createActionToolbar("PyCallGraphView", actions, true)
  }

  /**
   * Finds the node by a linear search using FunctionStat equality. It throws
   * IllegalArgumentException when the stat has no node. Otherwise it clears all node and bend
   * selection, then selects only that node.
   */
  fun select(funcStat: FunctionStat) {
    val node = builder.graphDataModel.nodes.find { (it as DiagramNode<*>).identifyingElement == funcStat }
    if (node != null) {
      showMe()
      builder.view.graph2D.selectAllNodesAndBends(false)
      builder.view.graph2D.setSelected(builder.getNode(node), true)
    } else {
      throw IllegalArgumentException()
    }
  }

  init {

    val view = builder.view
    val jComponent = view.jComponent
    val commonToolbarActions = GraphViewUtil.getCommonToolbarActions()

    val toolbar = createToolbarPanel(commonToolbarActions)
    // Targets the graph component so the shared graph actions act on this view.
    toolbar.setTargetComponent(jComponent)
    add(toolbar.component, BorderLayout.NORTH)
    add(jComponent, BorderLayout.CENTER)
  }
}
