/*
 * Receives the servers found reachable by each discovery run.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

interface JupyterServerDiscovererListener {
    fun discovered(connections: List<JupyterConnectionParameters>)
}
