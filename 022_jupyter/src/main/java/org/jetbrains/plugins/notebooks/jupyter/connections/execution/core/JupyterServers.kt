/*
 * Service that maps connection parameters to a JupyterServer. Callers get it through the
 * application's service manager.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

interface JupyterServers : Disposable {
  companion object {
    /**
     * Gets the registered implementation from ServiceManager.
     */
    fun getInstance(): JupyterServers = ServiceManager.getService(JupyterServers::class.java)
  }

  fun getServer(connectionParameters: JupyterConnectionParameters): JupyterServer
}
