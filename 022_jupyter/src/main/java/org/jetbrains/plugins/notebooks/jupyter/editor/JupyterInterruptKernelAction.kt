/*
 * Interrupts the kernel of the notebook session tied to the event's file, and is enabled only
 * while such a session exists.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession

class JupyterInterruptKernelAction : AnAction(
  JupyterBundle.message("Jupyter.action.interrupt.kernel.text"),
  null,
  AllIcons.Actions.Lightning
) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = getSession(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    // With no session or no kernel client this does nothing.
    getSession(e)?.kernelClient?.interrupt()
  }

  /**
   * Null when the event has no project or no virtual file.
   */
  private fun getSession(e: AnActionEvent): JupyterNotebookSession? =
    e.project?.let { project ->
      e.virtualFile?.let { file ->
        JupyterRuntimeService.getInstance(project).getSession(file)
      }
    }

}
