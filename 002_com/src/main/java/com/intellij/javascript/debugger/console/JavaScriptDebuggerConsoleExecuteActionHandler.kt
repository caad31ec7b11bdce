/*
 * Runs a command typed into the JavaScript debugger console and shows its result. The command is
 * taken from the input editor, added to history and evaluated in one of two ways: through the
 * debug process evaluator for web consoles, or through the current frame's or VM's evaluate
 * context for other consoles. A successful evaluation then refreshes either the global variables
 * or the local variables of the frame it ran in. The companion registers three console content
 * types so that values can be colored by their type. A session listener clears the local frame and
 * refreshes the console context whenever the session pauses, resumes, stops or changes frame.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.console.BaseConsoleExecuteActionHandler
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.DataManager
import com.intellij.javascript.debugger.GlobalVariablesHolder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.LocalVariablesHolder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

class JavaScriptDebuggerConsoleExecuteActionHandler(debugProcess: JavaScriptDebugProcess<*>) : BaseConsoleExecuteActionHandler(true) {

  companion object {
    val STRING_KEY = Key<Any>("JS_DEBUG_STRING")
    val NUMBER_KEY = Key<Any>("JS_DEBUG_NUMBER")
    val KEYWORD_KEY = Key<Any>("JS_DEBUG_KEYWORD")

    /**
     * These registrations run when the companion is first loaded, so the keys are usable as
     * console content types before any value is printed.
     */
    init {
      ConsoleViewContentType.registerNewConsoleViewType(NUMBER_KEY, DefaultLanguageHighlighterColors.NUMBER)
      ConsoleViewContentType.registerNewConsoleViewType(STRING_KEY, DefaultLanguageHighlighterColors.STRING)
      ConsoleViewContentType.registerNewConsoleViewType(KEYWORD_KEY, DefaultLanguageHighlighterColors.KEYWORD)
    }

    /**
     * Picks the color for a printed value by its type. A BIGINT uses the number color, undefined
     * uses the keyword color, and any type not listed, such as an object, falls back to plain
     * stdout.
     */
    fun getValueKey(value: Value): Key<Any> = when (value.type) {
      ValueType.NUMBER, ValueType.BIGINT -> NUMBER_KEY
      ValueType.STRING -> STRING_KEY
      ValueType.BOOLEAN, ValueType.UNDEFINED, ValueType.NULL, ValueType.SYMBOL -> KEYWORD_KEY
      else -> ProcessOutputTypes.STDOUT
    }
  }

  /**
   * Its call frame is set after a successful evaluation in the still-current frame, and reset to
   * null by the session listener.
   */
  val localVariables = LocalVariablesHolder(debugProcess.debuggerViewSupport)
  /**
   * The holder is only created on first access, for example after the first successful evaluation
   * with no current frame.
   */
  public val globalVariables: GlobalVariablesHolder by lazy { createGlobalVariablesHolder(debugProcess) }

  /**
   * Blank input is not sent for evaluation.
   */
  override fun isEmptyCommandExecutionAllowed() = false

  override fun runExecuteAction(consoleView: LanguageConsoleView) {
    // Only WebConsoleView gets the custom sequence below; any other console uses the base
    // handling.
    if (consoleView !is WebConsoleView) {
      super.runExecuteAction(consoleView);
      return;
    }

    beforeExecution(consoleView)

    val text = consoleView.prepareExecuteAction(true, true)
    (UndoManager.getInstance(consoleView.project) as UndoManagerImpl).invalidateActionsFor(DocumentReferenceManager.getInstance().create(consoleView.currentEditor.document))

    // The text is added to history before evaluation, so commands that fail to evaluate still
    // appear there.
    ConsoleHistoryController.addToHistory(consoleView, text)
    execute(text, consoleView)
  }

  override fun execute(text: String, console: LanguageConsoleView) {
    val context = DataManager.getInstance().getDataContext(console.component)
    // If the component's data context has no debug session, the command is dropped without output.
    val session = XDebugSession.DATA_KEY.getData(context) ?: return
    val debugProcess = session.debugProcess as JavaScriptDebugProcess<*>
    // The frame is captured now so the success handler can check later whether the session has
    // since moved to another frame.
    val currentCallFrame = session.currentStackFrame as CallFrameView?
    val successHandler = object : Runnable {
      override fun run() {
        // print an invisible character to refresh the console
        console.print("\u200C", ConsoleViewContentType.NORMAL_OUTPUT)

        // update variables; local ones only while the evaluated frame is still the current one
        if (currentCallFrame == null) {
          globalVariables.update()
        }
        else if (currentCallFrame == session.currentStackFrame) {
          val callFrame = currentCallFrame.callFrame
          localVariables.callFrame = callFrame
          getLocalScope(callFrame)?.let {
            it.variablesHost.clearCaches().onSuccess(clearCachesSuccessConsumer(this)).onError(RejectErrorReporter(session))
          }
        }
      }
    }
    // Both evaluation paths share this one error handler, each wrapping it in the callback form it
    // expects.
    val errorHandler = executeErrorHandler(console)

    if (console is WebConsoleView) {
      debugProcess.evaluator!!.evaluate(text, console.getEvaluationCallback(debugProcess, successHandler, executeErrorCallback(errorHandler)), null)
    }
    else {
      // without a current call frame, evaluate in the global scope
      (currentCallFrame?.evaluateContext ?: debugProcess.activeOrMainVm!!.evaluateContext!!).evaluate(text, null, true, session.project)
        .onSuccess(executeSuccessConsumer(console, debugProcess, text, successHandler))
        .onError(executeErrorConsumer(errorHandler))
    }
  }

  init {
    // The listener is registered on construction, and all four session events go through the same
    // refresh.
    debugProcess.session.addSessionListener(object : XDebugSessionListener {
      override fun stackFrameChanged() {
        updateConsoleContext()
      }

      override fun sessionStopped() {
        updateConsoleContext()
      }

      override fun sessionResumed() {
        updateConsoleContext()
      }

      override fun sessionPaused() {
        updateConsoleContext()
      }

      private fun updateConsoleContext() {
        // The frame is cleared before the console lookup, so local variables stop pointing at an
        // old frame even when no console view exists and the method returns early.
        localVariables.callFrame = null
        val session = debugProcess.session
        val consoleView = debugProcess.getJSConsoleView(false) as? LanguageConsoleView ?: return
        // The context update is handed the session's current position and runs inside a read
        // action.
        ApplicationManager.getApplication().runReadAction(updateConsoleContextAction(session, consoleView, session.currentPosition))
      }
    })
  }
}
