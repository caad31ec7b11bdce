package com.intellij.diagram

import com.intellij.openapi.project.Project

/**
 * The nodes and edges a diagram shows, for one project and provider. The diagram framework hands
 * the model the builder that shows it.
 */
abstract class DiagramDataModel<T>(project: Project, provider: DiagramProvider<T>) {
  abstract val nodes: Collection<DiagramNode<T>>

  abstract val edges: Collection<DiagramEdge<T>>

  lateinit var builder: DiagramBuilder
}
