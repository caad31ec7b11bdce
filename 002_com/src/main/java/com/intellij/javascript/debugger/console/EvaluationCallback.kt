/*
 * Receives the result of a debugger evaluation and renders it in the web console. Errors reach
 * only the optional error handler. On success the optional success handler runs first; then a
 * VariableView result with a present value is printed, as an expandable tree for object values or
 * as a coloured text token otherwise.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.impl.evaluate.quick.XDebuggerTreeCreator
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.ObjectValue

class EvaluationCallback(private val webConsoleView: WebConsoleView,
                                    private val errorHandler: ((String) -> Unit)?,
                                    private val successHandler: Runnable?,
                                    val debugProcess: JavaScriptDebugProcess<*>) : XDebuggerEvaluator.XEvaluationCallback {
  override fun errorOccurred(errorMessage: String) {
    errorHandler?.invoke(errorMessage)
  }

  override fun evaluated(result: XValue) {
    successHandler?.run()

    if (result is VariableView) {
      val value = result.value ?: return
      val treeCreator = XDebuggerTreeCreator(webConsoleView.helper.project, debugProcess.editorsProvider, debugProcess.session.currentPosition, null)
      val valueTree = treeCreator.createTree(Pair.create(result as XValue, value.valueString)) as XDebuggerTree
      // Registering the tree with the console view disposes it when the console is disposed.
      Disposer.register(webConsoleView, valueTree)
      // The colour comes from the key the execute action handler derives for this value.
      val contentType = ConsoleViewContentType.getConsoleViewType(JavaScriptDebuggerConsoleExecuteActionHandler.getValueKey(value))
      webConsoleView.printToken(
        if (result.getValue() is ObjectValue) {
          WebConsoleView.Variable(result.variableName, contentType, valueTree.root)
        }
        else {
          val asString = result.getValue()?.valueString ?: "undefined"
          // A missing value string becomes "undefined" and then gets the info colour rather than
          // the colour chosen for the value's type.
          val token = WebConsoleView.TokenInfo(asString, if (asString == "undefined") ConsoleViewContentType.getConsoleViewType(ConsolePrinter.CONSOLE_INFO_KEY) else contentType)
          token
        }
      )
    }
  }
}
