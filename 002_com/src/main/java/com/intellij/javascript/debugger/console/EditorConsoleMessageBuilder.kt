/*
 * Builds one console message as an ordered list of deferred tasks, then replays them against a
 * ConsolePrinter in print. Text, groups, indents, value dumps and links are queued rather than
 * written at once. A link's target file and position are resolved while the message is built, but
 * its gutter annotation is attached only when the task runs, at the console offset reached by
 * then. After the replay, if hasNewLines was set, the printed offset range is registered with the
 * gutter provider as related lines.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.editor.LazyRangeMarkerFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Consumer
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.runtime.StackTraceValue

internal class EditorConsoleMessageBuilder(consoleView: ConsoleViewImpl, debugProcess: JavaScriptDebugProcess<*>, private val gutterProvider: EditorConsoleGutterProvider) : ConsoleMessageBuilder(consoleView, debugProcess) {
  internal var hasNewLines: Boolean = false

  /**
   * Intentionally empty: this builder needs no per-message setup.
   */
  override fun startMessage(contentType: ConsoleViewContentType, source: String?) {
  }

  override fun endMessage() {
    newLine()
  }

  override fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType) {
    // Evaluation and printing are deferred to replay and use the printer's console view, so the
    // value lands in order with the surrounding text.
    tasks.add(Consumer { p -> debugProcess.globalEvaluator.printAndStoreValueToInspect(value, expression, contentType, p.consoleView!!) })
  }

  override fun append(text: String, contentType: ConsoleViewContentType, style: String?) {
    tasks.add(EditorConsoleMessageBuilderAppendClosure(this, text, contentType))
  }

  override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?) {
    // Nothing is printed for a null trace, a trace with no frames, or one whose first frame URL is
    // the literal "undefined".
    var stackTrace: StackTraceValue? = stackTrace ?: return
    if (stackTrace!!.callFrames().isEmpty() || "undefined" == stackTrace.callFrames().first().url()) {
      return
    }

    newLine()
    indentIn()
    val initialStackTrace = stackTrace
    // Walks the parent chain. The first trace prints its frames directly, and each parent is
    // headed by "Async call from" and its description. For example, a trace with one parent prints
    // its own frames, then the header, then the parent's frames.
    while (stackTrace != null) {
      if (stackTrace != initialStackTrace) {
        append("Async call from " + stackTrace.description, contentType)
        newLine()
      }

      for (frame in stackTrace.callFrames()) {
        printIndent()
        append(if (frame.functionName().isEmpty()) "(anonymous function)" else frame.functionName(), contentType)
        append("\t", contentType)
        // Frame links always ask for script resolution, so addHyperLink may map them through the
        // debug process source info.
        addHyperLink(frame.url(), frame.lineNumber, frame.columnNumber, frame.functionName(), true, frame.scriptId())
        newLine()
      }
      stackTrace = stackTrace.parent
    }
    indentOut()
  }

  override fun groupStart(groupName: String, collapsed: Boolean) {
    tasks.add(EditorConsoleMessageBuilderGroupStartClosure(groupName))
  }

  override fun groupEnd() {
    tasks.add(EditorConsoleMessageBuilderGroupEndClosure)
  }

  override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    addHyperLink(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
  }

  override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    var line = suggestedLine
    var column = suggestedColumn
    // Source info is looked up only when resolution is requested and an active or main VM exists;
    // otherwise the raw URL path below is taken.
    val sourceInfo = if (resolveToScript) debugProcess.activeOrMainVm?.let { activeOrMainVm ->
        debugProcess.getSourceInfo(activeOrMainVm, scriptId, url, functionName, line, column)
      }
    else {
      null
    }
    val file: VirtualFile?
    val parsedUrl: Url?
    if (sourceInfo == null) {
      // Fallback: the URL is parsed and its file looked up, and the suggested line and column are
      // kept unchanged.
      parsedUrl = Urls.parse(url, true)
      file = if (parsedUrl == null) null else debugProcess.findFile(parsedUrl)
    }
    else {
      parsedUrl = null
      file = sourceInfo.file
      // Resolved source info replaces both the file and the suggested position.
      line = sourceInfo.line
      column = sourceInfo.column
    }

    // Without a file, the annotation keeps the URL, wrapped as unparsable if parsing failed. A
    // negative line gets a file annotation with no range marker. Otherwise a lazy range marker
    // tracks the line and column.
    val annotation = if (file == null) Annotation(parsedUrl ?: Urls.newUnparsable(url), line, column)
    else if (line < 0) Annotation(file, line, column, null)
    else Annotation(file, line, column, LazyRangeMarkerFactory.getInstance(debugProcess.session.project).createRangeMarker(file, line, column, false))
    tasks.add(Consumer { printer ->
      val consoleView = printer.consoleView ?: return@Consumer
      // An existing annotation for the same file, line and column is reused so that repeated links
      // share one entry. Negative lines and file-less links always get a fresh one.
      val existingAnno = if (annotation.line < 0 || annotation.file == null) null else gutterProvider.lineToAnnotation.find(annotation.file, annotation.line, annotation.column)
      // Keyed by the console content size at replay time, the offset where the link lands; the
      // flag tells the store whether the annotation is new.
      gutterProvider.lineToAnnotation.add(consoleView.contentSize, LineAnnotation(existingAnno ?: annotation, 0), existingAnno == null)
    })
  }

  override fun printIndent() {
    tasks.add(Consumer { it -> doPrintIndent(it) })
  }

  /**
   * Two spaces per level: level 3 prints six spaces, and level 0 or below prints nothing.
   */
  private fun doPrintIndent(consolePrinter: ConsolePrinter) {
    var l = consolePrinter.indentLevel
    while (l-- > 0) {
      consolePrinter.consoleView!!.print("  ", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  override fun print(consolePrinter: ConsolePrinter) {
    // Captured before any output so the related-lines range covers the whole message, including
    // the leading indent.
    val startOffset = consoleView.contentSize
    hasNewLines = false
    try {
      if (consolePrinter.indentLevel != 0) {
        doPrintIndent(consolePrinter)
      }

      for (task in tasks) {
        task.consume(consolePrinter)
      }
    }
    finally {
      // Done in finally so the range is still recorded if a task throws, and the flag is reset for
      // the next message.
      val markAsRelatedLines = hasNewLines
      hasNewLines = false
      if (markAsRelatedLines) {
        val endOffset = consoleView.contentSize
        gutterProvider.relatedLines.add(startOffset, endOffset)
      }
    }
  }
}
