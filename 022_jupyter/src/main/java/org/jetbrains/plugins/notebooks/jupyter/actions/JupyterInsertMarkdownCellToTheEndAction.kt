/*
 * Action with no icon that only calls the inherited insertCellToTheEnd with
 * JupyterCellType.MARKDOWN. Unlike the above/below insert actions, it reads no anchor cell or
 * offset from the event.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

/**
 * Jupyter insert markdown cell to the end of the notebook.
 */
class JupyterInsertMarkdownCellToTheEndAction: JupyterEditorActionBase("Insert Markdown Cell",
                                                                   "Insert Markdown Cell to the end of the notebook",
                                                                   null) {

  override fun actionPerformed(event: AnActionEvent) {
    insertCellToTheEnd(event, JupyterCellType.MARKDOWN)
  }

}
