package com.intellij.javascript.debugger.console

import com.intellij.execution.console.LanguageConsoleView

/** The debugger's console of a VM: its messages are built by its message builder; a repeated message counts up instead. */
interface WebConsole : LanguageConsoleView {
  /**
   * Each message is printed through this builder.
   */
  fun getMessageBuilder(): ConsoleMessageBuilder

  fun increaseLastMessageRepeatCount()
}
