/*
 * Initial state of each new execution before launch.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

class JupyterServerStopped : JupyterServerState {
  override fun <T> accept(visitor: JupyterServerState.Visitor<T>): T = visitor.visit(this)
}
