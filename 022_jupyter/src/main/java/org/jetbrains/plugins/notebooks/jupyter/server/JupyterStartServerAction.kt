/*
 * Action that asks the project's service to start the managed server. It is enabled only when a
 * project is present and no server is starting or running, and it does nothing without a project.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStartServerAction : AnAction("Start Jupyter Server", null, startServerIcon) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    val service = JupyterServerService.getInstance(project)
    service.startManagedServer()
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project?.let { !isJupyterServerStarted(it) } ?: false
  }
}
