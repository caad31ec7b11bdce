package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.pom.Navigatable
import com.intellij.util.Consumer
import org.jetbrains.wip.protocol.runtime.CallFrameValue
import java.awt.Color
import java.awt.FontMetrics
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.util.function.ToIntFunction

// The editor console's message tasks.

internal class EditorConsoleMessageBuilderAppendClosure(private val builder: EditorConsoleMessageBuilder,
                                                         private val text: String,
                                                         private val contentType: ConsoleViewContentType) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    printer.consoleView?.print(text, contentType)
    if (text.indexOf('\n') >= 0) builder.hasNewLines = true
  }
}

/** A group's name on a line of its own; what follows is indented. */
internal class EditorConsoleMessageBuilderGroupStartClosure(private val groupName: String) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    printer.consoleView?.print(groupName + "\n", ConsoleViewContentType.NORMAL_OUTPUT)
    printer.indentLevel++
  }
}

internal object EditorConsoleMessageBuilderGroupEndClosure : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    if (printer.indentLevel > 0) printer.indentLevel--
  }
}

// The web console's message tasks.

internal class StartMessageTask(private val builder: WebConsoleView.MessageBuilder, private val contentType: ConsoleViewContentType, private val source: String?) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    builder.webConsoleView.startMessage(WebConsoleView.MessageType.LOG, contentType, source)
  }
}

internal class PrintIndentTask(private val builder: WebConsoleView.MessageBuilder) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    builder.doPrintIndent(printer)
  }
}

/** A group: its name as a message, what follows indented. */
internal class GroupStartTask(private val builder: WebConsoleView.MessageBuilder, private val groupName: String, private val collapsed: Boolean) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    builder.webConsoleView.startMessage(WebConsoleView.MessageType.LOG, ConsoleViewContentType.NORMAL_OUTPUT)
    builder.webConsoleView.print(groupName, ConsoleViewContentType.NORMAL_OUTPUT)
    printer.indentLevel++
  }
}

internal class GroupEndTask(private val builder: WebConsoleView.MessageBuilder) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    if (printer.indentLevel > 0) printer.indentLevel--
  }
}

/** The text, its ANSI colour codes applied and its URLs as links. */
internal class AppendTask(private val builder: WebConsoleView.MessageBuilder,
                          private val text: String,
                          private val contentType: ConsoleViewContentType,
                          private val style: String?) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    builder.applyAnsiFilter(text, printer, contentType, style)
  }
}

internal class StartTraceTask(private val builder: WebConsoleView.MessageBuilder) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    builder.webConsoleView.startTrace()
  }
}

internal class EndTraceTask(private val builder: WebConsoleView.MessageBuilder) : Consumer<ConsolePrinter> {
  override fun consume(printer: ConsolePrinter) {
    builder.webConsoleView.endTrace()
  }
}

/** Each piece of text the ANSI codes split goes through the URL filter (an uncoloured piece keeps the message's content type). */
internal class AnsiTextAcceptor(private val builder: WebConsoleView.MessageBuilder,
                                private val contentType: ConsoleViewContentType,
                                private val printer: ConsolePrinter,
                                private val style: String?) : AnsiEscapeDecoder.ColoredTextAcceptor {
  override fun coloredTextAvailable(text: String, attributes: Key<*>) {
    val uncoloured = attributes == ProcessOutputTypes.STDOUT || attributes == ProcessOutputTypes.STDERR || attributes == ProcessOutputTypes.SYSTEM
    val type = if (uncoloured) contentType else ConsoleViewContentType.getConsoleViewType(attributes)
    builder.applyUrlFilter(text, printer, type, style)
  }
}

/** A link going to the navigatable. */
internal class NavigatableLinkInfo(private val navigatable: Navigatable) : HyperlinkInfo {
  override fun navigate(project: Project) {
    navigatable.navigate(true)
  }
}

/** How long a frame's function name is as printed. */
internal object FrameLengthFunction : ToIntFunction<CallFrameValue> {
  override fun applyAsInt(frame: CallFrameValue) = AnonymousFunctionNamer(frame).length
}

