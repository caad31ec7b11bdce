/*
 * Prints a thrown-exception event as one error message: the details text, a space and the first
 * line of the exception description, a source link and the stack trace.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData

internal class WipExceptionThrown(val message: ExceptionThrownEventData) : ConsoleMessage {

    override fun print(printer: ConsoleMessageBuilder) {
        val contentType = ConsoleViewContentType.LOG_ERROR_OUTPUT
        printer.startMessage(contentType)

        val details = message.exceptionDetails()
        printer.append(details.text(), contentType)

        val description = details.exception?.description
        if (description != null) {
            // only the first line of the exception description
            val newLinePos = description.indexOf('\n')
            printer.append(' '.toString() + if (newLinePos == -1) description else description.substring(0, newLinePos), contentType)
        }

        val url = details.url
        if (url != null) {
            // Line and column go to the link as the details give them, without the minus-one
            // adjustment the console message renderer applies.
            printer.addMessageLink(url, details.lineNumber, details.columnNumber, null, true)
        }

        printer.printStackTrace(contentType, details.stackTrace)
        printer.endMessage()
    }
}
