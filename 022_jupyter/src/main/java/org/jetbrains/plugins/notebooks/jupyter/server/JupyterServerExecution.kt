/*
 * Runs one managed Jupyter server process and reports its lifecycle as a state value plus two
 * futures. startServer builds the command line and process handler, then schedules startNotify on
 * the UI thread. The handler callbacks call onServerSuccessfullyStarted, onServerError or
 * onServerFinished, which update state and complete the futures. stopServer cancels the connection
 * future, destroys the process and returns the shutdown future, which completes when the process
 * finishes or errors.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.google.common.util.concurrent.SettableFuture
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommand
import org.jetbrains.plugins.notebooks.jupyter.connections.management.createJupyterCommandLine
import java.util.concurrent.Future

class JupyterServerExecution {
  private var managedConnectionHandler: JupyterNotebookProcessHandler? = null
  /**
   * Completed with parameters on startup, or with an exception on error or termination; Guava
   * ignores later completions, so a termination after a successful start leaves the parameters in
   * place.
   */
  private val _connectionFuture = SettableFuture.create<JupyterConnectionParameters>()
  /**
   * Only ever completed with null, by either the finish or the error path.
   */
  private val shutdownFuture = SettableFuture.create<JupyterConnectionParameters>()

  val connectionFuture: Future<JupyterConnectionParameters> get() = _connectionFuture

  /**
   * Starts as Stopped and moves to Started or Finished only through the private callbacks below.
   */
  var state: JupyterServerState = JupyterServerStopped()
    internal set(value) {
      field = value
    }

  private fun onServerSuccessfullyStarted(connectionParameters: JupyterConnectionParameters) {
    state = JupyterServerStarted(connectionParameters)
    _connectionFuture.set(connectionParameters)
  }

  private fun onServerError(e: Exception) {

    state = JupyterServerFinished()
    _connectionFuture.setException(e)
    shutdownFuture.set(null)
  }

  private fun onServerFinished() {
    state = JupyterServerFinished()
    _connectionFuture.setException(IllegalStateException("Process stopped"))
    shutdownFuture.set(null)
  }

  internal fun startServer(
    project: Project,
    onBeforeStartNotify: (JupyterNotebookProcessHandler) -> Unit,
    onServerInit: (JupyterConnectionParameters) -> Unit,
    onServerTerminated: () -> Unit
  ) {
    // Failures while building the command line or handler go to onServerError, so waiters on both
    // futures are released instead of blocking.
    try {
      doStartServer(project, onServerInit, onBeforeStartNotify, onServerTerminated)
    }
    catch (e: Exception) {
      onServerError(e)
    }
  }

  private fun doStartServer(
    project: Project,
    onServerInit: (JupyterConnectionParameters) -> Unit,
    onBeforeStartNotify: (JupyterNotebookProcessHandler) -> Unit,
    onServerTerminated: () -> Unit
  ) {
    val commandLine = createJupyterCommandLine(project, JupyterCommand.START)
    val jupyterExecutablePath = commandLine.exePath

    val processHandler = JupyterNotebookProcessHandler(commandLine,
      onServerInit = { connectionHandler ->
        connectionHandler
          .connectionParameters
          ?.let {
            it.executablePath = jupyterExecutablePath
            onServerInit(it)
            // onServerInit runs before state becomes Started, so that callback still sees the
            // previous state.
            onServerSuccessfullyStarted(it)
          }
        ?: onServerError(IllegalStateException("Managed Jupyter Server connection parameters must not be null"))

      },
      onServerTerminated = { _, _ ->
        onServerFinished()
        onServerTerminated()
      },
      onServerError = { exception, _ ->
        onServerError(exception)
      })
    // Kept so stopServer can destroy the process later.
    managedConnectionHandler = processHandler
    ProcessTerminatedListener.attach(processHandler, project)

    // onBeforeStartNotify runs before startNotify, so listeners it attaches receive output from
    // the start; startServer returns before the process is launched.
    ApplicationManager.getApplication().invokeLater {
      onBeforeStartNotify(processHandler)

      processHandler.startNotify()
    }
  }

  internal fun stopServer(): Future<*> {
    // Cancelling first makes the later termination's setException a no-op, so waiters get a
    // CancellationException.
    _connectionFuture.cancel(false)

    // Does nothing if no handler was created.
    managedConnectionHandler?.destroyProcess()

    return shutdownFuture
  }
}
