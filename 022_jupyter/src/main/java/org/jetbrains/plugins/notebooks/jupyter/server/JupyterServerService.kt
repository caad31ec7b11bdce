/*
 * Project service holding at most one current server execution, guarded by lock.
 * startManagedServer reuses a live execution or creates a new one under the lock. It then starts
 * the new one outside the lock, with callbacks that show the tool window and post notifications.
 * stopManagedServer stops and clears the execution, and disposal does the same.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.server.ui.showJupyterServerManagementToolWindow
import org.jetbrains.plugins.notebooks.jupyter.server.ui.notifyJupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.ui.notifyJupyterServerTerminated

class JupyterServerService(private val project: Project) : Disposable {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterServerService = ServiceManager.getService(project, JupyterServerService::class.java)
  }

  private val lock = Object()
  private var _currentExecution: JupyterServerExecution? = null

  val currentExecution: JupyterServerExecution?
    get() = synchronized(lock) { _currentExecution }

  fun startManagedServer(): JupyterServerExecution {
    val (execution, startServer) = synchronized(lock) {
      val currentExecution = _currentExecution

      // Any execution not yet Finished is returned unchanged, so repeated calls never launch a
      // second process.
      if (!(currentExecution == null || isFinished(currentExecution.state))) {
        return@synchronized currentExecution to false
      }

      JupyterServerExecution()
        .also { _currentExecution = it } to true
    }

    // The server is started after the lock is released, so building the command line never blocks
    // other callers of currentExecution.
    if (startServer) {
      execution.startServer(
        project,
        { processHandler ->
          showJupyterServerManagementToolWindow(processHandler, project, "Jupyter Server")
        },
        { connectionParameters ->
          notifyJupyterServerStarted(project, connectionParameters)
        },
        {
          notifyJupyterServerTerminated(project)
        }
      )
    }

    return execution
  }

  fun stopManagedServer() {
    synchronized(lock) {
      _currentExecution?.stopServer()
      // Cleared at once without waiting for the returned shutdown future, so a new start may begin
      // while the old process is still exiting.
      _currentExecution = null
    }
  }

  override fun dispose() {
    stopManagedServer()
  }
}
