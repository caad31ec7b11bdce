package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.util.Consumer
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.runtime.StackTraceValue

/**
 * Records a message as tasks (text, links, values, groups, indent), replayed against a console printer by print; the subclass of a
 * console decides how each part is printed there.
 */
abstract class ConsoleMessageBuilder(val consoleView: ConsoleView, val debugProcess: JavaScriptDebugProcess<*>) {
  /**
   * Tasks run in the order they were recorded, so the order of calls is the order of output.
   */
  protected val tasks: MutableList<Consumer<ConsolePrinter>> = ArrayList()

  val webConsoleView: WebConsoleView
    get() = consoleView as WebConsoleView

  abstract fun startMessage(contentType: ConsoleViewContentType, source: String? = null)

  abstract fun endMessage()

  abstract fun append(text: String, contentType: ConsoleViewContentType = ConsoleViewContentType.NORMAL_OUTPUT, style: String? = null)

  fun appendError(text: String) {
    append(text, ConsoleViewContentType.ERROR_OUTPUT)
  }

  /** Prints the value (an object: its description, kept to inspect it later). */
  abstract fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType)

  abstract fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?)

  abstract fun groupStart(groupName: String, collapsed: Boolean)

  abstract fun groupEnd()

  /** A link to the message's source (resolveToScript: the place is looked up among the VM's scripts and their source maps). */
  abstract fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String? = null)

  abstract fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String? = null)

  /** A link to open the URL in the browser. */
  open fun printBrowserLink(url: String) {
    append(url, ConsoleViewContentType.ERROR_OUTPUT)
  }

  abstract fun printIndent()

  fun newLine() {
    // Only an EditorConsoleMessageBuilder keeps track of whether new lines were printed.
    tasks.add(Consumer { printer ->
      printer.consoleView?.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
      (this as? EditorConsoleMessageBuilder)?.hasNewLines = true
    })
    // The indent is recorded after the line break, so it begins the next line.
    printIndent()
  }

  fun indentIn() {
    tasks.add(Consumer { it.indentLevel++ })
  }

  fun indentOut() {
    // The indent never drops below zero, even when groups end more often than they start.
    tasks.add(Consumer { if (it.indentLevel > 0) it.indentLevel-- })
  }

  /** Clears the console. */
  fun clear() {
    // Recorded like any other task, so the clear happens at replay, in order with the text around
    // it.
    tasks.add(Consumer { it.consoleView?.clear() })
  }

  /** Replays the recorded tasks. */
  abstract fun print(consolePrinter: ConsolePrinter)
}
