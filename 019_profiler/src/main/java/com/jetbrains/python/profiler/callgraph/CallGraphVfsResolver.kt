/*
 * Resolves call-graph elements by name. It returns the same empty name for every element, and null
 * for every name, so no FunctionStat is ever recovered from a qualified name.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.project.Project
import com.jetbrains.python.profiler.FunctionStat

class CallGraphVfsResolver : DiagramVfsResolver<FunctionStat> {
  override fun getQualifiedName(element: FunctionStat?): String? {
    return ""
  }

  override fun resolveElementByFQN(fqn: String?, project: Project?): FunctionStat? {
    return null
  }
}
