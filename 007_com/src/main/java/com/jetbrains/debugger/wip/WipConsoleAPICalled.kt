/*
 * Renders one console API call event from the WIP protocol into the debugger console. print maps
 * the event type to a content type and handles END_GROUP before any message is opened. Every other
 * type is written between startMessage and endMessage: first a link to the top call frame, then
 * output chosen by event type. Arguments go through printParameters, which hands off to
 * printFormatted when the first argument is a format string. printFormatted uses up one argument
 * per specifier and then calls printParameters again for the leftover arguments.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.wip.WipValueManager
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

class WipConsoleAPICalled(private val message: ConsoleAPICalledEventData) : ConsoleMessage {
  override fun print(printer: ConsoleMessageBuilder) {
    val stackTrace = message.stackTrace
    // Types with no log level here, such as TRACE, ASSERT and LOG, print as normal output.
    val contentType = when (message.type()) {
      ConsoleAPICalledEventData.EventType.ERROR -> ConsoleViewContentType.LOG_ERROR_OUTPUT
      ConsoleAPICalledEventData.EventType.WARNING -> ConsoleViewContentType.LOG_WARNING_OUTPUT
      ConsoleAPICalledEventData.EventType.INFO -> ConsoleViewContentType.LOG_INFO_OUTPUT
      ConsoleAPICalledEventData.EventType.DEBUG -> ConsoleViewContentType.LOG_DEBUG_OUTPUT
      else -> ConsoleViewContentType.NORMAL_OUTPUT
    }

    // A group end returns before startMessage, so it opens no message and adds no source link.
    if (message.type() == ConsoleAPICalledEventData.EventType.END_GROUP) {
      printer.groupEnd()
      return
    }

    printer.startMessage(contentType)

    // Only the top frame is linked, and empty or "undefined" URLs are skipped.
    val callFrame = stackTrace?.callFrames()?.firstOrNull()
    if (callFrame != null && callFrame.url().isNotEmpty() && callFrame.url() != "undefined") {
      printer.addMessageLink(callFrame.url(), callFrame.lineNumber, callFrame.columnNumber, callFrame.functionName(), true)
    }

    when (message.type()) {
      ConsoleAPICalledEventData.EventType.START_GROUP, ConsoleAPICalledEventData.EventType.START_GROUP_COLLAPSED -> {
        val remoteObjectValue = message.args()[0]
        // A string argument names the group directly; otherwise its description is used, falling
        // back to the literal "console.group()".
        val groupName = if (remoteObjectValue.type() == RemoteObjectValue.Type.STRING)
          remoteObjectValue.value() as String
        else
          remoteObjectValue.description ?: "console.group()"
        printer.groupStart(groupName, message.type() == ConsoleAPICalledEventData.EventType.START_GROUP_COLLAPSED)
      }
      ConsoleAPICalledEventData.EventType.DIR, ConsoleAPICalledEventData.EventType.DIRXML -> {
        printParameters(printer, contentType)
      }
      ConsoleAPICalledEventData.EventType.CLEAR -> {
        printer.clear()
        // After clearing, a note is appended in the console info style.
        printer.append("Console was cleared", ConsoleViewContentType.getConsoleViewType(ConsolePrinter.CONSOLE_INFO_KEY))
      }
      // The stack trace follows the arguments; TRACE has no log mapping above, so its trace prints
      // as normal output.
      ConsoleAPICalledEventData.EventType.ERROR, ConsoleAPICalledEventData.EventType.TRACE, ConsoleAPICalledEventData.EventType.WARNING -> {
        printParameters(printer, contentType)
        printer.printStackTrace(contentType, stackTrace)
      }
      ConsoleAPICalledEventData.EventType.ASSERT -> {
        printer.append("Assertion failed: ", contentType)
        printParameters(printer, contentType)
      }
      else -> {
        printParameters(printer, contentType)
      }
    }

    printer.endMessage()
  }

  /**
   * startFrom is 0 from print and currentArgument from printFormatted. The startFrom check stops
   * the recursive call from formatting again, and the size check means a lone "%s" prints
   * literally.
   */
  private fun printParameters(printer: ConsoleMessageBuilder, contentType: ConsoleViewContentType, startFrom: Int = 0) {
    if (startFrom == 0 && message.args().size > 1 && hasFormat(message.args()[0])) {
      printFormatted(printer, contentType)
      return
    }

    // The value manager turns remote objects into values the console can show and inspect.
    val valueManager = (printer.debugProcess.activeOrMainVm!!.evaluateContext as EvaluateContextBase<*>).valueManager as WipValueManager

    for (i in startFrom until message.args().size) {
      val objectValue = message.args()[i]
      // Every argument after index 0 gets a leading space, which also separates leftover arguments
      // from formatted text.
      if (i != 0) {
        printer.append(" ", contentType)
      }
      // Order of precedence is object id, then primitive value, then description, then undefined
      // as a keyword; an argument matching none prints only its separator.
      if (!objectValue.objectId.isNullOrEmpty()) {
        printer.printAndStoreValueToInspect(valueManager.createValue(objectValue)!!, null, contentType)
      }
      else if (objectValue.value() != null) {
        printer.append(objectValue.value().toString(), contentType)
      }
      else if (!StringUtil.isEmpty(objectValue.description)) {
        printer.append(objectValue.description!!, contentType)
      }
      else if (objectValue.type().name == "UNDEFINED") {
        printer.append("undefined", ConsoleViewContentType.getConsoleViewType(JavaScriptDebuggerConsoleExecuteActionHandler.KEYWORD_KEY))
      }
    }
  }

  private fun printFormatted(printer: ConsoleMessageBuilder, contentType: ConsoleViewContentType) {
    val valueManager = (printer.debugProcess.activeOrMainVm!!.evaluateContext as EvaluateContextBase<*>).valueManager as WipValueManager
    // lastIndex marks the start of literal text not yet printed, and style holds the last %c value
    // for the appends that follow.
    val formatString = "${message.args()[0].value()}"
    var currentArgument = 1
    var lastIndex = 0
    var style: String? = null

    var currentIndex = 0
    // Example "n=%d!" with argument 42 (text "42"): the scan stops at index 2 and prints "n=",
    // then prints "42". lastIndex becomes 4, the loop ends, and "!" is printed as the tail.
    while (currentIndex + 1 < formatString.length && currentArgument < message.args().size) {
      // find next seq like %something.
      while (currentIndex + 1 < formatString.length && (formatString[currentIndex] != '%' || !isSpecifier(formatString[currentIndex + 1]))) {
        currentIndex++
      }
      // The scan reached the last character without finding a specifier, so the rest is left to
      // the tail append.
      if (currentIndex + 1 == formatString.length) {
        break
      }

      // print everything before %
      val messagePart = formatString.substring(lastIndex, currentIndex)
      printer.append(messagePart, contentType, style)

      val argument = message.args()[currentArgument]
      when (formatString[currentIndex + 1]) {
        's' -> {
          // The description is preferred over the raw value.
          val text = argument.description ?: "${argument.value()}"
          printer.append(text, style = style)
          currentArgument++
        }
        'f' -> {
          val text = argument.description ?: "${argument.value()}"
          val numberContentType = ConsoleViewContentType.getConsoleViewType(JavaScriptDebuggerConsoleExecuteActionHandler.NUMBER_KEY)
          // Text that does not parse prints as "NaN" in number style; for example, "abc" fails
          // toFloat.
          printer.append(try {
            text.toFloat().toString()
          }
                         catch (e: Exception) {
                           "NaN"
                         }, numberContentType, style)
          currentArgument++
        }
        'd', 'i' -> {
          val text = argument.description ?: "${argument.value()}"
          val numberContentType = ConsoleViewContentType.getConsoleViewType(JavaScriptDebuggerConsoleExecuteActionHandler.NUMBER_KEY)
          printer.append(try {
            text.toInt().toString()
          }
                         catch (e: Exception) {
                           "NaN"
                         }, numberContentType, style)
          currentArgument++
        }
        'o', 'O' -> {
          // Objects are printed as inspectable values, and the %c style is not applied to them.
          printer.printAndStoreValueToInspect(valueManager.createValue(argument)!!, null, contentType)
          currentArgument++
        }
        'c' -> {
          // console.log("%cthis is red? foo? %s", "color:red", "bar")
          style = "${argument.value()}"
          currentArgument++
        }
        else -> printer.append(formatString.substring(currentIndex, currentIndex + 2), contentType,
                               style) // consume %something to print it as string
      }
      // This moves past the two-character specifier so that lastIndex and currentIndex both point
      // just after it.
      lastIndex = ++currentIndex + 1
      currentIndex++
    }
    // Specifiers left after the arguments run out print as is; "%s %s" with one argument "a" gives
    // "a %s".
    printer.append(formatString.substring(lastIndex, formatString.length), style = style)
    printParameters(printer, contentType, startFrom = currentArgument)
  }

  private fun isSpecifier(c: Char) = c == 's' || c == 'f' || c == 'i' || c == 'd' || c == 'o' || c == 'O' || c == 'c'

  private fun hasFormat(remoteObjectValue: RemoteObjectValue): Boolean {
    if (remoteObjectValue.type() != RemoteObjectValue.Type.STRING) {
      return false
    }

    // simple check, some unhandled formating will be printed as is
    val s = "${remoteObjectValue.value()}"
    // This checks for the same seven letters that isSpecifier accepts.
    return s.contains("%s") || s.contains("%f") || s.contains("%i") || s.contains("%d") || s.contains("%o") || s.contains("%O") || s.contains(
      "%c")

  }
}
