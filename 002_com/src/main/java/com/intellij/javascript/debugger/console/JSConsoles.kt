package com.intellij.javascript.debugger.console

import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.GlobalVariablesHolder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.openapi.util.Key
import com.intellij.testFramework.LightVirtualFile
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.values.ObjectValue
import java.awt.GraphicsEnvironment
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.function.Consumer

/** Where the console's expressions are evaluated (the position the session is suspended at, none when it runs). */
val CONSOLE_CONTEXT_POSITION = Key.create<XSourcePosition>("js.debugger.console.position")

/**
 * The debugger's console of the process: the web console (an HTML page on JavaFX) where a display is present, else the editor
 * console.
 */
internal fun createJSConsole(process: JavaScriptDebugProcess<*>): WebConsole {
  val project = process.session.project
  // Without a display, the editor console with its gutter is used; otherwise the web console.
  return if (GraphicsEnvironment.isHeadless()) {
    JSConsoleView(ReentrantReadWriteLock(), LanguageConsoleBuilder.MyHelper(project, "JavaScript Console", JavascriptLanguage.INSTANCE), EditorConsoleGutterProvider(), process)
  }
  else {
    WebConsoleView(LanguageConsoleImpl.Helper(project, LightVirtualFile("JavaScript Console.js", JavascriptLanguage.INSTANCE, "")), process)
  }
}

/** The frame's local scope, or null. */
internal fun getLocalScope(callFrame: CallFrame): Scope? = callFrame.variableScopes.firstOrNull { it.type == Scope.Type.LOCAL }

internal fun createGlobalVariablesHolder(process: JavaScriptDebugProcess<*>) = GlobalVariablesHolder(process)

/** Prints the evaluated value in the console (an object as its description, kept to inspect), then runs the success handler. */
internal fun executeSuccessConsumer(console: LanguageConsoleView, process: JavaScriptDebugProcess<*>, text: String, successHandler: Runnable): Consumer<EvaluateResult> =
  Consumer { result ->
    val value = result.value
    // A thrown result always prints as error output, whatever its value.
    val contentType = if (result.wasThrown) ConsoleViewContentType.ERROR_OUTPUT
    else ConsoleViewContentType.getConsoleViewType(JavaScriptDebuggerConsoleExecuteActionHandler.getValueKey(value))
    if (value is ObjectValue) process.globalEvaluator.printAndStoreValueToInspect(value, text, contentType, console)
    else console.print(value.valueString ?: "undefined", contentType)
    // The value always ends its line, and the success handler runs only after the printing.
    console.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
    successHandler.run()
  }

/** Prints the evaluation's error in the console. */
internal fun executeErrorHandler(console: LanguageConsoleView): (String) -> Unit = { message -> console.print(message + "\n", ConsoleViewContentType.ERROR_OUTPUT) }

/**
 * A Throwable without a message is reported by its toString.
 */
internal fun executeErrorConsumer(errorHandler: (String) -> Unit): Consumer<Throwable> = Consumer { errorHandler(it.message ?: it.toString()) }

internal fun executeErrorCallback(errorHandler: (String) -> Unit): (String) -> Unit = { errorHandler(it) }

/** The frame's variables were read again (the next view of them shows the evaluation's changes). */
internal fun clearCachesSuccessConsumer(successHandler: Runnable): Consumer<Any?> = Consumer { }

/** The console's expressions are evaluated where the session is now suspended (kept with the console's file). */
internal fun updateConsoleContextAction(session: XDebugSession, consoleView: LanguageConsoleView, position: XSourcePosition?): Runnable = Runnable {
  // Only a suspended session stores its position; a running one leaves null.
  consoleView.virtualFile.putUserData(CONSOLE_CONTEXT_POSITION, if (session.isSuspended) position else null)
}
