/*
 * Message bus topic on which discovery publishes the list of reachable Jupyter servers.
 */
@file:JvmName("JupyterServerDiscovererKt")

package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.util.messages.Topic

val JUPYTER_SERVER_DISCOVERY_TOPIC = Topic("Jupyter servers discovered", JupyterServerDiscovererListener::class.java)
