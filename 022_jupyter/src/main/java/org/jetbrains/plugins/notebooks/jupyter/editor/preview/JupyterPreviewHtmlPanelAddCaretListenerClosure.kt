/*
 * Keeps the notebook preview in step with the source editor's caret. Each move of the primary
 * caret scrolls the preview to the new position right away, and a submitted transaction highlights
 * the cell under the caret.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.jupyter.editor.getIndexedJupyterCellByOffset

class JupyterPreviewHtmlPanelAddCaretListenerClosure(private val panel: JupyterPreviewHtmlPanel,
                                                     private val textEditor: TextEditor) : CaretListener {
  override fun caretPositionChanged(e: CaretEvent) {
    val caretModel = textEditor.editor.caretModel
    // Secondary carets are ignored, so with several carets only the primary one drives the
    // preview.
    if (caretModel.primaryCaret != e.caret) return

    // The position is copied now because the submitted work may run later, after the caret has
    // moved again.
    val lp = LogicalPosition(e.newPosition.line, e.newPosition.column)
    TransactionGuard.submitTransaction(JupyterPreviewHtmlPanelAddCaretListenerCaretPositionChangedClosure1x1, Runnable {
      // The submitted work may run after the editor has closed, so it stops here instead of
      // touching a disposed editor.
      if (textEditor.editor.isDisposed) {
        return@Runnable
      }
      // The document is committed first so the cell lookup sees the current text.
      PsiDocumentManager.getInstance(panel.project).commitDocument(textEditor.editor.document)
      getIndexedJupyterCellByOffset(panel.project,
          textEditor,
          textEditor.editor.logicalPositionToOffset(lp))?.also { panel.highlightCell(textEditor, it) }
    })
    panel.scrollPreview(panel.project, textEditor, e.newPosition)
  }
}
