/*
 * Takes the result of the window-property array evaluation, casts it to ObjectValue and asks for
 * that array's properties.
 */
package com.jetbrains.debugger.wip

import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.ObsolescentConsumer
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.values.ObjectValue
import javax.swing.Icon

class PropertiesOnSuccessConsumer(obsolescent: Obsolescent,
                                  private val node: XValueNode,
                                  internal val propertiesToShow: List<String>,
                                  internal val objectValue: ObjectValue,
                                  internal val icon: Icon) : ObsolescentConsumer<EvaluateResult>(obsolescent) {
  override fun accept(param: EvaluateResult) {
    val value = param.value as ObjectValue
    // The node, passed twice, and this consumer, exposing names, window object and icon, go to the
    // next step.
    value.properties.onSuccess(BrowserJavaScriptDebuggerViewSupportComputeObjectSpecificPresentationInlinedOnSuccessLambda1x1(node, node, this))
  }
}
