/*
 * Action that stops the project's managed server and is enabled only while one is starting or
 * running. Stopping clears the service's execution, so the start action becomes enabled again.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStopServerAction : AnAction("Stop Jupyter Server", null, stopServerIcon) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    val service = JupyterServerService.getInstance(project)
    service.stopManagedServer()
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project?.let { isJupyterServerStarted(it) } ?: false
  }
}
