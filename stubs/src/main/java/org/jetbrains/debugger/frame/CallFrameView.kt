// Stand-in for the host IDE's script debugger core: a VM's frame as the debugger's frame: its source position, its scopes as groups
// of variables (the local scope's variables at the top), evaluation in the frame.
package org.jetbrains.debugger.frame

import com.intellij.ui.ColoredTextContainer
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeVariablesGroup
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.appendFrame

class CallFrameView @JvmOverloads constructor(val callFrame: CallFrame,
                                              override val viewSupport: DebuggerViewSupport,
                                              val script: Script? = null,
                                              sourceInfo: SourceInfo? = null,
                                              isInLibraryContent: Boolean? = null,
                                              override val vm: Vm? = null) : XStackFrame(), VariableContext {
  private val sourceInfo = sourceInfo ?: viewSupport.getSourceInfo(script, callFrame)
  val isInLibraryContent: Boolean = isInLibraryContent ?: (this.sourceInfo != null && viewSupport.isInLibraryContent(this.sourceInfo, script))

  private val frameEvaluator by lazy { viewSupport.createFrameEvaluator(this) }

  override fun getEvaluator(): XDebuggerEvaluator = frameEvaluator

  override fun getSourcePosition(): XSourcePosition? = sourceInfo

  override val evaluateContext: EvaluateContext
    get() = callFrame.evaluateContext

  override fun watchableAsEvaluationExpression() = true

  override fun computeChildren(node: XCompositeNode) {
    val scopes = callFrame.variableScopes
    if (scopes.isEmpty()) {
      node.addChildren(XValueChildrenList.EMPTY, true)
      return
    }
    val list = XValueChildrenList()
    for (scope in scopes) {
      val group = ScopeVariablesGroup(scope, this, callFrame)
      if (scope.type == Scope.Type.GLOBAL || scope.type == Scope.Type.LIBRARY) list.addBottomGroup(group) else list.addTopGroup(group)
    }
    node.addChildren(list, true)
  }

  override fun customizePresentation(component: ColoredTextContainer) {
    appendFrame(component, callFrame.functionName, sourceInfo, callFrame)
  }

  override fun equals(other: Any?) = other is CallFrameView && callFrame == other.callFrame

  override fun hashCode() = callFrame.hashCode()
}
