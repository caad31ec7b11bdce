package com.intellij.javascript.debugger

import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.PromiseDebuggerEvaluator
import org.jetbrains.debugger.VariableContext

/** Evaluates in the context's evaluate context, the expression's side effects allowed (a typed expression runs as written). */
open class ChromeEvaluator(context: VariableContext) : PromiseDebuggerEvaluator(context) {
  /**
   * The position is not used: the expression runs in the context as it stands, whatever the editor
   * location.
   */
  public override fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> =
    context.evaluateContext.evaluate(expression, null, true)
}
