/*
 * Prints link text as a message hyperlink; the printer's console view must be a WebConsoleView, as
 * it is cast unchecked.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.util.Consumer

internal class MessageLinkPrinter<T>(private val linkText: String, private val hyperlinkInfo: HyperlinkInfo?) : Consumer<ConsolePrinter> {
  override fun consume(consolePrinter: ConsolePrinter) {
    (consolePrinter.consoleView as WebConsoleView).printMessageHyperlink(linkText, hyperlinkInfo)
  }
}
