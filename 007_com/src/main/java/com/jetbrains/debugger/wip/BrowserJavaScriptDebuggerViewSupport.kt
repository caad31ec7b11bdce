/*
 * Shows Window objects in the variables view by evaluating one array expression that reads all
 * chosen properties at once, with "this" bound to the window. The evaluation's result goes to
 * PropertiesOnSuccessConsumer, which carries the node on to fill it in. Objects of any other class
 * get false, and nothing is evaluated for them.
 */
package com.jetbrains.debugger.wip

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JavaScriptDebuggerViewSupport
import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.debugger.ValueModifierUtil
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.values.ObjectValue
import java.util.Collections
import javax.swing.Icon

internal class BrowserJavaScriptDebuggerViewSupport(process: JavaScriptDebugProcess<*>) : JavaScriptDebuggerViewSupport(process) {
  override fun computeObjectSpecificPresentation(objectValue: ObjectValue,
                                                 variable: Variable,
                                                 context: VariableContext,
                                                 node: XValueNode,
                                                 icon: Icon,
                                                 propertiesToShow: List<String>): Boolean {
    if ("Window" != objectValue.className) {
      return false
    }

    val expression = StringBuilder().append("[")
    for (name in propertiesToShow) {
      // !== compares references, so the comma is skipped for the entry that is the first element
      // itself; an empty list yields "[]".
      if (name !== propertiesToShow[0]) {
        expression.append(", ")
      }
      expression.append("this")
      ValueModifierUtil.appendUnquotedName(expression, name)
    }
    expression.append("]")
    // The node is passed both as the obsolescence check and as the target, so a result arriving
    // after the node is gone goes nowhere.
    context.evaluateContext.evaluate(expression.toString(), Collections.singletonMap("this", objectValue), false)
      .onSuccess(PropertiesOnSuccessConsumer(node, node, propertiesToShow, objectValue, icon))
    return true
  }
}
