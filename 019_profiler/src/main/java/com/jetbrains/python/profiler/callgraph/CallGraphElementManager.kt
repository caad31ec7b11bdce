/*
 * Declares the diagram element manager for call-graph nodes that hold FunctionStat values. Each
 * override throws UnsupportedOperationException, so nothing in this class gives element lookup,
 * node acceptance, titles, item names or tooltips. Node text and tooltips come from
 * CallGraphNodeRenderer, CallGraphNode and CallGraphPresentationModel instead.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.AbstractDiagramElementManager
import com.intellij.diagram.presentation.DiagramState
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.SimpleColoredText
import com.jetbrains.python.profiler.FunctionStat

class CallGraphElementManager : AbstractDiagramElementManager<FunctionStat>() {
  override fun findInDataContext(context: DataContext?): FunctionStat? {
    throw UnsupportedOperationException()
  }

  override fun isAcceptableAsNode(element: Any?): Boolean {
    throw UnsupportedOperationException()
  }

  override fun getElementTitle(element: FunctionStat?): String? {
    throw UnsupportedOperationException()
  }

  override fun getItemName(element: Any?, presentation: DiagramState?): SimpleColoredText? {
    throw UnsupportedOperationException()
  }

  override fun getNodeTooltip(element: FunctionStat?): String? {
    throw UnsupportedOperationException()
  }

}
