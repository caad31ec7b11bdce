/*
 * Gives values printed by the inspect printer a variable context, reaching the VM and view support
 * through the printer's debug process.
 */
package com.intellij.javascript.debugger.console

import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.Vm

internal class ValueVariableContext(private val printer: ValueInspectPrinter<*>) : VariableContext {
  override val vm: Vm?
    get() = printer.builder.debugProcess.connection.vm

  override val evaluateContext: EvaluateContext
    get() {
      val vm = vm
      val context = vm?.evaluateContext
      // Fails with an IllegalStateException naming the VM and its class when there is no VM or it
      // has no evaluation context.
      checkNotNull(context) { "global evaluation context is null, vm $vm, vm class ${vm?.javaClass?.name}" }
      return context
    }

  override val viewSupport: DebuggerViewSupport
    get() = printer.builder.debugProcess.debuggerViewSupport

  override fun watchableAsEvaluationExpression(): Boolean {
    return false
  }
}
