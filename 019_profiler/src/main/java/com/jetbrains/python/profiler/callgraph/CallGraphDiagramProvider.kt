/*
 * Registers the call graph as a diagram type under the id "CallGraph". It hands out one shared
 * element manager, VFS resolver and extras object to every caller. It does not create data models
 * itself; those are built directly from profile statistics.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNodeContentManager
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.profiler.FunctionStat

object CallGraphDiagramProvider : BaseDiagramProvider<FunctionStat>() {
  /**
   * Created once with the singleton and reused on every call, so these helpers must not keep state
   * for any one diagram.
   */
  private val myVfsResolver = CallGraphVfsResolver()
  private val myElementManager = CallGraphElementManager()
  private val myExtras = CallGraphExtras()
  const val CALL_GRAPH_PROVIDER_ID = "CallGraph"

  override fun getID(): String {
    return CALL_GRAPH_PROVIDER_ID
  }

  override fun getElementManager(): DiagramElementManager<FunctionStat> {
    return myElementManager
  }

  override fun getVfsResolver(): DiagramVfsResolver<FunctionStat> {
    return myVfsResolver
  }

  override fun getPresentableName(): String {
    return "Call Graph"
  }

  override fun createDataModel(project: Project, element: FunctionStat?, file: VirtualFile?, presentationModel: DiagramPresentationModel): DiagramDataModel<FunctionStat>? {
    // Returns null, so a call graph cannot be opened from an element or file through the provider;
    // `CallGraphDiagramModel` must be constructed directly.
    return null
  }

  override fun getNodeContentManager(): DiagramNodeContentManager {
    // Nodes show no grouped content categories.
    return DiagramNodeContentManager.NO_CATEGORIES
  }

  override fun getExtras(): CallGraphExtras {
    return myExtras
  }
}
