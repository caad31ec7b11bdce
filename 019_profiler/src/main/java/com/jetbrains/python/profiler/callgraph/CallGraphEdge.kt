/*
 * Draws one caller-to-callee link in the call graph as a diagram edge. It reuses the
 * "GENERALIZATION" relationship type with a triangular start arrow.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramEdgeBase
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.DiagramRelationshipInfoAdapter
import com.jetbrains.python.profiler.FunctionStat
import java.awt.Shape

class CallGraphEdge(source: CallGraphNode, target: CallGraphNode) :
    DiagramEdgeBase<FunctionStat>(source,
                                  target,
                                  object : DiagramRelationshipInfoAdapter("GENERALIZATION") {
                                    /**
                                     * Only the start arrow is overridden, so the triangle sits at
                                     * the source end, the caller node in `CallGraphDiagramModel`.
                                     */
                                    override fun getStartArrow(): Shape? = DiagramRelationshipInfo.DELTA
                                  })
