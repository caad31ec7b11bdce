/*
 * Builds and shows the call graph. The graph builder is wired to the diagram data model and to the
 * presentation model. The order matters: the presentation model must learn its builder before
 * `initialize()` runs. The view is then fitted to its content once and left alone on later
 * resizes.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramNode
import com.intellij.openapi.graph.builder.components.BasicGraphPresentationModel
import com.intellij.openapi.graph.impl.builder.GraphBuilderImpl
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

class CallGraphBuilder(project: Project,
                       graph: Graph2D,
                       view: Graph2DView,
                       val dataModel: CallGraphDiagramModel,
                       presentationModel: CallGraphPresentationModel)
  : GraphBuilderImpl<DiagramNode<FunctionStat>, DiagramEdge<FunctionStat>>(project,
                                                                           graph,
                                                                           view,
                                                                           MyDiagramDataModelWrapper(
                                                                             dataModel), presentationModel) {
  init {
    (presentationModel as BasicGraphPresentationModel<*, *>).setGraphBuilder(this)
    // Runs after the presentation model holds this builder, so that anything it calls during
    // initialization can reach the builder.
    initialize()
    // Turned off so a window resize keeps the user's zoom and scroll, instead of refitting each
    // time.
    getView().fitContentOnResize = false
    getView().fitContent()
  }
}
