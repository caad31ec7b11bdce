/*
 * Wraps a diagram data model of FunctionStat nodes and gives callers a separate list of its nodes,
 * so iterating them is not tied to the model's own collection.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramDataModelWrapper
import com.intellij.diagram.DiagramNode
import com.jetbrains.python.profiler.FunctionStat

class MyDiagramDataModelWrapper(model: DiagramDataModel<FunctionStat>) : DiagramDataModelWrapper(model) {
    // Returns a copy of the wrapped model's nodes.
    override fun getNodes(): Collection<DiagramNode<*>> = (model.nodes as Collection<DiagramNode<*>>)
        .toList()
}
