/*
 * Reruns Jupyter server discovery for the event's project on a pooled background thread, so the
 * action returns at once. Any exception from discovery is routed to the plugin's error reporter.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterServerDiscoverer
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter

class JupyterRefreshServerAction : AnAction("Refresh discovered Jupyter servers",
                                            "Refresh discovered Jupyter servers",
                                            AllIcons.Actions.Refresh) {

  override fun actionPerformed(e: AnActionEvent) {
    // When the event carries no project, the action does nothing.
    e.project?.let { project ->
      ApplicationManager.getApplication().executeOnPooledThread {
        try {
          JupyterServerDiscoverer.getInstance(project).discover()
        }
        catch (exception: Exception) {
          // The Future returned by executeOnPooledThread is discarded, so this catch is the place
          // where discovery failures reach the user and the log.
          JupyterErrorReporter.displayAndLogError(exception)
        }
      }
    }
  }

}
