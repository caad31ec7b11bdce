/*
 * Runs one cell's source on the notebook's kernel session, clearing the cell's old output first if
 * asked. It maps each message id the session assigns back to psiCell and chooses which callbacks
 * receive the kernel's messages. Any exception goes to onError instead of being thrown.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ReadAction
import com.intellij.util.ThrowableRunnable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallbackAdapter
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterCellExecutionManagerExecuteCodeClosure2(
    private val manager: JupyterCellExecutionManager,
    private val virtualFile: JupyterVirtualFile,
    private val cleanOutput: Boolean,
    private val psiCell: JupyterCell,
    private val source: String,
    private val ignoreOutput: Boolean,
    private val callback: JupyterCellExecutionCallback?,
    private val silent: Boolean,
    private val onError: (Exception) -> Unit) : Runnable {

  override fun run() {
    try {
      // The session is fetched before output is cleared, so a failure here leaves the old output
      // in place and goes straight to onError.
      val notebookSession = JupyterRuntimeService.getInstance(manager.project).getOrCreateSession(virtualFile)

      ReadAction.run(ThrowableRunnable<Exception> {
        if (cleanOutput) {
          psiCell.cleanOutput()
        }
      })

      notebookSession.execute(
          source,
          {
            // This lambda gets the id the session assigns. With ignoreOutput, the id is also
            // recorded in ignoreOutputMessageIds.
            manager.cellExecutions[it] = psiCell
            if (ignoreOutput) {
              manager.ignoreOutputMessageIds.add(it)
            }
          },
          if (!ignoreOutput) JupyterCellExecutionCallback.join(listOfNotNull(manager.createCellExecutionCallback(psiCell), callback))
          else JupyterCellExecutionCallback.join(listOfNotNull(JupyterCellExecutionCallbackAdapter.INSTANCE, callback)),
          silent)

      // The start is reported only for executions whose output is shown, and only after execute
      // returned without throwing.
      if (!ignoreOutput) {
        manager.cellExecutionStarted(psiCell)
      }
    }

    catch (e: Exception) {
      // Exceptions from session lookup, clearing or execute all end here, so run never lets an
      // Exception escape.
      onError(e)
    }
  }
}
