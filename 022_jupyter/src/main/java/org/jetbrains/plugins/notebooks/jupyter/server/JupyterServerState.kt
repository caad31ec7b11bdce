/*
 * Four server states dispatched by visitor, so every visitor must handle each state explicitly.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

interface JupyterServerState {
  interface Visitor<out T> {
    fun visit(state: JupyterServerStopped): T
    fun visit(state: JupyterServerStarting): T
    fun visit(state: JupyterServerStarted): T
    fun visit(state: JupyterServerFinished): T
  }

  fun <T> accept(visitor: Visitor<T>): T
}
