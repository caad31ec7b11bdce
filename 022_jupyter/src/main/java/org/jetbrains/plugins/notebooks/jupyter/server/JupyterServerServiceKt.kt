/*
 * Visitor-based check the service uses to decide whether the current execution may be replaced;
 * only the Finished state returns true.
 */
@file:JvmName("JupyterServerServiceKt")

package org.jetbrains.plugins.notebooks.jupyter.server

internal fun isFinished(state: JupyterServerState): Boolean =
  state.accept(object : JupyterServerState.Visitor<Boolean> {
    override fun visit(state: JupyterServerStopped) = false
    override fun visit(state: JupyterServerStarting) = false
    override fun visit(state: JupyterServerStarted) = false
    override fun visit(state: JupyterServerFinished) = true
  })
