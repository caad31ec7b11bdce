package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

/**
 * What is known of a server: reachable with its kernel specs, or not connected; handled through the visitor.
 */
interface JupyterServerStatus {
  fun <T> accept(visitor: Visitor<T>): T

  /**
   * One overload per status kind; each status calls the overload for its own type.
   */
  interface Visitor<out T> {
    fun visit(status: JupyterServerNotConnected): T
    fun visit(status: JupyterServerOnlineSummary): T
  }
}