/** The color scheme changed: the prompt's icon and the console's background follow it. */
internal class ColorSchemeChangeListener(private val webConsoleView: WebConsoleView, private val iconHolder: WebConsoleView.IconHolder) : EditorColorsManager.Listener {
  override fun globalSchemeChange(scheme: EditorColorsScheme?) {
    val newScheme = scheme ?: EditorColorsManager.getInstance().globalScheme
    iconHolder.updateScheme(newScheme)
    webConsoleView.background = newScheme.defaultBackground
  }
}

/** Typing in the history goes to the input editor. */
internal class HistoryKeyAdapter(private val webConsoleView: WebConsoleView) : KeyAdapter() {
  override fun keyTyped(e: KeyEvent) {
    val c = e.keyChar
    if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) return
    val document = webConsoleView.consoleEditor.document
    com.intellij.util.DocumentUtil.writeInRunUndoTransparentAction { document.insertString(document.textLength, c.toString()) }
    webConsoleView.consoleEditor.contentComponent.requestFocusInWindow()
  }
}

/** Removes the range's text from the editor's document. */
internal class EraseInputRunnable(private val editor: Editor, private val textRange: TextRange) : Runnable {
  override fun run() {
    editor.document.deleteString(textRange.startOffset, textRange.endOffset)
  }
}

internal class WebConsoleHistoryViewClosure2(private val view: WebConsoleHistoryView) : EditorColorsManager.Listener {
  override fun globalSchemeChange(scheme: EditorColorsScheme?) {
    view.runWhenPageReady { view.updateStyles(true) }
  }
}

internal class WebConsoleHistoryViewClosure3(private val view: WebConsoleHistoryView) : LafManagerListener {
  override fun lookAndFeelChanged(source: LafManager) {
    view.runWhenPageReady { view.updateLafStyles() }
  }
}

internal class WebConsoleHistoryViewJSBridgeNavigateInlinedLetLambda1(private val hyperlinkInfo: HyperlinkInfo,
                                                                      private val bridge: WebConsoleHistoryView.JSBridge) : Runnable {
  override fun run() {
    hyperlinkInfo.navigate(bridge.webConsoleHistoryView.project)
  }
}

/** The CSS class of a content type's text. */
internal fun getSelectorName(contentType: ConsoleViewContentType) = "ct-" + contentType.toString().lowercase().replace(Regex("[^a-z0-9]+"), "-")

private fun css(color: Color?) = if (color == null) null else String.format("#%02x%02x%02x", color.red, color.green, color.blue)

/** The attributes as inline CSS (colour, background, bold, italic); no quotes in it. */
internal fun textAttributesToInlineCss(attributes: TextAttributes?): String {
  if (attributes == null) return ""
  val result = StringBuilder()
  css(attributes.foregroundColor)?.let { result.append("color: ").append(it).append(";") }
  css(attributes.backgroundColor)?.let { result.append("background-color: ").append(it).append(";") }
  if (attributes.fontType and java.awt.Font.BOLD != 0) result.append("font-weight: bold;")
  if (attributes.fontType and java.awt.Font.ITALIC != 0) result.append("font-style: italic;")
  return result.toString()
}

/**
 * The console's style sheet: the font, each registered content type's colours as a class below the prefix's class, and the messages
 * the filters hide.
 */
internal fun convertIDEStylesToCss(prefix: String, scheme: EditorColorsScheme, metrics: FontMetrics, settings: WebConsoleViewSettings): String {
  val result = StringBuilder()
  val font = metrics.font
  result.append(".").append(prefix).append(" { font-family: ").append(font.family.replace("'", "")).append(", monospace; font-size: ").append(font.size).append("px; }")
  for (type in ConsoleViewContentType.getRegisteredTypes()) {
    result.append(" .").append(prefix).append(" .").append(getSelectorName(type)).append(" { ").append(textAttributesToInlineCss(type.getAttributes(scheme))).append(" }")
  }
  val hidden = listOfNotNull("level-error".takeUnless { settings.showErrors }, "level-warning".takeUnless { settings.showWarnings },
                             "level-info".takeUnless { settings.showInfo }, "level-log".takeUnless { settings.showLog },
                             "level-debug".takeUnless { settings.showDebug }, "source-network".takeUnless { settings.showNetwork })
  for (name in hidden) result.append(" .").append(name).append(" { display: none; }")
  return result.toString()
}
