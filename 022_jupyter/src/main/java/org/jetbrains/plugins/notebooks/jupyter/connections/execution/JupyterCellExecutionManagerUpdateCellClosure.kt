/*
 * Applies one kernel message to a cell's entry in the notebook model, then flushes the file that
 * backs it. doUpdate receives the notebook, the cell's index and the message.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.util.ThrowableRunnable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.getCellIndex

class JupyterCellExecutionManagerUpdateCellClosure(private val psiCell: JupyterCell, private val doUpdate: ((JupyterNotebook, Int, JupyterMessage) -> Unit), private val message: JupyterMessage) : ThrowableRunnable<Exception> {
  override fun run() {
    // The notebook model that doUpdate changes is reached through the cell's containing
    // JupyterVirtualFile.
    val virtualFile = psiCell.containingFile.virtualFile as JupyterVirtualFile

    doUpdate(virtualFile.notebook, psiCell.getCellIndex(), message)
    // Flushing happens after doUpdate, so the file receives the already updated model.
    virtualFile.flush()
  }
}
