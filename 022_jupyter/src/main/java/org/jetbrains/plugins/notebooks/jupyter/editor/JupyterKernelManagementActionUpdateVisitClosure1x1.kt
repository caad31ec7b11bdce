/*
 * Chooses how the kernel management action refreshes its presentation from the server's state,
 * visiting each state and passing settings.session to one of two update methods on the held
 * closure.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

/**
 * Each visit reads settings.session afresh rather than caching it at construction.
 */
class JupyterKernelManagementActionUpdateVisitClosure1x1 internal constructor(
  private val e: JupyterKernelManagementActionUpdateClosure,
  private val settings: ManagedJupyterServerNotebookSessionSettings
): JupyterServerState.Visitor<Unit> {
  override fun visit(stopped: JupyterServerStopped) = e.updatePresentationUsingNotStartedSessionParameters(settings.session)

  override fun visit(starting: JupyterServerStarting) = e.updatePresentationUsingNotStartedSessionParameters(settings.session)

  /**
   * Only the started state uses the full session parameters; every other state falls back to the
   * not-started variant.
   */
  override fun visit(started: JupyterServerStarted) = e.updatePresentationUsingSessionParameters(settings.session)

  override fun visit(finished: JupyterServerFinished) = e.updatePresentationUsingNotStartedSessionParameters(settings.session)
}
