/*
 * Builds a CallGraphBuilder from a project, profile stats and function stats. It creates a graph
 * and its view, then sets the background to the list colour. It pairs a presentation model with a
 * diagram model built from the stats, then registers the project and the builder as graph data
 * providers.
 */
@file:JvmName("CallGraphViewKt")

package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DataProviderFactory
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.project.Project
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.FunctionStat
import com.jetbrains.python.profiler.ProfileStats

fun createCallGraphBuilder(project: Project, profilerStat: ProfileStats,
                           functionsStats: List<FunctionStat>):
    CallGraphBuilder {
  val graph = GraphManager.getGraphManager().createGraph2D()
  val view = GraphManager.getGraphManager().createGraph2DView(graph)
  val renderer = GraphManager.getGraphManager().createDefaultBackgroundRenderer(view)
  // Uses the list background colour so the graph matches the current theme.
  renderer.color = UIUtil.getListBackground()
  view.backgroundRenderer = renderer
  val presentationModel = CallGraphPresentationModel(project, graph, profilerStat)
  val model = CallGraphDiagramModel(project, profilerStat, functionsStats)
  val builder = CallGraphBuilder(project, graph, view, model, presentationModel)
  // Registers the project and the builder as graph data under the keys PROJECT and GRAPH_BUILDER.
  graph.addDataProvider("PROJECT", DataProviderFactory.create(project))
  graph.addDataProvider("GRAPH_BUILDER", DataProviderFactory.create(builder))
  return builder
}
