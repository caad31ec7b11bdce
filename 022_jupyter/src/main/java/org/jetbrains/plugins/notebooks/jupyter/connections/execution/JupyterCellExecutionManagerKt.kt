/*
 * Helpers for running notebook cells: one posts a write action to the event dispatch thread for
 * later, the other resets a cell's notebook model entry before it runs.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.util.ThrowableRunnable
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.getCellIndex

private const val INPUT_REQUEST_TITLE = "Jupyter Input Request"

internal fun invokeLaterWriteAction(runnable: () -> Unit) {
  // Queues the work for later on the event dispatch thread and wraps it in a write action, so
  // callers on any thread can change the model.
  ApplicationManager.getApplication().invokeLater {
    WriteAction.run(ThrowableRunnable<Throwable>(runnable))
  }
}

private fun JupyterCell.getNotebook() = (containingFile.virtualFile as JupyterVirtualFile).notebook

internal fun JupyterCell.cleanOutput() {
  val jupyterNotebook = (containingFile.virtualFile as JupyterVirtualFile).notebook
  // The notebook model cell backing this PSI cell
  val cellJson = jupyterNotebook.cells[getCellIndex()]
  // Clearing the count and outputs and setting the executing flag marks the cell as waiting for a
  // new run; the index comes from the PSI cell's position, so the PSI and model cell lists must
  // line up.
  cellJson.executionCount = null
  cellJson.outputs = null
  cellJson.isExecuting = true
}
