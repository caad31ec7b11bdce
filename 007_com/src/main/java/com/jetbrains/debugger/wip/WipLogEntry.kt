/*
 * Renders a browser log entry in the same order as the console message renderer: start, body,
 * source link, optional stack trace, end. Network entries use the optional request record for the
 * initiator's location and an error summary; all other entries print only their text. Unlike the
 * console renderer, line numbers are passed unchanged and the URL fallback uses column 0.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.wip.RequestInfo
import org.jetbrains.wip.protocol.log.LogEntryValue

internal class WipLogEntry(private val message: LogEntryValue, private val request: RequestInfo?) : ConsoleMessage {

    override fun print(printer: ConsoleMessageBuilder) {
        var url = message.url
        var line = message.lineNumber
        var stackTrace = message.stackTrace?.callFrames()

        // Verbose entries map to debug output; unmatched levels print as normal output.
        val type = when (message.level()) {
            LogEntryValue.Level.ERROR -> ConsoleViewContentType.LOG_ERROR_OUTPUT
            LogEntryValue.Level.WARNING -> ConsoleViewContentType.LOG_WARNING_OUTPUT
            LogEntryValue.Level.INFO -> ConsoleViewContentType.LOG_INFO_OUTPUT
            LogEntryValue.Level.VERBOSE -> ConsoleViewContentType.LOG_DEBUG_OUTPUT
            else -> ConsoleViewContentType.NORMAL_OUTPUT
        }

        printer.startMessage(type, message.source().toString())

        val isFromNetwork = message.source() == LogEntryValue.Source.NETWORK
        if (isFromNetwork) {
            if (request == null) {
                printer.append(message.text())
                printer.addMessageLink(message.url!!, -1, -1, null, false)
            } else {
                // A present initiator replaces the stack, even with null, and a non-empty
                // initiator URL replaces the URL and line; no column is tracked here.
                if (request.initiator != null) {
                    stackTrace = request.initiator!!.stack?.callFrames()
                    if (!StringUtil.isEmpty(request.initiator!!.url)) {
                        url = request.initiator!!.url
                        line = request.initiator!!.lineNumber.toInt()
                    }
                }

                if (message.level() == LogEntryValue.Level.ERROR) {
                    printFailedNetworkRequestMessage(printer)
                } else {
                    printer.append(message.text())
                }
            }
        } else {
            printer.append(message.text())
        }

        // Skipped for network entries without a request, which already linked the entry URL at -1
        // above; otherwise the first frame with a non-empty URL other than "undefined" wins over
        // the fallback URL.
        if (!isFromNetwork || this.request != null) {
            val firstStackFrame = stackTrace?.firstOrNull()
            if (firstStackFrame != null && !firstStackFrame.url().isEmpty() && firstStackFrame.url() != "undefined") {
                printer.addMessageLink(firstStackFrame.url(), firstStackFrame.lineNumber, firstStackFrame.columnNumber, firstStackFrame.functionName(), !isFromNetwork)
            } else if (!url.isNullOrEmpty() && url != "undefined") {
                printer.addMessageLink(url, line, 0, null, !isFromNetwork)
            }
        }

        // There is no trace-type case here: only network or error entries with non-empty resolved
        // frames print, and the trace printed is the entry's own.
        val willPrintStackTrace = (isFromNetwork || message.level() == LogEntryValue.Level.ERROR) && !stackTrace.isNullOrEmpty()
        if (willPrintStackTrace) {
            printer.printStackTrace(type, message.stackTrace)
        }

        printer.endMessage()
    }

    /**
     * Called only when request is non-null; writes the method, a link to the URL and either the
     * failure text or the status code with the status text in parentheses when it is non-empty.
     */
    private fun printFailedNetworkRequestMessage(printer: ConsoleMessageBuilder) {
        printer.appendError(request!!.value.method())
        printer.appendError(" ")
        printer.printBrowserLink(request.value.url())
        printer.appendError(" ")
        if (request.isFailed) {
            printer.appendError(request.failDescription!!)
        } else {
            printer.appendError(request.statusCode.toString())
            if (!StringUtil.isEmpty(request.statusText)) {
                printer.appendError(" (")
                printer.appendError(request.statusText!!)
                printer.appendError(")")
            }
        }
    }
}
