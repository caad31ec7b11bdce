/*
 * Scrolls the preview so the cell at a source offset lines up with the editor. It commits the
 * document, finds the indexed cell at `offset` and measures the cell's start in pixels relative to
 * `editorY`.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.jupyter.editor.getIndexedJupyterCellByOffset

class JupyterPreviewHtmlPanelScrollPreviewClosure2(private val panel: JupyterPreviewHtmlPanel,
                                                   private val textEditor: TextEditor,
                                                   private val project: Project,
                                                   private val offset: Int,
                                                   private val editorY: Int) : Runnable {
  override fun run() {
    // This may run after the editor has closed; in that case nothing is done.
    if (textEditor.editor.isDisposed) {
      return
    }
    PsiDocumentManager.getInstance(project).commitDocument(textEditor.editor.document)
    getIndexedJupyterCellByOffset(project, textEditor, offset)?.also { indexedCell ->
      val activeCellOffset = indexedCell.cell.textOffset
      val cellPoint = textEditor.editor.offsetToXY(activeCellOffset)
      // Worked example: a cell start at y 500 with `editorY` 200 gives 300. With a `scaleFactor`
      // of 1.5 that becomes 200 in the preview.
      val cellY = cellPoint.y - editorY
      panel.runInPlatformWhenAvailable(Runnable {
        panel.jupyterWebFrontendGateway?.scrollPreview(indexedCell.cellIndex, (cellY / panel.scaleFactor).toInt())
      })
    }
  }
}
