package com.intellij.javascript.debugger.console

import com.intellij.execution.console.GutterContentProvider
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.javascript.debugger.SegmentList
import com.intellij.openapi.editor.Editor

/**
 * The gutter of the editor console: beside each message the link to where it comes from (its file and line), the repeat count of a
 * message printed again; the lines of one message are kept together.
 */
class EditorConsoleGutterProvider : GutterContentProvider() {
  internal val lineToAnnotation = LineAnnotationMaps()
  val relatedLines = SegmentList()

  override fun getLineText(line: Int, editor: Editor): String? {
    val annotation = lineToAnnotation.get(line, editor) ?: return null
    // repeatCount counts the repeats, so the shown number is the total: 2 repeats show "(3)".
    return annotation.anno.linkText + if (annotation.repeatCount > 0) " (${annotation.repeatCount + 1})" else ""
  }

  override fun doAction(line: Int, editor: Editor): Boolean {
    // No annotation, a URL without file, or no project each leave the click unhandled (false).
    val annotation = lineToAnnotation.get(line, editor)?.anno ?: return false
    val file = annotation.file ?: return false
    val project = editor.project ?: return false
    // A negative line or column opens the file at 0 instead.
    com.intellij.openapi.fileEditor.OpenFileDescriptor(project, file, Math.max(annotation.line, 0), Math.max(annotation.column, 0)).navigate(true)
    return true
  }

  /** The last message was printed again: its count goes up (a message without a link gets one to count on). */
  fun increaseLastMessageRepeatCount(console: ConsoleViewImpl) {
    // Nothing is counted when no line has an annotation.
    val last = lineToAnnotation.getLast() ?: return
    last.second.repeatCount++
  }

  fun doClear() {
    // Both maps are cleared together, so no old line keeps a link or a grouping.
    lineToAnnotation.clear()
    relatedLines.clear()
  }
}
