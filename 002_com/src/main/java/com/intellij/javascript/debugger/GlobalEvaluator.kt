/*
 * Evaluates debugger console expressions in the VM's global context and lets object values printed
 * to the console be inspected again. printAndStoreValueToInspect stores each printed object in
 * values, together with the console range its text occupies. It also binds the console's history
 * document. For positions in such a light file, evaluate first answers from that store instead of
 * asking the VM. Both methods synchronize on values.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.testFramework.LightVirtualFile
import com.intellij.xdebugger.XSourcePosition
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.getObjectValueDescription
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value

/**
 * The anonymous VariableContext reads vmConnection.vm on every access, so it reflects the
 * connection's current VM. evaluateContext throws IllegalStateException when there is no VM or it
 * has no evaluate context, and watches are never offered.
 */
class GlobalEvaluator(private val viewSupport: DebuggerViewSupport, private val vmConnection: VmConnection<*>) :
  ChromeEvaluator(object : VariableContext {
    override val evaluateContext: EvaluateContext
      get() {
        val vm = vmConnection.vm
        return vm?.evaluateContext ?: throw IllegalStateException("global evaluation context is null, vm $vm, vm class ${vm?.javaClass?.name}")
      }

    override val viewSupport: DebuggerViewSupport
      get() = viewSupport

    override val vm: Vm?
      get() = vmConnection.vm

    override fun watchableAsEvaluationExpression() = false
  }) {
  // Object values keyed by console offset ranges, each paired with its expression, or with its
  // description when no expression was given.
  val values = SegmentList.SegmentListWithData<Pair<String, ObjectValue>>()

  // The console history document that the stored offsets refer to; it is set by the first printed
  // object whose console provides one.
  private val valuesDocument = AtomicReference<Document?>(null)

  fun isDocumentForEvaluation(document: Document) = document == valuesDocument.get()

  fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, consoleView: ConsoleView) {
    var valueString: String?
    if (value is ObjectValue) {
      valueString = getObjectValueDescription(value)

      val consoleViewDocument = (consoleView as? LanguageConsoleImpl)?.historyViewer?.document
      // Only the first non-null document is stored; a later call with a different document, or
      // with none, fails the assertion instead of rebinding.
      if (!valuesDocument.compareAndSet(null, consoleViewDocument)) {
        logger<GlobalEvaluator>().assertTrue(valuesDocument.get() == consoleViewDocument)
      }

      synchronized(values) {
        // The size is read before printing, so the range covers the text printed below; at size
        // 120, a 14-char description spans 120 to 134.
        val startOffset = consoleView.contentSize
        values.add(Pair(expression ?: valueString!!, value), startOffset, startOffset + valueString!!.length)
      }
    }
    else {
      valueString = value.valueString!!
    }

    consoleView.print(valueString!!, contentType)
  }

  override fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> {
    // Only positions in a LightVirtualFile that is not a VmScriptFile are looked up in values. A
    // hit comes back as an already resolved promise; otherwise the VM evaluates the expression.
    if (expressionPosition != null && expressionPosition.file is LightVirtualFile && expressionPosition.file !is VmScriptFile) {
      val value = synchronized(values) {
        values.getValueByOffset(expressionPosition.offset)?.second
      }
      if (value != null) {
        return Promises.resolvedPromise<EvaluateResult>(EvaluateResult(value))
      }
    }

    return super.evaluate(expression, expressionPosition)
  }
}
