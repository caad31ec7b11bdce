/*
 * Shows a debugger value in the web console by wrapping it as a variable and handing it to the
 * console's evaluation callback, as for an evaluated expression.
 */
package com.intellij.javascript.debugger.console

import com.intellij.util.Consumer
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.getObjectValueDescription
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value

internal class ValueInspectPrinter<T>(val builder: WebConsoleView.MessageBuilder, val value: Value?, val expression: String?) : Consumer<ConsolePrinter> {
  override fun consume(consolePrinter: ConsolePrinter) {
    val valueString = if (value is ObjectValue) value.getObjectValueDescription() else value!!.valueString!!
    val callback = builder.webConsoleView.getEvaluationCallback(builder.debugProcess)
    // The variable is named by the expression if given, else by the object description or value
    // string.
    callback.evaluated(VariableView(VariableImpl(expression ?: valueString, value), ValueVariableContext(this)))
  }
}
