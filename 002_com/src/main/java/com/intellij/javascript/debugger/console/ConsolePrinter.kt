package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.util.Key

/** Prints messages into a console: the console's message builder records a message, then replays it here (the groups' indent). */
class ConsolePrinter(val consoleView: ConsoleView?) {
  /** How deep in console groups the next line is. */
  var indentLevel = 0

  fun print(message: ConsoleMessage) {
    // Without a WebConsole, including a null console, the message is dropped silently.
    val console = consoleView as? WebConsole ?: return
    val builder = console.getMessageBuilder()
    message.print(builder)
    // The message first records into the builder, then the builder replays into this printer; the
    // other order prints nothing.
    builder.print(this)
  }

  companion object {
    /** The content type of the console's own notes ("Console was cleared"). */
    @JvmField
    val CONSOLE_INFO_KEY = Key<Any>("JS_CONSOLE_INFO")

    init {
      // Runs once, when the companion is initialized, so the content type is registered before the
      // key can be read.
      ConsoleViewContentType.registerNewConsoleViewType(CONSOLE_INFO_KEY, DefaultLanguageHighlighterColors.LINE_COMMENT)
    }
  }
}
