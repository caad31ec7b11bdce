/*
 * Renders one browser console message through a console message builder. The level picks the
 * content type, the source and message kind pick the body, and a source link and sometimes a stack
 * trace follow before endMessage closes the message. For network messages the optional request
 * record supplies the initiator's location and stack and, on error, a request summary.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.isNullOrEmpty
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.wip.RequestInfo
import org.jetbrains.wip.WipValueManager
import org.jetbrains.wip.protocol.console.ConsoleMessageValue
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

/**
 * Only network-source messages read request, which is null when no matching request is known.
 */
internal class WipConsoleMessageTask(
    private val message: ConsoleMessageValue,
    private val request: RequestInfo?
) : ConsoleMessage {

    override fun print(printer: ConsoleMessageBuilder) {
        // Unmatched levels print as normal output; the chosen type also styles the arguments and
        // the stack trace.
        val type = when (message.level()) {
            ConsoleMessageValue.Level.ERROR -> ConsoleViewContentType.LOG_ERROR_OUTPUT
            ConsoleMessageValue.Level.WARNING -> ConsoleViewContentType.LOG_WARNING_OUTPUT
            ConsoleMessageValue.Level.INFO -> ConsoleViewContentType.LOG_INFO_OUTPUT
            ConsoleMessageValue.Level.DEBUG -> ConsoleViewContentType.LOG_DEBUG_OUTPUT
            else -> ConsoleViewContentType.NORMAL_OUTPUT
        }
        // A group end has no body: it closes the current group and returns before startMessage, so
        // no endMessage follows.
        if (message.type == ConsoleMessageValue.Type.END_GROUP) {
            printer.groupEnd()
            return
        }
        printer.startMessage(type, message.source().toString())
        var url = message.url
        val stack = message.stack
        var line = message.line
        var column = message.column
        var stackTrace = stack?.callFrames()

        when (message.source()) {
            ConsoleMessageValue.Source.NETWORK -> {
                // Without a request the text is printed with a link to the message URL at line and
                // column -1, and the later link step skips this case.
                if (this.request == null) {
                    printer.append(message.text())
                    printer.addMessageLink(message.url!!, -1, -1, null, false)
                } else {
                    // A present initiator replaces the stack, even with null; a non-empty
                    // initiator URL moves the link to the initiator's line, with column -1.
                    if (this.request.initiator != null) {
                        val initiatorStack = this.request.initiator!!.stack
                        stackTrace = initiatorStack?.callFrames()
                        if (!StringUtil.isEmpty(this.request.initiator!!.url)) {
                            url = this.request.initiator!!.url
                            line = this.request.initiator!!.lineNumber.toInt()
                            column = -1
                        }
                    }

                    if (message.level() == ConsoleMessageValue.Level.ERROR) {
                        printFailedNetworkRequestMessage(printer)
                    } else {
                        printer.append(message.text())
                    }
                }
            }
            else -> {
                when (message.type) {
                    ConsoleMessageValue.Type.START_GROUP, ConsoleMessageValue.Type.START_GROUP_COLLAPSED -> {
                        // Group starts need at least one parameter: a string value names the
                        // group, else its description, else "console.group()".
                        val remoteObjectValue = message.parameters!![0]
                        val groupName = if (remoteObjectValue.type() == RemoteObjectValue.Type.STRING)
                            remoteObjectValue.value() as String
                        else
                            remoteObjectValue.description ?: "console.group()"
                        printer.groupStart(groupName, false)
                    }
                    ConsoleMessageValue.Type.DIR, ConsoleMessageValue.Type.DIRXML -> {
                        printParameters(printer, type, false)
                    }
                    ConsoleMessageValue.Type.CLEAR -> {
                        printer.clear()
                        printer.append("Console was cleared", ConsoleViewContentType.getConsoleViewType(ConsolePrinter.CONSOLE_INFO_KEY))
                    }
                    else -> {
                        // Passing true puts a space between the label and the first argument.
                        if (message.type == ConsoleMessageValue.Type.ASSERT) {
                            printer.append("Assertion failed:", type)
                            printParameters(printer, type, true)
                        } else if (message.parameters.isNullOrEmpty()) {
                            printer.append(message.text(), type)
                        } else {
                            printParameters(printer, type, false)
                        }
                    }
                }
            }
        }

        val isFromNetwork = message.source() == ConsoleMessageValue.Source.NETWORK

        if (!isFromNetwork || this.request != null) {
            val firstStackFrame = stackTrace?.firstOrNull()
            if (firstStackFrame != null && !firstStackFrame.url().isNullOrEmpty() && firstStackFrame.url() != "undefined") {
                printer.addMessageLink(firstStackFrame.url(), firstStackFrame.lineNumber - 1, firstStackFrame.columnNumber, firstStackFrame.functionName(), !isFromNetwork)
            } else if (!url.isNullOrEmpty() && url != "undefined") {
                printer.addMessageLink(url!!, line - 1, column, null, !isFromNetwork)
            }
        }

        // Prints only for network, error or trace messages whose resolved frames, possibly the
        // initiator's, are non-empty; the trace printed is the message's own stack.
        val willPrintStackTrace = !ContainerUtil.isEmpty(stackTrace) && (message.source() == ConsoleMessageValue.Source.NETWORK || message.level() == ConsoleMessageValue.Level.ERROR || message.type == ConsoleMessageValue.Type.TRACE)
        if (willPrintStackTrace) {
            printer.printStackTrace(type, message.stack)
        }

        printer.endMessage()
    }

    /**
     * Only reached with a non-null request. Writes, for example, GET, a link to the URL, then
     * either the failure description or 404 followed by " (Not Found)" when the status text is
     * non-empty.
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

    /**
     * Separates arguments by single spaces, and isNotFirst true adds one before the first.
     * Arguments with an object id become inspectable values from the active or main VM's value
     * manager; others print their value, else their description, else only the space.
     */
    private fun printParameters(printer: ConsoleMessageBuilder, type: ConsoleViewContentType, isNotFirst: Boolean) {
        var isNotFirst = isNotFirst
        if (message.parameters.isNullOrEmpty()) {
            return
        }

        val valueManager = (printer.debugProcess.activeOrMainVm!!.evaluateContext as EvaluateContextBase<*>).valueManager as WipValueManager
        for (objectValue in message.parameters!!) {
            if (isNotFirst) {
                printer.append(" ", type)
            } else {
                isNotFirst = true
            }

            if (!objectValue.objectId.isNullOrEmpty()) {
                printer.printAndStoreValueToInspect(valueManager.createValue(objectValue)!!, null, type)
            } else if (objectValue.value() != null) {
                printer.append(objectValue.value().toString(), type)
            } else if (!StringUtil.isEmpty(objectValue.description)) {
                printer.append(objectValue.description!!, type)
            }
        }
    }
}
